/*
 * An unchecked SDK error whose cause is optional and defaults to null.
 */
package com.adivery.sdk

open class SdkException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause) {
    companion object
}

/*
 * An ad-specific SdkException carrying a message and an optional cause.
 */
package com.adivery.sdk

class AdException(message: String, cause: Throwable? = null) : SdkException(message, cause)

/*
 * Internal IllegalArgumentException subclass that only passes its message to the parent.
 */
package com.adivery.sdk

internal class AdArgumentException(message : String) : IllegalArgumentException(message)

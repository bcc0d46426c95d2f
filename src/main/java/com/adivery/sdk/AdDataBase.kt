package com.adivery.sdk

/**
 * The base of native ad data models; it adds nothing of its own.
 */
abstract class AdDataBase

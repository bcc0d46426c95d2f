package ir.dorravo.internal

/**
 * Wraps an exception that escaped SDK code, for logging.
 */
class MetrixUnhandledException(cause: Throwable) : Exception(cause)

package ir.dorravo.session

import ir.dorravo.internal.MetrixException

/**
 * A session flow that doesn't match the Activity lifecycle; the data names what was seen.
 */
internal class SessionException(message: String, vararg data: Pair<String, Any?>) :
    MetrixException("$message ${data.toMap()}")

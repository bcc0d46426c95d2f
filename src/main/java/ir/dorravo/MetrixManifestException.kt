package ir.dorravo

import ir.dorravo.internal.MetrixException

/**
 * Exception thrown whenever the required **Metrix** stuff are missing in application manifest.
 */
internal class MetrixManifestException(message: String) : MetrixException(message)

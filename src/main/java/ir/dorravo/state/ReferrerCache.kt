package ir.dorravo.state

/**
 * The referrer data that the referrer module captured and keeps.
 */
internal typealias ReferrerCache = ir.dorravo.referrer.ReferrerStore

/*
 * The type value that picks an event's concrete class when Moshi reads it.
 */
package ir.dorravo.event

/**
 * The kinds of events; ServerConfigModel keeps a pending limit for each.
 */
enum class EventType {
    CUSTOM,
    REVENUE,
    SESSION_START,
    SESSION_STOP,
    METRIX_MESSAGE
}

/*
 * EventCourier sends these as a SystemEvent's messageName.
 */
package ir.dorravo.event

/**
 * Names of the system messages that a SystemEvent carries.
 */
internal enum class MetrixMessage {
    USER_ATTRIBUTES,
    PUSH_TOKEN
}

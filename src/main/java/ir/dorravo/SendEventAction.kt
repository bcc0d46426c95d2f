/*
 * Tracks a named event with attributes; nothing happens if component or event tracker is null.
 */
package ir.dorravo

class SendEventAction(private val eventName: String, private val attributes: Map<String, String>) : () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Unable to send new event")
            ?.eventTracker
            ?.trackEvent(eventName, attributes)
    }
}

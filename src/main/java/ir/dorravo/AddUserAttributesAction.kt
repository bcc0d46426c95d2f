/*
 * Passes attributes to the event tracker, doing nothing if component or tracker is null.
 */
package ir.dorravo

class AddUserAttributesAction(private val attributes: Map<String, String>) :
    () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Unable to add user attributes")
            ?.eventTracker
            ?.addUserAttributes(attributes)
    }
}

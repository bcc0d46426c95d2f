/*
 * Sets the listener on the component's UserIdStore; when the component is absent, it only logs.
 */
package ir.dorravo

class SetUserIdListenerAction(private val listener: UserIdListener) : () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Setting user id listener failed")?.userIdStore?.listener = listener
    }
}

/*
 * When invoked, hands the token to the event courier if the component exists.
 */
package ir.dorravo

class PushTokenSetter(private val token: String) : () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponentOrLog("Unable to set push token")?.eventCourier?.setPushToken(token)
    }
}

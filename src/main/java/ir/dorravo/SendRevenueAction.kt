/*
 * Records a revenue event when invoked: it logs the details, builds a Revenue message and hands it
 * to the event tracker's processor. Nothing is logged or sent when the component or its event
 * tracker is null.
 */
package ir.dorravo

import ir.dorravo.event.SendPriority
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency

class SendRevenueAction(
    private val slug: String,
    private val revenue: Double,
    private val currency: RevenueCurrency,
    private val orderId: String?
) :
    () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Unable to send new revenue")
            ?.eventTracker
            ?.let { eventTracker ->
                Mlog.info(
                    "Event", "New revenue received",
                    "Slug" to slug,
                    "Revenue" to revenue,
                    "Currency" to currency,
                    "OrderId" to orderId
                )
                // Session id and number, time and connection type are read when invoke runs, not
                // when the action is built; slug becomes the event name and a fresh id comes from
                // IdGenerator.
                eventTracker.eventProcessor.processEvent(
                    Revenue(
                        id = IdGenerator.generateId(),
                        sessionId = eventTracker.sessionIdProvider.sessionId,
                        sessionNum = eventTracker.sessionIdProvider.sessionNumber,
                        time = now(),
                        sendPriority = SendPriority.WHENEVER,
                        name = slug,
                        revenue = revenue,
                        orderId = orderId,
                        currency = currency,
                        connectionType = eventTracker.networkInfoHelper.getNetworkInfo().connectionType
                    )
                )
            }
    }
}

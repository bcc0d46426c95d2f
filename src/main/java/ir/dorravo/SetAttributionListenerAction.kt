/*
 * Installs an attribution listener, notifying it at once on the UI executor if attribution was
 * already sent.
 */
package ir.dorravo

import ir.dorravo.internal.uiExecutor

class SetAttributionListenerAction(private val listener: OnAttributionChangeListener) :
    () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Setting attribution change listener failed")
            ?.attributionManager
            ?.let { attributionManager ->
                attributionManager.listener = listener
                // Without this replay, a listener set after sending would see no attribution.
                if (attributionManager.attributionSent && attributionManager.listener != null)
                    uiExecutor(AttributionChangeNotifier(attributionManager.listener!!, attributionManager))
            }

    }
}

/*
 * Each time this function object is invoked, it passes the attribution manager's current data to
 * the listener.
 */
package ir.dorravo

internal class AttributionChangeNotifier(
    private val listener: OnAttributionChangeListener,
    private val attributionModule: AttributionManager
) : () -> Unit {
    override fun invoke() {
        listener.onAttributionChanged(attributionModule.attributionData)
    }
}

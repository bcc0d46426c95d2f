package ir.dorravo

/**
 * Register any listener on any change on attribution data and
 * you'll receive the updated [AttributionData] on this listener.
 */
interface OnAttributionChangeListener {
    /**
     * Called whenever the attribution data is ready or changed.
     * @param attributionData newly created [AttributionData]
     */
    fun onAttributionChanged(attributionData: AttributionData)
}

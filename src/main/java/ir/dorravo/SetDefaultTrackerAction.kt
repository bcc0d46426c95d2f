package ir.dorravo

class SetDefaultTrackerAction(private val trackerId: String) : () -> Unit {
    override fun invoke() {
        // The assignment is skipped entirely when the component or sdkInfo is null.
        MetrixAccessor.getComponent("Unable to set default tracker")?.sdkInfo?.trackerToken = trackerId
    }
}

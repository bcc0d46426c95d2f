package ir.dorravo

class SetDefaultTrackerAction(private val trackerId: String) : () -> Unit {
    override fun invoke() {
        // The assignment is skipped entirely when the component or userConfiguration is null.
        MetrixAccessor.getComponent("Unable to set default tracker")?.userConfiguration?.trackerToken = trackerId
    }
}

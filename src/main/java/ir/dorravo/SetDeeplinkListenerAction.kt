package ir.dorravo

class SetDeeplinkListenerAction(private val listener: OnDeeplinkResponseListener) :
    () -> Unit {
    override fun invoke() {
        MetrixAccessor.getComponent("Setting attribution change listener failed")
            ?.deeplinkManager
            ?.let {
                it.listener = listener
                val pendingUri = it.pendingUri
                // A deeplink that arrived before any listener is replayed only if it is unhandled,
                // the session has started and the deeplink manager is initialized.
                if (pendingUri != null && !it.isDeeplinkHandled && it.sessionIdProvider.isSessionStarted() && it.isInitialized) {
                    it.handleUri(pendingUri)
                }
            }
    }
}

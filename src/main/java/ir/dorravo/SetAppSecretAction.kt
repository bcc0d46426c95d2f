package ir.dorravo

class SetAppSecretAction(private val secret: String) : () -> Unit {
    override fun invoke() {
        // Skipped without error when the component or its app secret store is null.
        MetrixAccessor.getComponent("Setting app secret failed")
            ?.appSecretStore
            ?.let {
                it.secret = secret
            }
    }
}

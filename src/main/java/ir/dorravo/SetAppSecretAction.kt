package ir.dorravo

class SetAppSecretAction(private val secret: String) : () -> Unit {
    override fun invoke() {
        // Skipped without error when the component or its config loader is null.
        MetrixAccessor.getComponent("Setting app secret failed")
            ?.configLoader
            ?.let {
                it.secret = secret
            }
    }
}

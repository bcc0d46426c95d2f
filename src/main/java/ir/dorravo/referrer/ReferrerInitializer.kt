/*
 * Wires the referrer feature into startup. preInitialize needs the internal component to be
 * registered already and throws ComponentNotAvailableException otherwise. It stores that component
 * in MetrixInternalHolder, then creates the referrer component and registers it under "Referrer".
 * postInitialize starts referrer capture through that component.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.referrer.di.MetrixInternalHolder
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.referrer.di.ReferrerComponentImpl

class ReferrerInitializer : MetrixComponentInitializer() {
    /**
     * Set only in preInitialize; postInitialize reads it, so calling postInitialize first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var referrerComponent: ReferrerComponent
    override fun preInitialize(context: Context) {
        val metrixInternalComponent =
            MetrixInternals.getComponent(MetrixInternalComponent::class.java)
                ?: throw ComponentNotAvailableException("Internal")
        MetrixInternalHolder.metrixInternalComponent = metrixInternalComponent
        referrerComponent = ReferrerComponentImpl()
        MetrixInternals.registerComponent(
            "Referrer",
            ReferrerComponent::class.java,
            referrerComponent
        )
    }

    override fun postInitialize(context: Context) {
        referrerComponent.referrerCapturer().capture()
    }
}

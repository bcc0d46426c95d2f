/*
 * Sets up the internal component in preInitialize: installs the module with the app context,
 * builds the component, installs the crash handler and logcat logging, then registers the
 * component under INTERNAL. postInitialize does nothing.
 */
package ir.dorravo.internal

import android.content.Context
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.di.MetrixInternalComponentImpl
import ir.dorravo.internal.di.MetrixInternalModule
import ir.dorravo.internal.di.ModuleHolder
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.log.LogLevel
import ir.dorravo.internal.log.LogcatLogHandler
import ir.dorravo.internal.log.Mlog

class InternalInitializer : MetrixComponentInitializer() {
    /**
     * Assigned only in preInitialize; reading it earlier throws.
     */
    private lateinit var internalComponent: MetrixInternalComponent

    override fun preInitialize(context: Context) {
        ModuleHolder.initialize(MetrixInternalModule(context))
        internalComponent = MetrixInternalComponentImpl()
        CrashHandler.instance.installHandler()
        Mlog.addHandler(LogcatLogHandler("Metrix", LogLevel.INFO, false, false))
        // The logger lets every level through; the logcat handler itself only prints INFO and above
        Mlog.setLevelFilter(LogLevel.TRACE)
        // Registered by both name and class, so getComponent and getComponentByName both find it.
        MetrixInternals.registerComponent(
            MetrixInternals.INTERNAL,
            MetrixInternalComponent::class.java,
            internalComponent
        )
    }

    override fun postInitialize(context: Context) {}
}

/*
 * Uses a ContentProvider's onCreate, which Android runs at process start, to bring up the SDK's
 * components. It starts them in rounds by dependency and runs every preInitialize. It then marks
 * pre-init complete and runs every postInitialize in the same order. Last, it creates the server
 * config and marks post-init complete. The provider serves no data: its query and change methods
 * return null or 0.
 */
package ir.dorravo.internal.init

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import ir.dorravo.internal.GlobalLifecycleProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.log.Mlog

/**
 * Starts the SDK with the app: creates the initializers of MetrixInternals.METRIX_COMPONENTS by
 * class name, dependencies first, and runs their two phases.
 */
class MetrixInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Without a context the provider reports failure and nothing starts.
        val context = context?.applicationContext ?: return false
        // A LinkedHashMap keeps the start order, so postInitialize runs with dependencies first.
        val initializers = linkedMapOf<String, MetrixComponentInitializer>()
        val pending = MetrixInternals.METRIX_COMPONENTS.toMutableList()
        // Each round starts the components whose dependencies have started. A class that isn't
        // there, or a component that fails, leaves its dependents out.
        var progress = true
        // The loop ends after a round with nothing ready. Example: A needs nothing, B needs A, C
        // needs a missing D. Round one starts A and round two starts B. Round three finds nothing
        // ready, so C stays pending and is never started.
        while (progress) {
            val ready = pending.filter { initializers.keys.containsAll(it.dependencies) }
            pending.removeAll(ready)
            progress = ready.isNotEmpty()
            ready.forEach { descriptor ->
                val initializer = try {
                    Class.forName(descriptor.initializerClassName).getDeclaredConstructor()
                        .newInstance() as MetrixComponentInitializer
                } catch (e: ClassNotFoundException) {
                    // A missing initializer class is skipped without a log.
                    return@forEach
                }
                try {
                    initializer.preInitialize(context)
                    // Recorded only after preInitialize succeeds, so a failed component is neither
                    // post-initialized nor counted as a dependency.
                    initializers[descriptor.name] = initializer
                } catch (e: Exception) {
                    Mlog.warn("Init", e, "Component" to descriptor.name)
                }
            }
        }
        val globalLifecycle = GlobalLifecycleProvider.get()
        globalLifecycle.preInitComplete()
        initializers.forEach { (name, initializer) ->
            try {
                initializer.postInitialize(context)
            } catch (e: Exception) {
                Mlog.warn("Init", e, "Component" to name)
            }
        }
        // The server config is created here and fetches once post-init is complete.
        MetrixInternals.getComponent(MetrixInternalComponent::class.java)?.serverConfig()
        globalLifecycle.postInitComplete()
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int = 0
}

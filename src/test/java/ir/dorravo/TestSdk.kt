/*
 * Starts the SDK as app startup does: it writes manifest meta-data and then runs the init content
 * provider. It also exposes the one lazily created AnalyticsServer, the SDK's internal component,
 * and a wait for the config update.
 */
package ir.dorravo

import android.app.Application
import android.os.Bundle
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.internal.init.MetrixInitProvider
import ir.dorravo.stub.AnalyticsServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK as Android does, with metrix_appId in the manifest, against one stand-in server
 * per test JVM. The SDK's singletons outlive a test, so tests don't rely on a fresh SDK.
 */
internal object TestSdk {
    val server: AnalyticsServer by lazy {
        // The URL property is set as the server is created, so it is in place before the first
        // provider start.
        AnalyticsServer().also { System.setProperty("dorravo.server.url", it.url) }
    }

    fun start(metaData: Bundle.() -> Unit = {}): Application {
        // Touching the server forces the lazy creation before the SDK starts.
        server
        val app = RuntimeEnvironment.getApplication()
        // The meta-data is replaced on every call with test-app as metrix_appId, followed by the
        // caller's edits, which can remove or override it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("metrix_appId", "test-app") }.apply(metaData)
        Robolectric.setupContentProvider(MetrixInitProvider::class.java)
        return app
    }

    fun internal(): MetrixInternalComponent = MetrixInternals.getComponent(MetrixInternalComponent::class.java)!!

    fun awaitConfig() {
        val updated = CountDownLatch(1)
        internal().globalLifecycle().waitForConfigUpdate { updated.countDown() }
        // Fails the test if no config update is reported within 10 s.
        assertTrue("config fetched", updated.await(10, TimeUnit.SECONDS))
    }
}

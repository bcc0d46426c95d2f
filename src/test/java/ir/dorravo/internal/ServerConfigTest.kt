/*
 * Checks that the config is fetched from the test server, exposes the expected Sentry DSN, and is
 * stored, so that a second ServerConfig reads the same DSN and update interval at once, before any
 * fetch of its own.
 */
package ir.dorravo.internal

import ir.dorravo.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerConfigTest {
    @Test
    fun configIsFetchedFromTheServerKeptAndReadBackOnANewStart() {
        TestSdk.start()
        TestSdk.awaitConfig()
        val internal = TestSdk.internal()

        assertNotNull(TestSdk.server.await { it.path == "/config" })
        val dsn = "http://testkey@127.0.0.1:${TestSdk.server.url.substringAfterLast(':').trimEnd('/')}/1"
        assertEquals(dsn, internal.serverConfig().config.sentryDSN)

        // A new start reads the stored config before its own fetch.
        val restarted = ServerConfig(MetrixGlobalLifecycle(), internal.networkCourier(), internal.metrixStorage())
        assertEquals(dsn, restarted.config.sentryDSN)
        // The stored update interval must also come back, as 3,600,000 ms, which is one hour.
        assertEquals(3_600_000L, restarted.config.configUpdateInterval.toMillis())
    }
}

/*
 * Checks that an exception thrown in SDK code becomes a crash report on the local test server.
 * After the SDK starts and its config arrives, a LifecycleState whose waiting task throws is
 * completed on its own thread. The test then waits for a POST to /api/1/store/ that carries the
 * test key, the exception type, its message and LifecycleState in the trace, and a throwing
 * cpuExecutor task must bring a second report.
 */
package ir.dorravo.internal

import ir.dorravo.TestSdk
import ir.dorravo.internal.utils.common.LifecycleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @Test
    fun uncaughtSdkCrashIsSentToTheConfiguredDsn() {
        TestSdk.start()
        // The report is expected to use the key from the fetched config's DSN, so the config must
        // be in before anything throws.
        TestSdk.awaitConfig()

        // A task queued on an SDK lifecycle stage crashes its thread.
        val thread = Thread {
            LifecycleState().apply { wait { throw IllegalStateException("queued task failed") } }.complete()
        }
        thread.start()
        // join makes the throw happen before the server is polled; the upload itself can still
        // lag, which is why await is used.
        thread.join()

        // Matching on the message keeps the two reports of this test apart; !! fails the test if
        // await gives null.
        val report = TestSdk.server.await { it.path == "/api/1/store/" && "queued task failed" in it.body }!!
        assertEquals("POST", report.method)
        assertTrue(report.headers["X-Sentry-Auth"]!!.contains("sentry_key=testkey"))
        assertTrue(report.body.contains("\"sentry.interfaces.Exception\":[{\"type\":\"java.lang.IllegalStateException\""))
        assertTrue(report.body.contains("ir.dorravo.internal.utils.common.LifecycleState"))

        // A failing SDK task on an executor is reported the same way.
        cpuExecutor { throw IllegalArgumentException("executor task failed") }
        assertNotNull(TestSdk.server.await { it.path == "/api/1/store/" && "executor task failed" in it.body })
    }
}

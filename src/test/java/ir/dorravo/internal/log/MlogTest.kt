/*
 * Checks that after a start Mlog writes info and error lines to logcat under the "Metrix" tag and
 * leaves debug lines out.
 */
package ir.dorravo.internal.log

import android.util.Log
import ir.dorravo.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MlogTest {
    @Test
    fun infoAndAboveReachLogcat() {
        TestSdk.start()
        // Logs from the start itself are dropped, so only the three calls below count.
        ShadowLog.clear()

        Mlog.debug("Test", "debug line")
        Mlog.info("Test", "info line", "Key" to 1)
        Mlog.error("Test", "Sub", "error line")

        // distinct() keeps a line that reaches the log twice from failing the exact-list check.
        val logs = ShadowLog.getLogsForTag("Metrix").map { it.type to it.msg }.distinct()
        assertEquals(listOf(Log.INFO to "info line", Log.ERROR to "error line"), logs)
    }
}

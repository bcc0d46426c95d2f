/*
 * Checks that activity callbacks reach the lifecycle relays of LifecycleComponent and the app's
 * foreground state. A Robolectric activity is created and resumed, then paused. The test expects
 * the created relay to hold that exact instance, onForeground to go true then false, and one
 * resume and one pause event in that order.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import ir.dorravo.TestSdk
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.di.LifecycleComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    class TrackedActivity : Activity()

    @Test
    fun activityEventsReachTheRelaysAndAppState() {
        TestSdk.start()
        val component = MetrixInternals.getComponent(LifecycleComponent::class.java)!!
        val created = mutableListOf<Activity>()
        val events = mutableListOf<String>()
        component.lifecycle().onActivityCreated().justDo { created += it }
        component.lifecycle().onActivityResumed().justDo { events += "resumed $it" }
        component.lifecycle().onActivityPaused().justDo { events += "paused $it" }
        /**
         * Drops anything recorded while subscribing, so the final check sees only this activity's
         * events.
         */
        events.clear()

        /**
         * created.last() is used because the relay may also hold activities from before this one.
         */
        val controller = Robolectric.buildActivity(TrackedActivity::class.java).create().start().resume()
        assertSame(controller.get(), created.last())
        assertTrue(component.appState().onForeground)

        controller.pause()
        assertFalse(component.appState().onForeground)
        /**
         * Events are recorded through the activity's toString, expected here to be its simple
         * class name.
         */
        assertEquals(listOf("resumed TrackedActivity", "paused TrackedActivity"), events)
    }
}

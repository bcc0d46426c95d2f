/*
 * Checks that values written through one MetrixStorage are read back by a second one built on the
 * same application. A stored Boolean and a stored Time, both delegated properties of Holder, are
 * written, along with a stored list of ExceptionModel that gets two additions and then an in-place
 * edit followed by save().
 */
package ir.dorravo.internal

import ir.dorravo.internal.sentry.model.ExceptionModel
import ir.dorravo.internal.utils.common.Time
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MetrixStorageTest {
    private class Holder(storage: MetrixStorage) {
        var firstSession by storage.storedBoolean("is_first_session", true)
        var pauseTime by storage.storedObject("pause_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)
    }

    @Test
    fun valuesAreReadBackByANewStorage() {
        val app = RuntimeEnvironment.getApplication()
        val storage = MetrixStorage(MetrixMoshi(), app)
        Holder(storage).apply {
            firstSession = false
            pauseTime = Time(5, TimeUnit.SECONDS)
        }
        // Any model with a JsonAdapter; an added element is saved at once, a changed one by save().
        val list = storage.createStoredList("list", ExceptionModel::class.java)
        list.add(ExceptionModel(type = "first"))
        list.add(ExceptionModel(type = "second"))
        list.last().type = "changed"
        list.save()

        // A fresh instance on the same app must read what the first one wrote, not state kept by
        // the first object.
        val restarted = MetrixStorage(MetrixMoshi(), app)
        assertFalse(Holder(restarted).firstSession)
        // Time(5, SECONDS) must come back as 5000 ms, so the amount and its unit survive together.
        assertEquals(5000L, Holder(restarted).pauseTime.toMillis())
        // Order is kept as well: the first element, then the edited second one.
        assertEquals(listOf("first", "changed"), restarted.createStoredList("list", ExceptionModel::class.java).map { it.type })
    }
}

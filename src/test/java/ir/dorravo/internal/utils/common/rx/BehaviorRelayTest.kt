/*
 * Checks that a BehaviorRelay replays its last value to a new subscriber, that filter passes only
 * even values, and that a throw in onNext goes to onError without ending the subscription.
 */
package ir.dorravo.internal.utils.common.rx

import org.junit.Assert.assertEquals
import org.junit.Test

class BehaviorRelayTest {
    @Test
    fun replaysTheLastValueFiltersAndSendsHandlerErrorsToOnError() {
        val relay = BehaviorRelay<Int>()
        relay.accept(1)
        relay.accept(2)
        val seen = mutableListOf<String>()
        // The subscriber gets 2 at once, the last value before subscribing; 1 was replaced and 3
        // is filtered out.
        relay.filter { it % 2 == 0 }.subscribe(
            onNext = { if (it == 4) error("bad $it") else seen += "next $it" },
            onError = { seen += "error ${it.message}" }
        )
        relay.accept(3)
        // 4 passes the filter and onNext throws on it; 6 after it must still arrive.
        relay.accept(4)
        relay.accept(6)
        assertEquals(listOf("next 2", "error bad 4", "next 6"), seen)
    }
}

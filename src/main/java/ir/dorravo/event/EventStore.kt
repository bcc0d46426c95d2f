/*
 * Wraps a StoredList of events under "stored_events". Each change is written back, and
 * storedEvents returns a copy, so callers can iterate while other threads add.
 */
package ir.dorravo.event

import ir.dorravo.internal.MetrixStorage

/**
 * The queued events, kept in MetrixStorage until a parcel that holds them is accepted.
 */
internal class EventStore(metrixStorage: MetrixStorage) {
    private val events = metrixStorage.createStoredList("stored_events", BaseEvent::class.java)

    @Synchronized
    fun storedEvents(): List<BaseEvent> = events.toList()

    @Synchronized
    fun storeEvent(event: BaseEvent) {
        events.add(event)
        events.save()
    }

    @Synchronized
    fun removeEvents(ids: Set<String>) {
        // removeAll does not save by itself, hence the save() after it.
        events.removeAll { it.id in ids }
        events.save()
    }
}

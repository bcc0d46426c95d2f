/*
 * Common fields that every stored event has, which EventStore and EventProcessor read to queue,
 * schedule and remove it.
 */
package ir.dorravo.event

import ir.dorravo.internal.utils.common.Time

/**
 * An event as it is queued in the event store.
 */
abstract class BaseEvent {
    abstract val type: EventType
    abstract val id: String
    abstract val time: Time
    abstract val sendPriority: SendPriority
    abstract val connectionType: String
}

/*
 * Registers one Moshi adapter factory that serves the polymorphic event types and parcels. When it
 * reads a BaseEvent or ParcelEvent, the adapter looks ahead for the "type" field and picks the
 * concrete class from one of two maps. Moshi's adapter for that class then reads the real stream.
 * When writing, it uses the value's runtime class. Apply it through MetrixMoshi.enhance before any
 * event or parcel adapter is taken.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.event.BaseEvent
import ir.dorravo.event.EventType
import ir.dorravo.event.ParcelEvent
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventRestoreException
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent

/**
 * Adds this module's adapters: Parcel (and ParcelPayload) through Parcel.Adapter, and the stored
 * BaseEvent and sent ParcelEvent, each written and read as the event class that its "type" names.
 */
internal object MoshiEnhancer : (Moshi.Builder) -> Unit {
    private val storedEvents = mapOf(
        EventType.CUSTOM to CustomEvent::class.java,
        EventType.REVENUE to Revenue::class.java,
        EventType.SESSION_START to SessionStartEvent::class.java,
        EventType.SESSION_STOP to SessionStopEvent::class.java,
        EventType.METRIX_MESSAGE to SystemEvent::class.java
    )
    private val parcelEvents = mapOf(
        EventType.CUSTOM to CustomParcelEvent::class.java,
        EventType.REVENUE to ParcelRevenue::class.java,
        EventType.SESSION_START to SessionStartParcelEvent::class.java,
        EventType.SESSION_STOP to SessionStopParcelEvent::class.java,
        EventType.METRIX_MESSAGE to SystemParcelEvent::class.java
    )

    override fun invoke(builder: Moshi.Builder) {
        builder.add(JsonAdapter.Factory { type, _, moshi ->
            val rawType = Types.getRawType(type)
            when {
                // The raw type must equal the abstract class exactly. The concrete event classes
                // fall through to null, so the adapters EventAdapter asks for are Moshi's own and
                // not this one again.
                rawType == BaseEvent::class.java -> EventAdapter(moshi, storedEvents)
                rawType == ParcelEvent::class.java -> EventAdapter(moshi, parcelEvents)
                // isAssignableFrom lets ParcelPayload, a Parcel subclass, share Parcel.Adapter.
                Parcel::class.java.isAssignableFrom(rawType) -> Parcel.Adapter(moshi)
                else -> null
            }
        })
    }

    private class EventAdapter<T : Any>(
        private val moshi: Moshi,
        private val classes: Map<EventType, Class<out T>>
    ) : JsonAdapter<T>() {
        override fun fromJson(reader: JsonReader): T? {
            var type: EventType? = null
            // peekJson reads a copy ahead without moving reader, so the whole object is still
            // there for the concrete adapter. Example: for {"id":"x","type":"REVENUE"} the "id"
            // value is skipped, REVENUE is read and the loop stops.
            reader.peekJson().use { peek ->
                peek.beginObject()
                while (type == null && peek.hasNext()) {
                    if (peek.nextName() == "type") {
                        type = moshi.adapter(EventType::class.java).fromJson(peek)
                    } else {
                        peek.skipValue()
                    }
                }
            }
            // A missing "type" leaves type null, which matches no map key, so a missing or
            // unlisted type ends in EventRestoreException with the reader's path.
            val eventClass = classes[type]
                ?: throw EventRestoreException("Event has no known type at ${reader.path}", null)
            return moshi.adapter<T>(eventClass).fromJson(reader)
        }

        override fun toJson(writer: JsonWriter, value: T?) {
            @Suppress("UNCHECKED_CAST")
            moshi.adapter(value!!.javaClass as Class<T>).toJson(writer, value)
        }
    }
}

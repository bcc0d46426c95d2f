/*
 * Holds a batch of events under an id and writes it as a JSON object with an "events" array. Both
 * writeEvents and the nested adapter are open, so subclasses can change what is written or add
 * parsing.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.event.ParcelEvent

/**
 * A batch of events that is sent to the server together, identified by an id.
 */
open class Parcel(
        private val parcelId: String,
        private val events: List<ParcelEvent>
) {

    fun getEvents() = events
    fun getId() = parcelId

    /**
     * Each event goes through Moshi's adapter for the ParcelEvent type itself, so whatever adapter
     * is registered for that class shapes the output.
     */
    open fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        val adapter = moshi.adapter(ParcelEvent::class.java)
        writer.name("events")
        writer.beginArray()
        for (event in events) {
            adapter.toJson(writer, event)
        }
        writer.endArray()
    }

    open class Adapter(val moshi: Moshi) : JsonAdapter<Parcel>() {
        override fun fromJson(reader: JsonReader?): Parcel? {
            return parseParcel()
        }

        /**
         * A null writer produces no output at all; a null parcel produces an empty object.
         */
        override fun toJson(writer: JsonWriter?, parcel: Parcel?) {
            if (writer != null) {
                writer.beginObject()
                parcel?.writeEvents(moshi, writer)
                writer.endObject()
            }
        }

        /**
         * fromJson ignores its reader and calls this, so parsing fails unless a subclass overrides
         * it.
         */
        open fun parseParcel(): Parcel = throw NotImplementedError("Parcel Json parsing is not supported")
    }

    companion object
}

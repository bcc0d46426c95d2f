/*
 * Extends Parcel so that Parcel.Adapter writes it too, adding the stamps after the events.
 */
package ir.dorravo.event

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.event.stamp.Stamp
import ir.dorravo.messaging.Parcel

/**
 * A parcel with its stamps, which are written under "metaData", each under its stamp name.
 */
internal class ParcelPayload(parcel: Parcel, val stamps: List<Stamp>) :
    Parcel(parcel.getId(), parcel.getEvents()) {

    override fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        super.writeEvents(moshi, writer)
        // A raw Map adapter writes each stamp's data as a JSON object.
        val adapter = moshi.adapter<Map<*, *>>(Map::class.java)
        writer.name("metaData")
        writer.beginObject()
        // Example: one device info stamp writes "metaData": {"deviceInfo": {"os": ..., "model":
        // ...}}.
        for (stamp in stamps) {
            writer.name(stamp.type.stampName)
            adapter.toJson(writer, stamp.data)
        }
        writer.endObject()
    }
}

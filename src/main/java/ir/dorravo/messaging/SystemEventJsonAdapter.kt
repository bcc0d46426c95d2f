/*
 * Converts SystemEvent objects to and from JSON objects with seven keys. Each value is handled by
 * a Moshi adapter that is built once per instance. Reading stores each key in a nullable local and
 * rejects an explicit JSON null at once. After the closing brace, it fails on any missing key
 * except "type". A bitmask records whether "type" was seen: if so the normal constructor is
 * called, otherwise a reflectively found Kotlin default-arguments constructor, cached in
 * constructorRef, supplies type's default. Writing emits all seven keys in a fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.MetrixMessage
import ir.dorravo.event.SendPriority
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [SystemEvent].
 */
internal class SystemEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemEvent>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "type", "id", "timestamp", "sendPriority", "name", "data", "connectionType"
        )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(
        EventType::class.java,
        emptySet(), "type"
    )

    /**
     * Shared by the id and connectionType fields; the trailing string only labels the adapter in
     * Moshi's error messages, as in the other adapters.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id"
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java,
        emptySet(), "time"
    )

    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(
        SendPriority::class.java,
        emptySet(), "sendPriority"
    )

    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> = moshi.adapter(
        MetrixMessage::class.java,
        emptySet(), "messageName"
    )

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
        Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java),
        emptySet(), "data"
    )

    /**
     * Caches the reflective lookup so later reads that omit type skip getDeclaredConstructor;
     * threads racing on the first such read may each look it up and store an equivalent result.
     */
    @Volatile
    private var constructorRef: Constructor<SystemEvent>? = null

    override fun fromJson(reader: JsonReader): SystemEvent {
        reader.beginObject()
        // All 32 bits start set and only bit 0, for type, is ever cleared, so mask0 ends as -1
        // when type is absent and -2 (0xFFFFFFFE) when present.
        var mask0 = -1
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var metrixMessage: MetrixMessage? = null
        var data: Map<String, String>? = null
        var connectionType: String? = null
        while (reader.hasNext()) {
            // selectName yields the matching index in options, or -1 for any key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    // $mask and 0xfffffffe
                    mask0 = mask0 and 1.inv()
                }
                1 -> id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // The JSON key "timestamp" fills the time property, and "name" below fills
                // messageName, so error messages quote both the property and the JSON name.
                2 -> time = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "timestamp", reader)
                3 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                4 -> metrixMessage = metrixMessageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("messageName", "name", reader)
                5 -> data = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                6 -> connectionType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
            }
        }
        // Missing-key checks run only after the whole object is consumed, so a JSON null throws
        // inside the loop while an absent key throws afterwards.
        reader.endObject()
        // For example, input containing "type" leaves -2 and uses the direct constructor; input
        // without it keeps -1 and takes the reflective path.
        return if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            SystemEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw Util.missingProperty(
                    "sendPriority",
                    "sendPriority",
                    reader
                ),
                messageName = metrixMessage ?: throw Util.missingProperty(
                    "messageName",
                    "name",
                    reader
                ),
                data = data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        } else {
            // The parameter list matches the Kotlin default-arguments constructor: the seven
            // properties, an int mask and the DefaultConstructorMarker.
            val localConstructor: Constructor<SystemEvent>? = constructorRef
                ?: SystemEvent::class.java.getDeclaredConstructor(
                    EventType::class.java, String::class.java, Time::class.java,
                    SendPriority::class.java, MetrixMessage::class.java, Map::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { constructorRef = it }
            // type may still be null here; bit 0 set in mask0 makes the constructor use type's
            // default value instead, and the trailing null fills the marker slot.
            localConstructor!!.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                metrixMessage ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                ),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SystemEvent?) {
        if (value_ == null) {
            // Callers that need to write null must wrap this adapter with nullSafe(), which
            // handles null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value_.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value_.data)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }

    override fun toString(): String {
        // 33 is the exact length of "GeneratedJsonAdapter(SystemEvent)", that is 21 + 11 + 1
        // characters.
        return StringBuilder(33).append("GeneratedJsonAdapter(").append("SystemEvent")
            .append(')').toString()
    }
}

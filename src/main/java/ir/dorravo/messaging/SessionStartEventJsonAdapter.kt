/*
 * Converts SessionStartEvent to and from JSON objects, using one delegate adapter per field type
 * that it takes from the Moshi instance at construction. Reading matches keys against a fixed name
 * table and collects values into nullable locals. It then builds the event, using Kotlin's
 * default-argument constructor when "type" is absent. Writing always emits all seven keys in a
 * fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import ir.dorravo.event.SendPriority
import java.lang.reflect.Constructor

class SessionStartEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SessionStartEvent>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson are keyed on
     * those indexes, so reordering names means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum",
        "timestamp", "sendPriority", "connectionType",
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(
        EventType::class.java,
        emptySet(),
        "type",
    )

    /**
     * Shared by id, sessionId and connectionType; the last argument only labels the adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "sessionNum",
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java,
        emptySet(),
        "time",
    )

    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(
        SendPriority::class.java,
        emptySet(),
        "sendPriority",
    )

    @Volatile
    private var constructorRef: Constructor<SessionStartEvent>? = null

    override fun fromJson(reader: JsonReader): SessionStartEvent {
        reader.beginObject()
        // A set bit asks the default-argument constructor to use that parameter's default.
        // Starting at -1 marks everything as defaulted, and only bit 0 (type) is ever cleared,
        // because type is the only parameter with a default.
        var mask = -1

        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var connectionType: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for any known key throws instead of counting as missing. A
                // repeated key overwrites the earlier value.
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "type", reader,
                    )
                    // Clear the bit for the defaulted "type" parameter
                    mask = mask and 0x00000001.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader,
                )
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sessionId", "sessionId", reader,
                )
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sessionNum", "sessionNum", reader,
                )
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "time", "timestamp", reader,
                )
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sendPriority", "sendPriority", reader,
                )
                6 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "connectionType",
                    "connectionType", reader,
                )
            }
        }

        reader.endObject()

        // -1 with bit 0 cleared equals 0xfffffffe, so this branch runs exactly when "type" was
        // read and the normal constructor gets every argument. Missing required keys are reported
        // only here, after the whole object has been consumed.
        return if (mask == 0xfffffffe.toInt()) {
            SessionStartEvent(
                type = type as EventType,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority = sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
            )
        } else {
            // Looks up the synthetic constructor Kotlin generates for default arguments: the seven
            // declared parameters, then the int mask and a DefaultConstructorMarker.
            val localConstructor: Constructor<SessionStartEvent> = this.constructorRef ?: SessionStartEvent::class.java.getDeclaredConstructor(
                EventType::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Time::class.java,
                SendPriority::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).apply { this@SessionStartEventJsonAdapter.constructorRef = this }
            // Here type is null, and mask bit 0 is still set, so the constructor substitutes
            // EventType.SESSION_START. For example, a payload with every key but "type" leaves
            // mask at -1 and yields a SESSION_START event.
            localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask,
                /* DefaultConstructorMarker */
                null,
            )
        }
    }

    /**
     * Rejects a null value instead of writing JSON null; callers who want null output must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: SessionStartEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value_.sessionNum)
        // The time property goes out under "timestamp", the same key fromJson maps to index 4.
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.endObject()
    }

    /**
     * Produces "GeneratedJsonAdapter(SessionStartEvent)"; 39 is only the initial buffer capacity.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("SessionStartEvent")
        append(')')
    }
}

/*
 * Converts SessionStopEvent objects to and from JSON objects through Moshi, handing each field to
 * a child adapter taken from the Moshi instance at construction time. Reading records which JSON
 * keys were seen, then picks between calling the constructor directly and calling Kotlin's
 * synthetic defaults constructor through reflection. A bitmask joins the two steps: the field loop
 * clears bits, and the final branch reads them. Writing always emits all nine keys in one fixed
 * order. The Kotlin property names differ from the JSON keys in two places: time is written as
 * "timestamp" and screenFlow as "flow".
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.event.EventType
import ir.dorravo.event.SendPriority
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

internal class SessionStopEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionStopEvent>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the 0 to
     * 8 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId", "sessionNum",
        "timestamp", "sendPriority", "flow", "duration", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(),
        "type")

    /**
     * Shared by id, sessionId and connectionType, since all three are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(),
        "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "screenFlow")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "duration")

    /**
     * The reflective constructor is looked up on first need and cached here; volatile makes the
     * stored reference visible to other threads, though two threads racing on the first call may
     * each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SessionStopEvent>? = null

    /**
     * Capacity 38 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 16
     * for "SessionStopEvent" and 1 for ")".
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SessionStopEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionStopEvent {
        reader.beginObject()
        // Starts with every bit set; a bit is cleared only for a parameter that has a default and
        // whose key appeared, bit 0 for type and bit 6 for screenFlow.
        var mask0 = -1
        var eventType: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null
        var connectionType: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped with their values, so extra fields in the
                    // input do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    eventType = eventTypeAdapter.fromJson(reader)
                    if (eventType == null) {
                        // An explicit JSON null for a non-null field fails here, while an absent
                        // key fails later with missingProperty.
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    if (sessionId == null) {
                        throw Util.unexpectedNull("sessionId", "sessionId", reader)
                    }
                }
                3 -> {
                    sessionNum = intAdapter.fromJson(reader)
                    if (sessionNum == null) {
                        throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                    }
                }
                4 -> {
                    time = timeAdapter.fromJson(reader)
                    if (time == null) {
                        // The error names both the Kotlin property and its JSON key, which differ
                        // for this field.
                        throw Util.unexpectedNull("time", "timestamp", reader)
                    }
                }
                5 -> {
                    sendPriority = sendPriorityAdapter.fromJson(reader)
                    if (sendPriority == null) {
                        throw Util.unexpectedNull("sendPriority", "sendPriority", reader)
                    }
                }
                6 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null is
                    // passed to the constructor instead of the default.
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    duration = longAdapter.fromJson(reader)
                    if (duration == null) {
                        throw Util.unexpectedNull("duration", "duration", reader)
                    }
                }
                8 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull("connectionType", "connectionType", reader)
                    }
                }
            }
        }
        reader.endObject()
        // 0xffffffbe is -1 with bits 0 and 6 cleared, meaning both type and flow were present. If
        // the input has "type" but no "flow", mask0 is 0xfffffffe, which fails this test, so the
        // reflective path runs with bit 6 still set and screenFlow takes its default.
        return if (mask0 == 0xffffffbe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            SessionStopEvent(
                eventType as EventType, // Verified by null-checks above
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow,
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The parameter list is the nine field types, then an Int for the defaults mask,
                // then Moshi's marker type; it must match the synthetic constructor Kotlin
                // generates, or the lookup throws.
                localConstructor = SessionStopEvent::class.java.getDeclaredConstructor(EventType::class.java,
                    String::class.java, String::class.java, Int::class.java, Time::class.java,
                    SendPriority::class.java, List::class.java, Long::class.java, String::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // mask0 tells the synthetic constructor which parameters to replace with defaults; the
            // trailing null fills the marker slot.
            localConstructor.newInstance(
                eventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw  Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw  Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw  Util.missingProperty("time", "timestamp", reader),
                sendPriority ?: throw  Util.missingProperty("sendPriority", "sendPriority", reader),
                screenFlow,
                duration ?: throw  Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw  Util.missingProperty("connectionType", "connectionType", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStopEvent?) {
        // This adapter does not accept null values; the message points callers to nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order, using the JSON names from options rather than the
        // property names.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value.screenFlow)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}

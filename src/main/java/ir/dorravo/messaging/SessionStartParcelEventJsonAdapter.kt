/*
 * Converts SessionStartParcelEvent to and from a JSON object with the keys type, id, sessionId,
 * sessionNum, timestamp and connectionType, and hands each value to the Moshi adapter for its
 * type. fromJson accepts keys in any order and skips unknown ones. It records in a bit mask
 * whether type was read, then builds the event either through the primary constructor or through a
 * reflective constructor that fills in defaults, which it caches in a volatile field. toJson
 * always writes all six keys in one fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.event.EventType
import java.lang.reflect.Constructor

internal class SessionStartParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStartParcelEvent>() {
    /**
     * The option indices 0 to 5 match the branches of the when in fromJson, so changing the order
     * here means renumbering those branches.
     */
    private val options = JsonReader.Options.of("type", "id", "sessionId", "sessionNum", "timestamp", "connectionType")
    private val eventTypeAdapter = moshi.adapter<EventType>(EventType::class.java, emptySet(), "type")
    /**
     * One string adapter serves id, sessionId and connectionType.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "sessionNum")
    private
    val timeAdapter = moshi.adapter<Time>(Time::class.java, emptySet(), "time")

    /**
     * Volatile makes a constructor looked up on one thread visible to others; concurrent first
     * reads may each look it up, which only repeats work.
     */
    @Volatile private var constructorRef: Constructor<SessionStartParcelEvent>? = null

    override fun fromJson(reader: JsonReader): SessionStartParcelEvent? {
        // All bits start set, and bit 0 stands for a type that was not read. Reading type clears
        // that bit, turning -1 into -2.
        var mask0 = -1
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var connectionType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for type throws instead of falling back to the default
                    // EventType.
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader);
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader);
                }

                2 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader);
                }

                3 -> {
                    sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader);
                }

                4 -> {
                    // The JSON key is timestamp, while the property and error messages use time.
                    time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader);
                }

                5 -> {
                    connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType", "connectionType", reader);
                }
            }
        }
        reader.endObject()
        // -2 means type was read, so no parameter needs its default. If type is absent, the mask
        // stays -1 and the reflective branch runs.
        return if (mask0 == -2) {
            // type is non-null here because bit 0 is cleared only after it was assigned.
            SessionStartParcelEvent(type as EventType, id ?: throw Util.missingProperty("id", "id", reader), sessionId
                    ?: throw Util.missingProperty("sessionId", "sessionId", reader), sessionNum
                    ?: throw Util.missingProperty("sessionNum", "sessionNum", reader), time
                    ?: throw Util.missingProperty("time", "timestamp", reader), connectionType
                    ?: throw Util.missingProperty("connectionType", "connectionType", reader))
        } else {
            // The looked-up constructor takes the six values plus an int mask and the
            // default-constructor marker. A set bit in the mask makes it use that parameter's
            // default value.
            val localConstructor: Constructor<SessionStartParcelEvent> = this.constructorRef ?: SessionStartParcelEvent::class.java.getDeclaredConstructor(EventType::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Time::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // type may be null here; bit 0 of the mask tells the constructor to substitute
            // SESSION_STOP's sibling default declared on the class. Any missing required field
            // still throws before construction.
            localConstructor.newInstance(type, id ?: throw Util.missingProperty("id", "id", reader), sessionId
                    ?: throw Util.missingProperty("sessionId", "sessionId", reader), sessionNum
                    ?: throw Util.missingProperty("sessionNum", "sessionNum", reader), time
                    ?: throw Util.missingProperty("time", "timestamp", reader), connectionType
                    ?: throw Util.missingProperty("connectionType", "connectionType", reader), mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStartParcelEvent?) {
        if (value == null) {
            // A null value is rejected; callers that need nulls wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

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
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    /**
     * 45 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SessionStartParcelEvent").append(')')
    }
}

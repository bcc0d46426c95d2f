/*
 * Converts CustomEvent objects to and from JSON with Moshi, keeping one delegate adapter per field
 * type and matching keys by index against a fixed options table. fromJson accepts keys in any
 * order. It rejects explicit nulls and absent required keys, then builds the event in one of two
 * ways: through the full constructor when "type" was present, or through a reflective defaults
 * constructor that fills in the missing type. toJson writes all ten keys in a fixed order, so its
 * output always takes the full-constructor path when read back. The reflective constructor is
 * looked up the first time it is needed and then cached in a volatile field.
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
import ir.dorravo.event.SendPriority

import java.lang.reflect.Constructor

/**
 * Keeps no per-call state apart from the cached constructor, because everything fromJson reads
 * goes into locals, so one instance can serve repeated reads and writes.
 */
internal class CustomEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomEvent>() {
    @Volatile
    private var constructorRef: Constructor<CustomEvent>? = null

    /**
     * Each name's position is the index selectName returns, so this order must match the when
     * branches in fromJson; for example, "timestamp" sits at index 4 and fills time, and
     * "connectionType" sits at 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "id",
            "sessionId",
            "sessionNum",
            "timestamp",
            "sendPriority",
            "name",
            "attributes",
            "metrics",
            "connectionType")
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
            emptySet(),
            "type")
    /**
     * One String adapter serves id, sessionId, name and connectionType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Uses the primitive int class because sessionNum is a non-null Int, but fromJson still
     * receives a boxed value that it checks for null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(),
            "sessionNum")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(SendPriority::class.java,
            emptySet(),
            "sendPriority")
    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java,
            String::class.java),
            emptySet(),
            "attributes")
    /**
     * Double's object type is passed because a generic map's value type must be a reference type,
     * and a primitive double class cannot stand as a type argument.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java,
            Double::class.javaObjectType),
            emptySet(),
            "metrics")

    /**
     * Reads one JSON object: a repeated key keeps its last value, because each branch simply
     * overwrites its local, and keys not in options are skipped.
     */
    override fun fromJson(reader: JsonReader): CustomEvent? {
        reader.beginObject()
        // Bit 0 is cleared once "type" has been read; otherwise the constructor default is used
        var mask0 = -1
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var attributes: Map<String, String?>? = null
        var metrics: Map<String, Double>? = null
        var connectionType: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a known key throws here at once, while an absent
                    // key is only reported after the whole object has been read.
                    type = eventTypeAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("type",
                            "type",
                            reader)
                    // Clears bit 0: -1 and the inverse of 1 gives -2, the exact value that selects
                    // the full constructor below.
                    mask0 = mask0 and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id",
                        "id",
                        reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "sessionId",
                        "sessionId",
                        reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "sessionNum",
                        "sessionNum",
                        reader)
                // The JSON key is "timestamp" but the property is time, so the error names both.
                4 -> time = timeAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("time",
                        "timestamp",
                        reader)
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "sendPriority",
                        "sendPriority",
                        reader)
                6 -> name = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("name",
                        "name",
                        reader)
                7 -> attributes = mapOfStringNullableStringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "attributes",
                        "attributes",
                        reader)
                8 -> metrics = mapOfStringDoubleAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "metrics",
                        "metrics",
                        reader)
                9 -> connectionType = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull(
                        "connectionType",
                        "connectionType",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A value of -2 means "type" was read. Every other field is required on both paths, so
        // both branches throw missingProperty for the same absent keys. For example, an object
        // with all keys except "type" leaves mask0 at -1 and takes the else branch.
        if (mask0 == -2) {
            // The cast cannot fail here: reaching -2 requires the type branch, which throws rather
            // than storing null.
            return CustomEvent(type = type as EventType,
                    id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                    sessionId = sessionId ?: throw com.squareup.moshi.internal.Util.missingProperty("sessionId",
                            "sessionId",
                            reader),
                    sessionNum = sessionNum ?: throw com.squareup.moshi.internal.Util.missingProperty("sessionNum",
                            "sessionNum",
                            reader),
                    time = time ?: throw com.squareup.moshi.internal.Util.missingProperty("time",
                            "timestamp",
                            reader),
                    sendPriority = sendPriority ?: throw com.squareup.moshi.internal.Util.missingProperty("sendPriority",
                            "sendPriority",
                            reader),
                    name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                    attributes = attributes ?: throw com.squareup.moshi.internal.Util.missingProperty("attributes",
                            "attributes",
                            reader),
                    metrics = metrics ?: throw com.squareup.moshi.internal.Util.missingProperty("metrics",
                            "metrics",
                            reader),
                    connectionType = connectionType ?: throw com.squareup.moshi.internal.Util.missingProperty("connectionType",
                            "connectionType",
                            reader))
        } else {
            // Use the synthetic constructor so that missing defaulted values take their defaults
            val localConstructor: Constructor<CustomEvent> = this.constructorRef
                    ?: CustomEvent::class.java.getDeclaredConstructor(EventType::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Time::class.java,
                            SendPriority::class.java,
                            String::class.java,
                            Map::class.java,
                            Map::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order. type may still be null here, and
            // because bit 0 of mask0 is set the constructor uses the property's default for that
            // first parameter instead. The trailing null fills the marker parameter that sets this
            // constructor's signature apart from the primary one.
            return localConstructor.newInstance(type,
                    id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                    sessionId ?: throw com.squareup.moshi.internal.Util.missingProperty("sessionId",
                            "sessionId",
                            reader),
                    sessionNum ?: throw com.squareup.moshi.internal.Util.missingProperty("sessionNum",
                            "sessionNum",
                            reader),
                    time ?: throw com.squareup.moshi.internal.Util.missingProperty("time",
                            "timestamp",
                            reader),
                    sendPriority ?: throw com.squareup.moshi.internal.Util.missingProperty("sendPriority",
                            "sendPriority",
                            reader),
                    name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
                    attributes ?: throw com.squareup.moshi.internal.Util.missingProperty("attributes",
                            "attributes",
                            reader),
                    metrics ?: throw com.squareup.moshi.internal.Util.missingProperty("metrics",
                            "metrics",
                            reader),
                    connectionType ?: throw com.squareup.moshi.internal.Util.missingProperty("connectionType",
                            "connectionType",
                            reader),
                    mask0,
                    null)
        }
    }

    /**
     * Writes every property, type included, in a fixed order under its JSON name, so time goes out
     * as "timestamp", matching the key fromJson expects.
     */
    override fun toJson(writer: JsonWriter, value: CustomEvent?) {
        if (value == null) {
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
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringNullableStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted class, for when the adapter itself is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter("+"CustomEvent"+")"
    }
}

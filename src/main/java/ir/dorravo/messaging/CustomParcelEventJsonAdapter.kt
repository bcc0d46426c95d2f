/*
 * Converts CustomParcelEvent to and from a JSON object with nine keys; the property time is read
 * and written under the key "timestamp". Each field gets a delegate adapter from the Moshi
 * instance when the adapter is built. fromJson collects values into nullable locals, then picks a
 * constructor by a bit mask that records whether the defaultable "type" was present. toJson writes
 * every field in a fixed order and rejects a null value.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.event.EventType
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

/**
 * JSON adapter for [CustomParcelEvent]. A missing "type" falls back to the constructor's default value.
 */
class CustomParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<CustomParcelEvent>() {
    /**
     * Names are matched by index: selectName returns a position in this list, and the when
     * branches in fromJson rely on that order. Inserting or reordering a name here means
     * renumbering those branches. "timestamp" at index 4 feeds the time property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "id",
            "sessionId",
            "sessionNum",
            "timestamp",
            "name",
            "attributes",
            "metrics",
            "connectionType")
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
            setOf(),
            "type")
    /**
     * One String adapter is shared by id, sessionId, name and connectionType; the last argument
     * only labels the adapter in Moshi error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            setOf(),
            "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            setOf(),
            "sessionNum")
    /**
     * Labelled "time" although the JSON key is "timestamp"; the label only shows up in errors.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
            setOf(),
            "time")
    private val mapOfStringNullableStringAdapter: JsonAdapter<Map<String, String?>> = moshi.adapter<Map<String, String?>>(Types.newParameterizedType(Map::class.java,
            String::class.java,
            String::class.java),
            setOf(),
            "attributes")
    /**
     * Double::class.javaObjectType requests boxed java.lang.Double, because generic map arguments
     * cannot be primitive.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> = moshi.adapter<Map<String, Double>>(Types.newParameterizedType(Map::class.java,
            String::class.java,
            Double::class.javaObjectType),
            setOf(),
            "metrics")

    @Volatile
    private var constructorRef: Constructor<CustomParcelEvent>? = null

    /**
     * Every required key must carry a non-null value: a JSON null throws unexpectedNull as soon as
     * it is read, and a key that never appears throws missingProperty after the object closes.
     * Unknown keys are skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): CustomParcelEvent {
        reader.beginObject()
        // All bits start set, and a set bit means the matching parameter should take its default;
        // only bit 0, for type, is used.
        var mask0 = -1
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var attributes: Map<String, String?>? = null
        var metrics: Map<String, Double>? = null
        var connectionType: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type",
                            reader)
                    // Bit 0 cleared: "type" was present in the JSON.
                    mask0 = mask0 and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id",
                        reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sessionId",
                        "sessionId",
                        reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sessionNum",
                        "sessionNum",
                        reader)
                // The first argument is the property name and the second the JSON key, so errors
                // mention both time and timestamp.
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                        "timestamp",
                        reader)
                5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name",
                        reader)
                6 -> attributes = mapOfStringNullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "attributes",
                        "attributes",
                        reader)
                7 -> metrics = mapOfStringDoubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "metrics",
                        "metrics",
                        reader)
                8 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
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
        // Worked example: once type is read, mask0 goes from -1 (all ones) to -1 and not 1, which
        // is -2 and equals 1.inv(), so the primary constructor is used. The cast of type cannot
        // fail, because bit 0 is cleared only after a non-null assignment.
        if (mask0 == 1.inv()) {
            return CustomParcelEvent(type as EventType,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                    metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                    connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader))
        } else {
            // "type" is missing: use the synthetic defaults constructor with the bit mask.
            val localConstructor: Constructor<CustomParcelEvent> = this.constructorRef
                    ?: CustomParcelEvent::class.java.getDeclaredConstructor(EventType::class.java,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Time::class.java,
                            String::class.java,
                            Map::class.java,
                            Map::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the parameter list above: the nine properties, then the mask, whose
            // set bit 0 makes the constructor use the default for the null type, then the marker.
            // A missing required property still throws here before the call.
            return localConstructor.newInstance(type,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    attributes ?: throw Util.missingProperty("attributes", "attributes", reader),
                    metrics ?: throw Util.missingProperty("metrics", "metrics", reader),
                    connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                    mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Writes all nine keys in the same order every time, handing each nested value to the adapter
     * built in the constructor.
     */
    override fun toJson(writer: JsonWriter,
                        value: CustomParcelEvent?) {
        // A null value is rejected instead of being written as JSON null; callers that need null
        // output wrap this adapter with nullSafe().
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
        // The time property goes out under "timestamp", the same key fromJson reads at index 4.
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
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

    override fun toString(): String {
        // 39 is the initial builder capacity, exactly the length of the resulting text.
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("CustomParcelEvent").append(')')
        }
    }
}

/*
 * Converts SystemParcelEvent to and from a JSON object with the keys type, id, timestamp, name,
 * data and connectionType. It gets its sub-adapters from the Moshi instance once, at construction.
 * fromJson accepts keys in any order, drops unknown keys and rejects null or missing fields. The
 * exception is that an absent type falls back to the constructor default, through a reflectively
 * found constructor cached in constructorRef. toJson always writes all six keys, so its output
 * reads back through fromJson.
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
import java.lang.reflect.Constructor

internal class SystemParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemParcelEvent>() {

    /**
     * Positions in this list are the indices selectName returns in fromJson, so reordering the
     * names breaks the when branches. The JSON keys timestamp and name map to the properties time
     * and messageName.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "id", "timestamp", "name", "data", "connectionType")

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")

    /**
     * This adapter is shared by id and connectionType, and the last argument of each adapter()
     * call only names the field in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> =
        moshi.adapter(MetrixMessage::class.java, emptySet(), "messageName")

    /**
     * Built with Types.newParameterizedType so that the lookup keeps the String key and value
     * types, which Map::class.java alone loses.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            emptySet(), "data"
        )

    @Volatile
    private var constructorRef: Constructor<SystemParcelEvent>? = null

    override fun fromJson(reader: JsonReader): SystemParcelEvent? {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var messageName: MetrixMessage? = null
        var data: Map<String, String>? = null
        var connectionType: String? = null
        // Bit 0 is cleared once "type" has been read; a set bit lets the constructor use its default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's position in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here with a JsonDataException naming the
                    // property and key. For example, "type": null fails even though leaving type
                    // out is allowed.
                    if (type == null) throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }

                2 -> {
                    time = timeAdapter.fromJson(reader)
                    if (time == null) throw Util.unexpectedNull("time", "timestamp", reader)
                }

                3 -> {
                    messageName = metrixMessageAdapter.fromJson(reader)
                    if (messageName == null) throw Util.unexpectedNull("messageName", "name", reader)
                }

                4 -> {
                    data = mapOfStringStringAdapter.fromJson(reader)
                    if (data == null) throw Util.unexpectedNull("data_", "data", reader)
                }

                5 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) throw Util.unexpectedNull(
                        "connectionType",
                        "connectionType",
                        reader
                    )
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // key, so unlisted keys are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask starts at -1 with every bit set, and reading type clears bit 0, giving -1 and
        // 1.inv() = -2. So -2 means type was present and the plain constructor is used, while any
        // other missing field throws JsonDataException via missingProperty.
        if (mask == -2) {
            return SystemParcelEvent(
                type = type
                    ?: throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType"),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                messageName = messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data = data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType = connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType", reader
                )
            )
        } else {
            // Use the synthetic constructor so that the missing "type" falls back to its default value.
            val localConstructor: Constructor<SystemParcelEvent> = this.constructorRef
                ?: SystemParcelEvent::class.java.getDeclaredConstructor(
                    EventType::class.java, String::class.java, Time::class.java, MetrixMessage::class.java,
                    Map::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // type may be null here. With mask -1, the set bit 0 tells the Kotlin default-argument
            // constructor to use type's declared default instead, and the trailing null fills its
            // DefaultConstructorMarker parameter. The other five fields stay required.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                messageName ?: throw Util.missingProperty("messageName", "name", reader),
                data ?: throw Util.missingProperty("data_", "data", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType", reader
                ),
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SystemParcelEvent?) {
        // This adapter is non-nullable, so a null event throws instead of writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the JSON names from options rather than the property names, so
        // time goes out as timestamp.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value.data)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    /**
     * Capacity 39 is the exact length of the result: 21 characters for GeneratedJsonAdapter(, 17
     * for SystemParcelEvent and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("SystemParcelEvent")
        append(')')
    }
}

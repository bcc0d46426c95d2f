/*
 * Converts SessionStopParcelEvent to and from a JSON object with Moshi. fromJson reads keys in any
 * order into local nullable variables, matching each name by its index in options, and builds the
 * event only after the object closes. toJson writes all eight keys in one fixed order. The field
 * adapters are obtained once from the Moshi instance at construction and shared by both
 * directions, while the reflective constructor needed for defaults is looked up lazily and cached
 * in constructorRef.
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

class SessionStopParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStopParcelEvent>() {
    /**
     * Each name's position here is the selectName result that the when in fromJson switches on.
     * The JSON names timestamp and flow map to the properties time and screenFlow, so reordering
     * this list means renumbering every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp",
        "flow", "duration", "connectionType"
    )
    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sessionNum")
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")
    /**
     * This is the only field adapter whose result may be null: a JSON null under flow becomes a
     * null screenFlow instead of raising unexpectedNull.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "screenFlow"
        )
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<SessionStopParcelEvent>? = null
    override fun fromJson(reader: JsonReader): SessionStopParcelEvent {
        var type: EventType? = null
        // Bit mask of parameters still missing, starting with every bit set (-1). Reading type
        // clears bit 0 and reading flow clears bit 5. Example: both present gives -1 and ~1 and
        // ~0x20 = -34; only type present leaves -2; only flow present leaves -33.
        var flag = -1
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null
        var connectionType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1 and are skipped together with their values. A repeated key
            // simply overwrites the value read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null field fails at once through
                    // Util.unexpectedNull, which names both the property and the JSON key.
                    type = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                    flag = flag and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sessionId",
                    "sessionId",
                    reader
                )
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sessionNum",
                    "sessionNum",
                    reader
                )
                // The JSON key is timestamp, while the error reports the property name time.
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "time",
                    "timestamp",
                    reader
                )
                5 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    flag = flag and 0x20.inv()
                }
                6 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "duration",
                    "duration",
                    reader
                )
                7 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "connectionType",
                    "connectionType",
                    reader
                )
            }
        }
        reader.endObject()
        // -34 means both type and flow were present, so the primary constructor can be called
        // directly. In either branch, a required field that never appeared throws
        // Util.missingProperty after the whole object has been read.
        if (flag == -34) {
            if (type == null) throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType")
            return SessionStopParcelEvent(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                screenFlow,
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                )
            )
        } else {
            // Otherwise the Kotlin synthetic default-arguments constructor is used. It takes the
            // eight values, then the Int mask and a DefaultConstructorMarker, and applies declared
            // defaults for positions whose mask bit is still set, e.g. a missing flow with flag
            // -2.
            val localConstructor = constructorRef
                ?: SessionStopParcelEvent::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    List::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    constructorRef = it
                }
            // Absent optional fields are passed as null and resolved according to flag; the
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                screenFlow,
                duration ?: throw Util.missingProperty("duration", "duration", reader),
                connectionType ?: throw Util.missingProperty(
                    "connectionType",
                    "connectionType",
                    reader
                ),
                flag,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SessionStopParcelEvent?) {
        // Null is rejected rather than written; callers that want JSON null need the nullSafe
        // wrapper.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written in this order, and a null screenFlow is handed to its adapter
        // like any other value.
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
        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value.screenFlow)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    override fun toString(): String {
        // Produces GeneratedJsonAdapter(SessionStopParcelEvent); 44 is only the builder's initial
        // capacity.
        return StringBuilder(0 + 44).let {
            it.append("GeneratedJsonAdapter(").append("SessionStopParcelEvent").append(')')
            it.toString()
        }
    }
}

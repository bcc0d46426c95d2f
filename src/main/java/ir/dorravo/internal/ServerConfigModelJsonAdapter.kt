/*
 * Reads and writes ServerConfigModel as a JSON object with thirteen named keys, using one shared
 * Moshi adapter per value type (Int, Boolean, Time, String). fromJson walks the object once,
 * matching each key by its index in options, storing the value in a local and clearing the mask
 * bit with the same index. When every bit is cleared it calls the model's normal constructor;
 * otherwise it passes the mask to the reflective defaults constructor so the model supplies
 * defaults for absent keys. toJson writes all thirteen keys in the same order.
 */
package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

class ServerConfigModelJsonAdapter(moshi: Moshi) : JsonAdapter<ServerConfigModel>() {
    /**
     * Caches the reflective defaults constructor after its first lookup; volatile so a lookup done
     * on one thread is seen by others, and concurrent first calls at most repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ServerConfigModel>? = null

    /**
     * The position of each name here is the index selectName returns, the when branch that handles
     * it and the mask bit it clears, so reordering or inserting names must shift all three
     * together; these are JSON keys, and some differ from the model's property names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "maxPendingEventsForTypeSessionStart",
        "maxPendingEventsForTypeSessionStop",
        "maxPendingEventsForTypeCustom",
        "maxPendingEventsForTypeRevenue",
        "maxPendingEventsForTypeMetrixMessage",
        "sdkEnabled",
        "configUpdateInterval",
        "maxEventAttributesCount",
        "maxEventAttributesKeyValueLength",
        "sessionEndThreshold",
        "sentryDSN",
        "eventsPostThrottleTime",
        "eventsPostTriggerCount",
    )

    /**
     * The reader must be at the start of an object, or beginObject throws. A key present with a
     * JSON null throws rather than falling back to a default, while a missing key does fall back.
     */
    override fun fromJson(reader: JsonReader): ServerConfigModel {
        // These starting values are placeholders: on the defaults path the constructor ignores any
        // argument whose mask bit is still set, so a 0 here never reaches the model for an absent
        // key.
        var maxPendingSessionStart: Int? = 0
        var maxPendingSessionStop: Int? = 0
        var maxPendingCustom: Int? = 0
        var maxPendingRevenue: Int? = 0
        var maxPendingMetrixMessage: Int? = 0
        var sdkEnabled: Boolean? = false
        var configUpdateInterval: Time? = null
        var maxEventAttributesCount: Int? = 0
        var maxEventAttributesLength: Int? = 0
        var sessionEndThreshold: Time? = null
        var sentryDSN: String? = null
        var eventsPostThrottleTime: Time? = null
        var eventsPostTriggerCount: Int? = 0
        // Each bit that is cleared marks a field that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key is read again and overwrites the earlier value; its bit is already
            // cleared, so the mask is unaffected.
            when (reader.selectName(options)) {
                0 -> {
                    // The adapter yields null for a JSON null, which Util.unexpectedNull turns
                    // into a thrown JsonDataException naming both the property and the JSON key.
                    maxPendingSessionStart = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxPendingSessionStart",
                        "maxPendingEventsForTypeSessionStart",
                        reader
                    )
                    // Clears bit 0: -1 and the inverse of 1 gives -2. Each later branch clears its
                    // own bit the same way.
                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    maxPendingSessionStop = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxPendingSessionStop",
                        "maxPendingEventsForTypeSessionStop",
                        reader
                    )
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    maxPendingCustom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxPendingCustom",
                        "maxPendingEventsForTypeCustom",
                        reader
                    )
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    maxPendingRevenue = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxPendingRevenue",
                        "maxPendingEventsForTypeRevenue",
                        reader
                    )
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    maxPendingMetrixMessage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxPendingMetrixMessage",
                        "maxPendingEventsForTypeMetrixMessage",
                        reader
                    )
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    sdkEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sdkEnabled",
                        "sdkEnabled",
                        reader
                    )
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    configUpdateInterval = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "configUpdateInterval",
                        "configUpdateInterval",
                        reader
                    )
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    maxEventAttributesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxEventAttributesCount",
                        "maxEventAttributesCount",
                        reader
                    )
                    mask0 = mask0 and (1 shl 7).inv()
                }

                8 -> {
                    maxEventAttributesLength = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxEventAttributesLength",
                        "maxEventAttributesKeyValueLength",
                        reader
                    )
                    mask0 = mask0 and (1 shl 8).inv()
                }

                9 -> {
                    sessionEndThreshold = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sessionEndThreshold",
                        "sessionEndThreshold",
                        reader
                    )
                    mask0 = mask0 and (1 shl 9).inv()
                }

                10 -> {
                    sentryDSN = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sentryDSN",
                        "sentryDSN",
                        reader
                    )
                    mask0 = mask0 and (1 shl 10).inv()
                }

                11 -> {
                    eventsPostThrottleTime = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "eventsPostThrottleTime",
                        "eventsPostThrottleTime",
                        reader
                    )
                    mask0 = mask0 and (1 shl 11).inv()
                }

                12 -> {
                    eventsPostTriggerCount =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "eventsPostTriggerCount",
                            "eventsPostTriggerCount",
                            reader
                        )
                    mask0 = mask0 and (1 shl 12).inv()
                }

                -1 -> {
                    // selectName returned -1 without consuming the name, so both the unknown name
                    // and its whole value, nested objects or arrays included, are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // By now the loop has consumed every name-value pair; this closes the object and throws if
        // the reader is anywhere else.
        reader.endObject()
        // -8192 is -1 with its low 13 bits (0x1FFF) cleared, meaning keys 0 to 12 were all read
        // and every local is non-null, so the casts hold. Example: if only sdkEnabled is absent,
        // bit 5 stays set and mask0 is -8160, which takes the else branch.
        if (mask0 == -8192) {
            // All fields were present
            return ServerConfigModel(
                maxPendingSessionStart as Int,
                maxPendingSessionStop as Int,
                maxPendingCustom as Int,
                maxPendingRevenue as Int,
                maxPendingMetrixMessage as Int,
                sdkEnabled as Boolean,
                configUpdateInterval as Time,
                maxEventAttributesCount as Int,
                maxEventAttributesLength as Int,
                sessionEndThreshold as Time,
                sentryDSN as String,
                eventsPostThrottleTime as Time,
                eventsPostTriggerCount as Int
            )
        } else {
            // Missing fields take their default values through the synthetic defaults constructor
            val localConstructor: Constructor<ServerConfigModel> = this.constructorRef
                ?: ServerConfigModel::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Time::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    String::class.java,
                    Time::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Arguments follow the constructor's parameter order: thirteen field values, then
            // mask0 telling it which to replace with defaults, then null for the marker parameter.
            // With mask0 -8160, sdkEnabled takes its default and the passed false is ignored.
            return localConstructor.newInstance(
                maxPendingSessionStart,
                maxPendingSessionStop,
                maxPendingCustom,
                maxPendingRevenue,
                maxPendingMetrixMessage,
                sdkEnabled,
                configUpdateInterval,
                maxEventAttributesCount,
                maxEventAttributesLength,
                sessionEndThreshold,
                sentryDSN,
                eventsPostThrottleTime,
                eventsPostTriggerCount,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, including ones that came from defaults, so the output holds all
     * thirteen keys in options order.
     */
    override fun toJson(writer: JsonWriter, value: ServerConfigModel?) {
        // Null values are rejected here; callers needing JSON null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("maxPendingEventsForTypeSessionStart")
        intAdapter.toJson(writer, value.maxPendingSessionStart)
        writer.name("maxPendingEventsForTypeSessionStop")
        intAdapter.toJson(writer, value.maxPendingSessionStop)
        writer.name("maxPendingEventsForTypeCustom")
        intAdapter.toJson(writer, value.maxPendingCustom)
        writer.name("maxPendingEventsForTypeRevenue")
        intAdapter.toJson(writer, value.maxPendingRevenue)
        writer.name("maxPendingEventsForTypeMetrixMessage")
        intAdapter.toJson(writer, value.maxPendingMetrixMessage)
        writer.name("sdkEnabled")
        booleanAdapter.toJson(writer, value.sdkEnabled)
        writer.name("configUpdateInterval")
        timeAdapter.toJson(writer, value.configUpdateInterval)
        writer.name("maxEventAttributesCount")
        intAdapter.toJson(writer, value.maxEventAttributesCount)
        // The JSON key differs from the property name maxEventAttributesLength; fromJson maps it
        // back through index 8 of options.
        writer.name("maxEventAttributesKeyValueLength")
        intAdapter.toJson(writer, value.maxEventAttributesLength)
        writer.name("sessionEndThreshold")
        timeAdapter.toJson(writer, value.sessionEndThreshold)
        writer.name("sentryDSN")
        stringAdapter.toJson(writer, value.sentryDSN)
        writer.name("eventsPostThrottleTime")
        timeAdapter.toJson(writer, value.eventsPostThrottleTime)
        writer.name("eventsPostTriggerCount")
        intAdapter.toJson(writer, value.eventsPostTriggerCount)
        writer.endObject()
    }

    /**
     * Yields GeneratedJsonAdapter(ServerConfigModel); 39 is only the builder's starting capacity.
     */
    override fun toString(): String {
        return StringBuilder(39).run { append("GeneratedJsonAdapter(").append("ServerConfigModel").append(')') }
            .toString()
    }

    /**
     * These adapter properties are set during construction, before fromJson or toJson can be
     * called. This one Int adapter serves all eight Int fields; the name passed as the third
     * argument does not limit which fields use it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "maxPendingSessionStart"
    )

    /**
     * Used only for sdkEnabled, the single Boolean field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "sdkEnabled"
    )

    /**
     * The one Time adapter handles configUpdateInterval, sessionEndThreshold and
     * eventsPostThrottleTime; how a Time maps to JSON depends on the adapter this Moshi instance
     * returns.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java,
        emptySet(),
        "configUpdateInterval"
    )

    /**
     * Used only for sentryDSN; a JSON null there makes fromJson throw instead of storing null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "sentryDSN"
    )
}

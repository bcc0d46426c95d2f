/*
 * Converts ParcelRevenue to and from a JSON object with Moshi. fromJson walks the object's keys,
 * matches each against options by index, reads the value with the matching per-type adapter into a
 * nullable local, and after the object closes checks that every required field was seen.
 * Construction then takes one of two paths depending on whether "type" was present; the second
 * goes through Kotlin's defaulting constructor, looked up by reflection once and kept in
 * constructorRef. toJson writes all ten fields in a fixed order under the same keys.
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

internal class ParcelRevenueJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ParcelRevenue>() {
    @Volatile
    private var constructorRef: Constructor<ParcelRevenue>? = null

    /**
     * Positions here are the indexes selectName returns, so the when branches in fromJson (0 for
     * "type" through 9 for "connectionType") depend on this order; names not listed yield -1.
     */
    private val options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp",
        "name", "revenue", "orderId", "currency", "connectionType"
    )

    /**
     * orderId gets its own String? adapter because it is the only property that may hold null; id,
     * sessionId, name and connectionType share stringAdapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "orderId")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "revenue")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "sessionNum")
    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> = moshi.adapter(RevenueCurrency::class.java, emptySet(), "currency")
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ParcelRevenue {
        var eventType: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        reader.beginObject()
        // Bit mask for the defaulting constructor, where a set bit means use the default: it
        // starts as all ones (-1), and reading "type" clears bit 0, so -1 and 1.inv() gives -2.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    eventType = eventTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 1.inv()
                }
                // An explicit JSON null for a required field fails here with unexpectedNull; a key
                // that never appears is instead caught after the loop with missingProperty.
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionNum", "sessionNum", reader)
                4 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "timestamp", reader)
                5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                6 -> revenue = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revenue", "revenue", reader)
                // No null check: both an explicit null and an absent key leave orderId null.
                7 -> orderId = nullableStringAdapter.fromJson(reader)
                8 -> currency = revenueCurrencyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency", "currency", reader)
                9 -> connectionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectionType", "connectionType", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means "type" was read; otherwise the defaulting constructor supplies it
        if (mask == -2) {
            // Every argument is at hand, so the primary constructor is called directly without
            // reflection.
            return ParcelRevenue(
                type = eventType ?: throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType"),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                revenue = revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                orderId = orderId,
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                connectionType = connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader)
            )
        } else {
            // Reached when "type" was absent (mask still -1); the signature is the ten property
            // types followed by the Int mask and the DefaultConstructorMarker Kotlin adds to
            // constructors with default values.
            val localConstructor: Constructor<ParcelRevenue> = this.constructorRef
                ?: ParcelRevenue::class.java.getDeclaredConstructor(
                    EventType::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Time::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    RevenueCurrency::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // eventType is null here, and bit 0 of the mask makes the constructor use
            // EventType.REVENUE instead; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                eventType,
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                time ?: throw Util.missingProperty("time", "timestamp", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                orderId,
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                connectionType ?: throw Util.missingProperty("connectionType", "connectionType", reader),
                mask,
                null
            )
        }
    }

    /**
     * A null value is rejected rather than written; callers that need nulls wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ParcelRevenue?) {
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("revenue")
        doubleAdapter.toJson(writer, value.revenue)
        // orderId is written even when null; whether the key then appears with null or is dropped
        // depends on the writer's serializeNulls setting.
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("currency")
        revenueCurrencyAdapter.toJson(writer, value.currency)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(${"ParcelRevenue"})"
}

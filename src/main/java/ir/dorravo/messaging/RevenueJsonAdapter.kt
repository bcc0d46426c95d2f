/*
 * Converts Revenue events to and from JSON objects with Moshi. fromJson walks the object's keys
 * and matches each one against a fixed name table. It decodes each value through a delegate
 * adapter for its type and rejects null for every property except orderId. It then builds the
 * Revenue through the primary constructor or, when the defaulted type key was absent, through
 * Kotlin's synthetic defaults constructor, which is found once by reflection and cached. toJson
 * writes all eleven keys in a fixed order.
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

internal class RevenueJsonAdapter(moshi: Moshi) : JsonAdapter<Revenue>() {
    /**
     * The order of these names fixes the index that selectName returns in fromJson, so reordering
     * them means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "sessionId",
            "sessionNum", "timestamp", "sendPriority", "name", "revenue", "orderId", "currency",
            "connectionType")
    /**
     * Every delegate adapter comes from the Moshi instance passed in. The last argument is a name
     * that Moshi uses in its error messages.
     */
    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter<EventType>(EventType::class.java,
            emptySet(), "type")
    /**
     * One adapter serves id, sessionId, name and connectionType, each of which goes through its
     * own null check in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "sessionNum")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter<Time>(Time::class.java, emptySet(),
            "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
            moshi.adapter<SendPriority>(SendPriority::class.java, emptySet(), "sendPriority")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType,
            emptySet(), "revenue")
    /**
     * Used only for orderId, the one property where a decoded null is kept rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "orderId")
    private val revenueCurrencyAdapter: JsonAdapter<RevenueCurrency> =
            moshi.adapter<RevenueCurrency>(RevenueCurrency::class.java, emptySet(), "currency")

    @Volatile
    private var constructorRef: Constructor<Revenue>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Revenue)"

    /**
     * Returns a Revenue or throws. A JSON null or a missing key for any property other than
     * orderId raises an exception that names both the Kotlin property and the JSON key.
     */
    override fun fromJson(reader: JsonReader): Revenue? {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var revenue: Double? = null
        var orderId: String? = null
        var currency: RevenueCurrency? = null
        var connectionType: String? = null
        // Each set bit means that parameter takes its default value. Starting at -1 marks every
        // parameter as missing, and only bit 0, which belongs to type, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        // A key that appears twice is decoded again, and its later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The key is not in options, so both its name and its value are skipped to
                    // keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = eventTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // Clears bit 0 only after the null check: for example, -1 (0xFFFFFFFF) becomes
                    // 0xFFFFFFFE, which records that type was supplied.
                    mask0 = mask0 and 0xfffffffe.toInt()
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
                        // The first argument is the Kotlin property and the second is the JSON
                        // key. The two differ only for this property, time versus timestamp.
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
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                7 -> {
                    revenue = doubleAdapter.fromJson(reader)
                    if (revenue == null) {
                        throw Util.unexpectedNull("revenue", "revenue", reader)
                    }
                }
                // There is no null check here, so an explicit null and an absent key both leave
                // orderId as null.
                8 -> orderId = nullableStringAdapter.fromJson(reader)
                9 -> {
                    currency = revenueCurrencyAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    }
                }
                10 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull("connectionType", "connectionType", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Every defaulted property was present: call the primary constructor directly
        if (mask0 == 0xfffffffe.toInt()) {
            // This branch runs only when mask0 is exactly 0xFFFFFFFE. That means type was read and
            // passed its null check, so no default is needed and the primary constructor can take
            // every value directly.
            return Revenue(
                    type = type ?: throw NullPointerException("null cannot be cast to non-null type ir.dorravo.messaging.EventType"),
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                            reader),
                    sessionNum = sessionNum ?: throw Util.missingProperty("sessionNum",
                            "sessionNum", reader),
                    time = time ?: throw Util.missingProperty("time", "timestamp", reader),
                    sendPriority = sendPriority ?: throw Util.missingProperty("sendPriority",
                            "sendPriority", reader),
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    revenue = revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                    orderId = orderId,
                    currency = currency ?: throw Util.missingProperty("currency", "currency",
                            reader),
                    connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                            "connectionType", reader)
            )
        } else {
            // Some defaulted property is missing: use the synthetic defaults constructor
            var localConstructor = constructorRef
            // For example, input without a type key leaves mask0 at -1, so bit 0 is still set and
            // construction goes through the defaults constructor.
            localConstructor =
                    if (localConstructor == null) {
                        // The parameters repeat the primary constructor's, followed by the Int
                        // mask and the DefaultConstructorMarker that Kotlin adds to a constructor
                        // with default arguments. Any change to Revenue's parameters must be made
                        // here too.
                        val constructor =
                                Revenue::class.java.getDeclaredConstructor(
                                        EventType::class.java, String::class.java,
                                        String::class.java, Int::class.javaPrimitiveType,
                                        Time::class.java, SendPriority::class.java,
                                        String::class.java, Double::class.javaPrimitiveType,
                                        String::class.java, RevenueCurrency::class.java,
                                        String::class.java, Int::class.javaPrimitiveType,
                                        Util.DEFAULT_CONSTRUCTOR_MARKER
                                )
                        constructorRef = constructor
                        constructor
                    } else {
                        localConstructor
                    }
            // type is passed as null. Because bit 0 of mask0 is set, the constructor ignores that
            // null and uses EventType.REVENUE instead. The trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                    type,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                    sessionNum ?: throw Util.missingProperty("sessionNum", "sessionNum", reader),
                    time ?: throw Util.missingProperty("time", "timestamp", reader),
                    sendPriority ?: throw Util.missingProperty("sendPriority", "sendPriority", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    revenue ?: throw Util.missingProperty("revenue", "revenue", reader),
                    orderId,
                    currency ?: throw Util.missingProperty("currency", "currency", reader),
                    connectionType ?: throw Util.missingProperty("connectionType",
                            "connectionType", reader),
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value is refused, so callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Revenue?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options. Every key is written each time, including
        // type even when it holds the default, and orderId goes through the nullable adapter.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        // The time property is written under the key timestamp, the same key fromJson reads at
        // index 4, so output reads back unchanged.
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("revenue")
        doubleAdapter.toJson(writer, value.revenue)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("currency")
        revenueCurrencyAdapter.toJson(writer, value.currency)
        writer.name("connectionType")
        stringAdapter.toJson(writer, value.connectionType)
        writer.endObject()
    }
}

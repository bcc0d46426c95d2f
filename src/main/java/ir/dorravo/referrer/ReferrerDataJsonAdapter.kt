/*
 * Converts ReferrerData to and from JSON with Moshi. fromJson reads each field by its position in
 * options and records in a bit mask which of the five properties appeared. It then builds the
 * object with the normal constructor, or, when some keys are missing, with Kotlin's defaults
 * constructor so the missing ones keep their declared defaults. toJson writes all five keys in a
 * fixed order, and the per-type adapters are resolved once when this adapter is built.
 */
package ir.dorravo.referrer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time
import java.lang.reflect.Constructor

public class ReferrerDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReferrerData>() {
    /**
     * The index of each name here is what selectName returns, so this order must match the when
     * branches in fromJson: 0 is availability and 4 is referrer.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("availability", "store", "ibt",
            "referralTime", "referrer")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "availability")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "store")

    private val nullableTimeAdapter: JsonAdapter<Time?> = moshi.adapter(Time::class.java, emptySet(),
            "installBeginTime")

    @Volatile
    private var constructorRef: Constructor<ReferrerData>? = null

    override fun fromJson(reader: JsonReader): ReferrerData {
        // These starting values are placeholders: a property whose key is absent keeps its mask
        // bit set, and the defaults constructor then ignores the placeholder and uses the declared
        // default.
        var availability: Boolean? = false
        var store: String? = null
        var installBeginTime: Time? = null
        var referralTime: Time? = null
        var referrer: String? = null
        // Each set bit marks a property that keeps its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for availability is rejected because the property is a non-null
                    // Boolean.
                    availability = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("availability", "availability", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    store = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    installBeginTime = nullableTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    referralTime = nullableTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    referrer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                else -> {
                    // Unknown keys are skipped, both name and value, so extra fields in the JSON
                    // do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all five low bits of -1 gives -32, meaning every key was present and the plain
        // constructor can be used. Example: with only "store" and "referrer" present, -1 and ~2
        // and ~16 gives -19, so bits 0, 2 and 3 stay set and availability, ibt and referralTime
        // get their defaults.
        if (mask0 == -32) {
            return ReferrerData(
                availability = availability as Boolean,
                store = store,
                installBeginTime = installBeginTime,
                referralTime = referralTime,
                referrer = referrer
            )
        }
        // The trailing Int and marker parameters match the synthetic constructor Kotlin generates
        // for default arguments, and the mask is passed as that Int.
        val localConstructor = this.constructorRef ?: ReferrerData::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType, String::class.java, Time::class.java, Time::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            availability,
            store,
            installBeginTime,
            referralTime,
            referrer,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReferrerData?) {
        // Null values are refused, so callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written under the same JSON names that fromJson reads, so the output can be
        // read back by fromJson.
        writer.name("availability")
        booleanAdapter.toJson(writer, value_.availability)
        writer.name("store")
        nullableStringAdapter.toJson(writer, value_.store)
        writer.name("ibt")
        nullableTimeAdapter.toJson(writer, value_.installBeginTime)
        writer.name("referralTime")
        nullableTimeAdapter.toJson(writer, value_.referralTime)
        writer.name("referrer")
        nullableStringAdapter.toJson(writer, value_.referrer)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ReferrerData").append(')')
    }
}

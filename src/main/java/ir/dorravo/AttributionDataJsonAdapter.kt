/*
 * Reads and writes AttributionData by hand with Moshi. Names are matched against a fixed option
 * list whose positions line up with the constructor arguments. Unknown names are skipped when
 * reading. Writing always emits all four keys, with null for an absent value.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AttributionDataJsonAdapter(moshi: Moshi) : JsonAdapter<AttributionData>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("attributionStatus", "trackerToken", "acquisitionSource", "deeplink")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "attributionStatus")

    override fun fromJson(reader: JsonReader): AttributionData {
        // Slot i holds the field whose name is option i, so the option order must match the
        // constructor order used in the return.
        val values = arrayOfNulls<String>(4)
        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            // -1 means the name is not among the options, so both the name and its value are
            // skipped.
            if (index == -1) {
                reader.skipName()
                reader.skipValue()
            } else {
                // A repeated key overwrites the earlier value, and a JSON null stores null.
                values[index] = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return AttributionData(values[0], values[1], values[2], values[3])
    }

    override fun toJson(writer: JsonWriter, value: AttributionData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("attributionStatus")
        nullableStringAdapter.toJson(writer, value.attributionStatus)
        writer.name("trackerToken")
        nullableStringAdapter.toJson(writer, value.trackerToken)
        writer.name("acquisitionSource")
        nullableStringAdapter.toJson(writer, value.acquisitionSource)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value.deeplink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AttributionData)"
}

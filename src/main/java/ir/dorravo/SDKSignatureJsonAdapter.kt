/*
 * Converts SDKSignature to and from JSON by hand with Moshi's streaming reader and writer. Reading
 * matches each field name against a prebuilt options table and passes the value to an int or long
 * adapter taken from the Moshi instance. The object is built only after the closing brace. Writing
 * emits the five fields in a fixed order.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SDKSignatureJsonAdapter(moshi: Moshi) : JsonAdapter<SDKSignature>() {
    /**
     * The position of each name here is the index selectName returns, and it must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("secretId", "info1", "info2",
            "info3", "info4")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "secretId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "info1")

    override fun fromJson(reader: JsonReader): SDKSignature {
        // These nullable locals record which fields were seen; any that is still null after the
        // loop is reported as missing.
        var secretId: Int? = null
        var info1: Long? = null
        var info2: Long? = null
        var info3: Long? = null
        var info4: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated known name overwrites its variable, so the last value wins; unknown names
            // give -1.
            when (reader.selectName(options)) {
                // An explicit JSON null for a field throws at once instead of counting as absent.
                0 -> secretId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("secretId",
                        "secretId", reader)
                1 -> info1 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info1",
                        "info1", reader)
                2 -> info2 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info2",
                        "info2", reader)
                3 -> info3 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info3",
                        "info3", reader)
                4 -> info4 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info4",
                        "info4", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Extra fields are tolerated, together with any nested values they carry.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SDKSignature(
                secretId = secretId ?: throw Util.missingProperty("secretId", "secretId", reader),
                info1 = info1 ?: throw Util.missingProperty("info1", "info1", reader),
                info2 = info2 ?: throw Util.missingProperty("info2", "info2", reader),
                info3 = info3 ?: throw Util.missingProperty("info3", "info3", reader),
                info4 = info4 ?: throw Util.missingProperty("info4", "info4", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SDKSignature?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("secretId")
        intAdapter.toJson(writer, value.secretId)
        writer.name("info1")
        longAdapter.toJson(writer, value.info1)
        writer.name("info2")
        longAdapter.toJson(writer, value.info2)
        writer.name("info3")
        longAdapter.toJson(writer, value.info3)
        writer.name("info4")
        longAdapter.toJson(writer, value.info4)
        writer.endObject()
    }

    /**
     * The capacity 34 is only a size hint for the builder; the resulting text is
     * GeneratedJsonAdapter(SDKSignature).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SDKSignature").append(')')
    }
}

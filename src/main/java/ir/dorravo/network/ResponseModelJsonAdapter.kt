/*
 * Converts ResponseModel to and from JSON by hand with Moshi's streaming reader and writer.
 * Reading stores each known key in a nullable local and skips unknown keys. The model is built
 * only after the object closes, so every field must be present and non-null. Writing emits the
 * four keys in a fixed order through the same delegate adapters.
 */
package ir.dorravo.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time

internal class ResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseModel>() {

    /**
     * The index order here is the contract for the when branches in fromJson: status is 0,
     * description 1, userId 2 and timestamp 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("status", "description", "userId", "timestamp")

    /**
     * One String adapter serves status, description and userId; the name argument labels lookup
     * errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "status"
    )

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(
        Time::class.java, emptySet(), "timestamp"
    )

    override fun fromJson(reader: JsonReader): ResponseModel {
        reader.beginObject()

        var status: String? = null
        var description: String? = null
        var userId: String? = null
        var timestamp: Time? = null

        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and a JSON null for any known key
            // throws at once instead of being kept.
            when (reader.selectName(options)) {
                0 -> {
                    status =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "status", "status", reader)
                }
                1 -> {
                    description =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "description", "description", reader)
                }
                2 -> {
                    userId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }
                3 -> {
                    timestamp =
                        timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                }
                // Unknown property: skip its name and value
                -1 -> {
                    // selectName leaves an unmatched name unread, so it must be skipped before its
                    // value can be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        val desc = description
        val time = timestamp

        // Missing keys are detected only here, after endObject, so a response without timestamp
        // fails with a missing-property error naming it.
        return ResponseModel(
            status ?: throw Util.missingProperty("status", "status", reader),
            desc ?: throw Util.missingProperty("description", "description", reader),
            userId ?: throw Util.missingProperty("userId", "userId", reader),
            time ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    /**
     * A null model is rejected rather than written as JSON null; callers that need null output
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ResponseModel?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! " +
                "Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()

        writer.name("status")
        stringAdapter.toJson(writer, value.status)

        writer.name("description")
        stringAdapter.toJson(writer, value.description)

        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)

        writer.name("timestamp")
        timeAdapter.toJson(writer, value.timestamp)

        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(35).append("GeneratedJsonAdapter(").append("ResponseModel")
            .append(')').toString()
    }
}

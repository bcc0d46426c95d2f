/*
 * Reads and writes SessionActivity as a JSON object with the fields name, startTime, resumeTime
 * and duration, and hands each value to an adapter from the given Moshi. Reading accepts the keys
 * in any order and ignores unknown ones, but every field is required and none may be null. Writing
 * always emits all four fields in a fixed order.
 */
package ir.dorravo.session

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ir.dorravo.internal.utils.common.Time

internal class SessionActivityJsonAdapter(moshi: Moshi) : JsonAdapter<SessionActivity>() {
    /**
     * selectName returns the index of the next key in this list, or -1 for a name that is not in
     * it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "startTime", "resumeTime", "duration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * One Time adapter serves both startTime and resumeTime, and Time's JSON form is a number of
     * milliseconds.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "startTime")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")

    override fun fromJson(reader: JsonReader): SessionActivity {
        var name: String? = null
        var startTime: Time? = null
        var resumeTime: Time? = null
        var duration: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key seen twice overwrites the earlier value. An explicit null throws
                // JsonDataException at once.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> startTime = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                2 -> resumeTime = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("resumeTime", "resumeTime", reader)
                3 -> duration = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("duration", "duration", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws here, after the whole object has been read. For
        // example, {"name":"Home","startTime":5,"resumeTime":9,"duration":4,"x":1} skips x and
        // builds the activity, while the same object without duration throws.
        return SessionActivity(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
            resumeTime = resumeTime ?: throw Util.missingProperty("resumeTime", "resumeTime", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SessionActivity?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("startTime")
        timeAdapter.toJson(writer, value.startTime)
        writer.name("resumeTime")
        timeAdapter.toJson(writer, value.resumeTime)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SessionActivity)"
}

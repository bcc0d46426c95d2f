/*
 * Reads and writes ExceptionModel as a JSON object for Moshi. fromJson records which of the four
 * keys appear in a bit mask and skips unknown ones. The nested stack trace is delegated to Moshi's
 * StackTraceModel adapter. The mask picks the primary constructor when all four keys are present,
 * and otherwise a reflective defaults constructor cached in constructorRef. toJson writes the four
 * keys in options order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExceptionModelJsonAdapter(moshi: Moshi) : JsonAdapter<ExceptionModel>() {
    /**
     * Each name's index is the selectName result and the bit cleared for that property, so this
     * order must match the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "value", "module",
        "stacktrace")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Nested stacktrace objects are decoded and encoded by whatever adapter Moshi supplies for
     * StackTraceModel.
     */
    private val nullableStackTraceModelAdapter: JsonAdapter<StackTraceModel?> =
            moshi.adapter(StackTraceModel::class.java, emptySet(), "stacktrace")

    @Volatile
    private var constructorRef: Constructor<ExceptionModel>? = null

    /**
     * The capacity is 21 for "GeneratedJsonAdapter(", 14 for "ExceptionModel" and 1 for ")",
     * giving 36.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ExceptionModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ExceptionModel {
        reader.beginObject()
        var type: String? = null
        var value: String? = null
        var module: String? = null
        // This local is spelled stackTrace, while the property is stacktrace; the constructor call
        // below maps one to the other.
        var stackTrace: StackTraceModel? = null
        // each bit still set marks a property that was absent and takes its default value
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    module = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    stackTrace = nullableStackTraceModelAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit null, so null is kept rather than
                    // replaced by the default.
                    mask0 = mask0 and (1 shl 3).inv()
                }
                -1 -> {
                    // An unknown key's name and value are both consumed so the loop stays aligned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // all 4 properties were present
        if (mask0 == -16) {
            // -16 is -1 with bits 0 to 3 cleared, so all four values came from the JSON and no
            // reflection is needed.
            return ExceptionModel(
                    type = type,
                    value = value,
                    module = module,
                    stacktrace = stackTrace
            )
        } else {
            // use the synthetic defaults constructor so absent properties get their default values
            val localConstructor: Constructor<ExceptionModel> = this.constructorRef
                    ?: ExceptionModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, StackTraceModel::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // If only "type" arrived, mask0 is -2: bit 0 is cleared and bits 1 to 3 stay set, so
            // value, module and stacktrace take their defaults. The trailing null fills the marker
            // slot.
            return localConstructor.newInstance(
                    type,
                    value,
                    module,
                    stackTrace,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ExceptionModel?) {
        if (value == null) {
            // A null ExceptionModel is rejected; nullSafe would write a JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("module")
        nullableStringAdapter.toJson(writer, value.module)
        writer.name("stacktrace")
        nullableStackTraceModelAdapter.toJson(writer, value.stacktrace)
        writer.endObject()
    }
}

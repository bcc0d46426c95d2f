/*
 * Reads and writes FrameModel as a JSON object keyed filename, module, in_app, function and
 * lineno, sharing one String adapter across the three text fields. fromJson marks each key it sees
 * by clearing one mask bit. Only when all five keys were seen does it call the constructor
 * directly; otherwise it passes the mask to the default-argument constructor, so absent properties
 * get their declared defaults. Unknown keys are skipped, and a repeated key keeps its last value.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FrameModelJsonAdapter(moshi: Moshi) : JsonAdapter<FrameModel>() {
    /**
     * Positions 0 to 4 are both the selectName indexes and the mask bit numbers used below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filename", "module", "in_app", "function", "lineno")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "filename")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "inApp")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "lineNumber")

    @Volatile
    private var constructorRef: Constructor<FrameModel>? = null

    override fun fromJson(reader: JsonReader): FrameModel {
        var filename: String? = null
        var module: String? = null
        // These start non-null and only receive non-null reads, so the casts in the direct
        // constructor call never meet null.
        var inApp: Boolean? = false
        var function: String? = null
        var lineNumber: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    filename = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    module = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    // A JSON null for in_app ends parsing with a data error that names the
                    // property and the key, instead of falling back to false.
                    inApp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inApp", "in_app", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    function = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    lineNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineNumber", "lineno", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"filename":"a.kt","lineno":7} clears bits 0 and 4, giving 0xffffffee. That is
        // not 0xffffffe0, so the reflective constructor runs and module, inApp and function get
        // null, false and null.
        return if (mask0 == 0xffffffe0.toInt()) {
            FrameModel(filename, module, inApp as Boolean, function, lineNumber as Int)
        } else {
            // The two Int parameters are lineNumber and then the mask, followed by the marker
            // type.
            val localConstructor = constructorRef ?: FrameModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(filename, module, inApp, function, lineNumber, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FrameModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        writer.name("module")
        stringAdapter.toJson(writer, value_.module)
        writer.name("in_app")
        booleanAdapter.toJson(writer, value_.inApp)
        writer.name("function")
        stringAdapter.toJson(writer, value_.function)
        writer.name("lineno")
        intAdapter.toJson(writer, value_.lineNumber)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(32) {
            append("GeneratedJsonAdapter(").append("FrameModel").append(')')
        }
}

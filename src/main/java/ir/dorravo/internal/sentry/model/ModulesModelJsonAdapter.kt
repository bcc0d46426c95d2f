/*
 * Maps ModulesModel to a one-key JSON object and back, using a nullable String adapter from the
 * given Moshi. When the key is read, the constructor is called directly. When it is absent, the
 * default-argument constructor is looked up by reflection, cached, and given the mask so that
 * metrixVersion takes its default. Any other keys are skipped.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModulesModelJsonAdapter(moshi: Moshi) : JsonAdapter<ModulesModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Metrix")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "metrixVersion")

    @Volatile
    private var constructorRef: Constructor<ModulesModel>? = null

    override fun fromJson(reader: JsonReader): ModulesModel {
        var metrixVersion: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    metrixVersion = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // With a single property, the finished mask is 0xfffffffe if the key appeared and -1 if it
        // did not, so an empty {} takes the reflective path.
        return if (mask0 == 0xfffffffe.toInt()) {
            ModulesModel(metrixVersion)
        } else {
            val localConstructor = constructorRef ?: ModulesModel::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(metrixVersion, mask0, null)
        }
    }

    /**
     * A null value_ is rejected. A null metrixVersion is written as JSON null only when the writer
     * serializes nulls; otherwise its name is dropped.
     */
    override fun toJson(writer: JsonWriter, value_: ModulesModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Metrix")
        stringAdapter.toJson(writer, value_.metrixVersion)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(34) {
            append("GeneratedJsonAdapter(").append("ModulesModel").append(')')
        }
}

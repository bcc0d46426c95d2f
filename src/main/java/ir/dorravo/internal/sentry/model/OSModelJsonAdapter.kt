/*
 * Converts OSModel to and from a JSON object whose keys match the property names. It uses separate
 * adapters for the strings, the non-null sdkVersion and the nullable rooted flag. Each key read
 * clears its own bit in a mask. A full set of four keys goes straight to the constructor, while
 * any gap goes through the cached reflective default-argument constructor, so missing properties
 * keep their Kotlin defaults. Writing emits the four properties in declaration order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OSModelJsonAdapter(moshi: Moshi) : JsonAdapter<OSModel>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "version", "sdkVersion", "rooted")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "sdkVersion")

    /**
     * This uses the object type rather than the primitive so that a null rooted can be read and
     * written.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "rooted")

    @Volatile
    private var constructorRef: Constructor<OSModel>? = null

    override fun fromJson(reader: JsonReader): OSModel {
        var name: String? = null
        var version: String? = null
        // This starts at 0 and is only replaced by non-null reads, so the cast in the direct
        // constructor call never meets null.
        var sdkVersion: Int? = 0
        var rooted: Boolean? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    name = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    version = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    // sdkVersion is non-null in the model, so a JSON null ends parsing with a data
                    // error instead of using 0; rooted, by contrast, accepts null.
                    sdkVersion = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sdkVersion", "sdkVersion", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    rooted = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"x","sdkVersion":30} clears bits 0 and 2, giving 0xfffffffa rather than
        // 0xfffffff0. Version and rooted therefore come from their defaults through the reflective
        // constructor.
        return if (mask0 == 0xfffffff0.toInt()) {
            OSModel(name, version, sdkVersion as Int, rooted)
        } else {
            val localConstructor = constructorRef ?: OSModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(name, version, sdkVersion, rooted, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OSModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("sdkVersion")
        intAdapter.toJson(writer, value_.sdkVersion)
        writer.name("rooted")
        booleanAdapter.toJson(writer, value_.rooted)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(29) {
            append("GeneratedJsonAdapter(").append("OSModel").append(')')
        }
}

/*
 * Converts ExtrasModel to and from a JSON object with two space-containing keys, using nullable
 * Int and Boolean adapters from the supplied Moshi. While reading, a bit mask records which keys
 * appeared. If both appeared, the public constructor is called. Otherwise a default-argument
 * constructor, found by reflection, receives the mask so that missing properties take their Kotlin
 * defaults. Writing hands both properties to the writer in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExtrasModelJsonAdapter(moshi: Moshi) : JsonAdapter<ExtrasModel>() {
    /**
     * The order here fixes what selectName returns: 0 for the events key and 1 for the second key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("events count", "uses Proguard")

    private val eventsCountAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "eventsCount")

    private val usesProguardAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "usesProguard")

    @Volatile
    private var constructorRef: Constructor<ExtrasModel>? = null

    override fun fromJson(reader: JsonReader): ExtrasModel {
        var eventsCount: Int? = null
        var usesProguard: Boolean? = null
        // Bit 0 stays set while the events key is unseen, and bit 1 while the second key is; every
        // higher bit stays set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    eventsCount = eventsCountAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    usesProguard = usesProguardAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Reading both keys leaves 0xfffffffc. Reading only the events key leaves 0xfffffffd,
        // which takes the reflective path. A JSON null counts as present, so it passes null rather
        // than the default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ExtrasModel(eventsCount, usesProguard)
        } else {
            val localConstructor = constructorRef ?: ExtrasModel::class.java.getDeclaredConstructor(
                Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(eventsCount, usesProguard, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ExtrasModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events count")
        eventsCountAdapter.toJson(writer, value_.eventsCount)
        writer.name("uses Proguard")
        usesProguardAdapter.toJson(writer, value_.usesProguard)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("ExtrasModel").append(')')
        }
}

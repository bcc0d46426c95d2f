/*
 * Reads and writes DeviceModel as a JSON object for Moshi. fromJson walks the object once. It
 * matches each key to an index in options, decodes the value with one of five delegate adapters
 * and clears that property's bit in a mask, skipping unknown keys. The final mask chooses between
 * the primary constructor and a reflective defaults constructor cached in constructorRef. toJson
 * writes the same thirteen keys in the same order as options.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the delegate adapters are built; the adapter does not keep
 * it.
 */
internal class DeviceModelJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceModel>() {
    /**
     * The position of each name here is both the value selectName returns and the bit cleared in
     * fromJson's mask, for example "simulator" is 9. This order must match the when branches.
     * Matching is exact, so "architecture" in lower case would be skipped as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("model", "family",
        "Architecture", "manufacturer", "orientation", "brand", "memory_size", "free_memory",
        "low_memory", "simulator", "screen_density", "screen_dpi",
        "screen_resolution")

    /**
     * One nullable String adapter is shared by all eight string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "model")

    /**
     * javaObjectType asks for boxed Long, so a JSON null decodes to null; memorySize and
     * freeMemory share this adapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "memorySize")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "lowMemory")

    /**
     * This is used only for simulator, the one non-null property; a null result is turned into an
     * error where it is read.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "simulator")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "screenDensity")

    @Volatile
    private var constructorRef: Constructor<DeviceModel>? = null

    /**
     * The capacity is the exact length: "GeneratedJsonAdapter(" is 21 characters, "DeviceModel" is
     * 11 and ")" is 1, giving 33.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DeviceModel").append(')')
    }

    /**
     * The reader must sit at the start of an object, because beginObject fails on anything else.
     */
    override fun fromJson(reader: JsonReader): DeviceModel {
        // When simulator is absent, this placeholder false is still passed, but bit 9 stays set,
        // so the defaults constructor uses the declared default instead.
        var simulator: Boolean = false
        reader.beginObject()
        // each bit still set marks a property that was absent and takes its default value
        var mask0 = -1
        var model: String? = null
        var modelFamily: String? = null
        var architecture: String? = null
        var manufacturer: String? = null
        var orientation: String? = null
        var brand: String? = null
        var memorySize: Long? = null
        var freeMemory: Long? = null
        var lowMemory: Boolean? = null
        var screenDensity: Int? = null
        var screenDpi: String? = null
        var screenResolution: String? = null

        while (reader.hasNext()) {
            // selectName gives the index of a known key, or -1 for a name not in options.
            when (reader.selectName(options)) {
                0 -> {
                    model = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // overrides the default instead of falling back to it. A repeated key simply
                    // overwrites the earlier value.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    modelFamily = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    architecture = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    manufacturer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    orientation = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    memorySize = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    freeMemory = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    lowMemory = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    // A JSON null here is an error, because simulator cannot hold null. The
                    // exception names the property and the reader's path.
                    simulator = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("simulator",
                        "simulator", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    screenDensity = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    screenDpi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    screenResolution = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                -1 -> {
                    // Both the name and its value must be consumed, or the next hasNext and
                    // selectName would read the stray value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace and leaves the reader after this object for the caller.
        reader.endObject()

        // all 13 properties were present
        if (mask0 == -8192) {
            // -8192 is -1 with bits 0 to 12 cleared (-1 - 8191). Every value then came from the
            // JSON, so the plain constructor is used and no reflection is needed.
            return DeviceModel(
                    model = model,
                    modelFamily = modelFamily,
                    architecture = architecture,
                    manufacturer = manufacturer,
                    orientation = orientation,
                    brand = brand,
                    memorySize = memorySize,
                    freeMemory = freeMemory,
                    lowMemory = lowMemory,
                    simulator = simulator,
                    screenDensity = screenDensity,
                    screenDpi = screenDpi,
                    screenResolution = screenResolution
            )
        } else {
            // use the synthetic defaults constructor so absent properties get their default values
            val localConstructor: Constructor<DeviceModel> = this.constructorRef
                    ?: DeviceModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        Long::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // mask0 tells the synthetic constructor which arguments to replace with defaults, and
            // the trailing null fills the marker slot. For example, if only model and simulator
            // were sent, then -1 & ~1 & ~512 = -514, so the other eleven properties take their
            // defaults.
            return localConstructor.newInstance(
                    model,
                    modelFamily,
                    architecture,
                    manufacturer,
                    orientation,
                    brand,
                    memorySize,
                    freeMemory,
                    lowMemory,
                    simulator,
                    screenDensity,
                    screenDpi,
                    screenResolution,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DeviceModel?) {
        if (value == null) {
            // A null DeviceModel is rejected; wrapping the adapter with nullSafe makes it write a
            // JSON null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written with the same spelling as options, so the output reads back through
        // fromJson.
        writer.name("model")
        nullableStringAdapter.toJson(writer, value.model)
        writer.name("family")
        nullableStringAdapter.toJson(writer, value.modelFamily)
        writer.name("Architecture")
        nullableStringAdapter.toJson(writer, value.architecture)
        writer.name("manufacturer")
        nullableStringAdapter.toJson(writer, value.manufacturer)
        writer.name("orientation")
        nullableStringAdapter.toJson(writer, value.orientation)
        writer.name("brand")
        nullableStringAdapter.toJson(writer, value.brand)
        writer.name("memory_size")
        nullableLongAdapter.toJson(writer, value.memorySize)
        writer.name("free_memory")
        nullableLongAdapter.toJson(writer, value.freeMemory)
        writer.name("low_memory")
        nullableBooleanAdapter.toJson(writer, value.lowMemory)
        writer.name("simulator")
        booleanAdapter.toJson(writer, value.simulator)
        writer.name("screen_density")
        nullableIntAdapter.toJson(writer, value.screenDensity)
        writer.name("screen_dpi")
        nullableStringAdapter.toJson(writer, value.screenDpi)
        writer.name("screen_resolution")
        nullableStringAdapter.toJson(writer, value.screenResolution)
        writer.endObject()
    }
}

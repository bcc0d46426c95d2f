/*
 * Converts ContextModel to and from JSON with Moshi, handing each of the five nested objects under
 * metrix, app, os, device and user to the adapter Moshi supplies for that model type. fromJson
 * reads keys in any order into locals and clears one mask bit per recognized key. It then builds
 * the result directly when all five keys were seen, or through the cached default-argument
 * constructor when some were missing. toJson writes the five keys in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ContextModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContextModel>() {
    /**
     * The index order here must match the when cases 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("metrix", "app", "os", "device", "user")

    /**
     * Each nested adapter is resolved once, when this adapter is created, and reused for every
     * read and write.
     */
    private val nullableSdkModelAdapter: JsonAdapter<SdkModel?> = moshi.adapter(SdkModel::class.java, emptySet(),
        "metrix")

    private val nullableAppModelAdapter: JsonAdapter<AppModel?> = moshi.adapter(AppModel::class.java, emptySet(),
        "app")

    private val nullableOSModelAdapter: JsonAdapter<OSModel?> = moshi.adapter(OSModel::class.java, emptySet(),
        "os")

    private val nullableDeviceModelAdapter: JsonAdapter<DeviceModel?> = moshi.adapter(DeviceModel::class.java, emptySet(),
        "device")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> = moshi.adapter(UserModel::class.java, emptySet(),
        "user")

    @Volatile
    private var constructorRef: Constructor<ContextModel>? = null

    override fun fromJson(reader: JsonReader): ContextModel {
        var metrix: SdkModel? = null
        var app: AppModel? = null
        var os: OSModel? = null
        var device: DeviceModel? = null
        var user: UserModel? = null
        // All bits start set, and reading key i clears bit i; the clearing runs even when the
        // decoded value is null, so an explicit null counts as present.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognized keys are skipped along with their entire value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    metrix = nullableSdkModelAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    app = nullableAppModelAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    os = nullableOSModelAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    device = nullableDeviceModelAdapter.fromJson(reader)

                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    user = nullableUserModelAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }

            }
        }
        reader.endObject()
        // 0xffffffe0 has exactly the low five bits cleared, meaning all five keys were present; a
        // repeated key clears the same bit again and does not change this.
        if (mask == 0xffffffe0.toInt()) {
            return ContextModel(
                metrix,
                app,
                os,
                device,
                user
            )
        }
        // When keys are missing, for example when only app and user are given, mask is 0xffffffed
        // and the reflective constructor applies the defaults for metrix, os and device; the
        // constructor lookup is cached in constructorRef.
        val constructorRef = this.constructorRef ?:
            ContextModel::class.java.getDeclaredConstructor(SdkModel::class.java, AppModel::class.java,
                OSModel::class.java, DeviceModel::class.java, UserModel::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return constructorRef.newInstance(metrix, app, os, device, user, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: ContextModel?) {
        // Throws for a null value rather than writing JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("metrix")
        nullableSdkModelAdapter.toJson(writer, value_.metrix)
        writer.name("app")
        nullableAppModelAdapter.toJson(writer, value_.app)
        writer.name("os")
        nullableOSModelAdapter.toJson(writer, value_.os)
        writer.name("device")
        nullableDeviceModelAdapter.toJson(writer, value_.device)
        writer.name("user")
        nullableUserModelAdapter.toJson(writer, value_.user)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 34 matches the length of GeneratedJsonAdapter(ContextModel).
        return StringBuilder(34)
            .append("GeneratedJsonAdapter(").append("ContextModel").append(')')
            .toString()
    }
}

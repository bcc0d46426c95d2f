/*
 * Converts AppModel to and from JSON with Moshi, mapping the keys name, appVersionName,
 * appVersionCode, appId, packageName, targetSdkVersion and minSdkVersion onto its seven
 * properties. Reading walks the object once, stores each recognized value in a local, and clears
 * that key's bit in a mask. The mask then decides between the plain constructor and Kotlin's
 * default-argument constructor, which is found by reflection and cached. Writing emits all seven
 * keys in a fixed order through the same three value adapters.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppModel>() {
    /**
     * The position of each key here is the index selectName returns, so this order must stay in
     * step with cases 0 to 6 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "appVersionName",
        "appVersionCode", "appId", "packageName", "targetSdkVersion", "minSdkVersion")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "appName")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
        "appVersionCode")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "targetSdkVersion")

    /**
     * Filled in lazily by fromJson; a concurrent reader may look it up twice, but both lookups
     * find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AppModel>? = null

    override fun fromJson(reader: JsonReader): AppModel {
        var appName: String? = null
        var appVersion: String? = null
        var appVersionCode: Long? = null
        var appId: String? = null
        var appPackageName: String? = null
        var targetSdkVersion: Int? = null
        var minSdkVersion: Int? = null
        // Starts with every bit set, and reading key i clears bit i; a bit still set later tells
        // the default-argument constructor to use that parameter's default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not in options are dropped together with their whole value, so extra
                    // keys do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appName = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    appVersion = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    appVersionCode = longAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    appId = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    appPackageName = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    targetSdkVersion = intAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    minSdkVersion = intAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only when all seven low bits are cleared, meaning every key appeared, so no
        // defaults are needed and the ordinary constructor is used.
        if (mask == 0xffffff80.toInt()) {
            return AppModel(
                appName,
                appVersion,
                appVersionCode,
                appId,
                appPackageName,
                targetSdkVersion,
                minSdkVersion
            )
        }
        // Otherwise the default-argument constructor takes the seven values, the mask and a
        // marker; for example, a payload with only name and appId leaves mask 0xfffffff6, so the
        // other five properties take their defaults.
        val constructorRef = this.constructorRef ?:
            AppModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Long::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return constructorRef.newInstance(appName, appVersion, appVersionCode, appId, appPackageName,
            targetSdkVersion, minSdkVersion, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AppModel?) {
        // A null value is rejected instead of being written as JSON null; callers that need null
        // output must use the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.appName)
        writer.name("appVersionName")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("appVersionCode")
        longAdapter.toJson(writer, value_.appVersionCode)
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.appPackageName)
        writer.name("targetSdkVersion")
        intAdapter.toJson(writer, value_.targetSdkVersion)
        writer.name("minSdkVersion")
        intAdapter.toJson(writer, value_.minSdkVersion)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 30 is exactly the length of GeneratedJsonAdapter(AppModel).
        return StringBuilder(30)
            .append("GeneratedJsonAdapter(").append("AppModel").append(')')
            .toString()
    }
}

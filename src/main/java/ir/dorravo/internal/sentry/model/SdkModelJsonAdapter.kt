/*
 * Reads and writes SdkModel as a JSON object with the keys versionName, versionCode and engine.
 * fromJson matches each key to a field by its index in a fixed options table and skips unknown
 * keys; toJson always writes all three keys in that order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SdkModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SdkModel>() {
  /**
   * selectName returns a position in this list, so its order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionName", "versionCode",
      "engine")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "versionName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "versionCode")

  override fun fromJson(reader: JsonReader): SdkModel {
    var versionName: String? = null
    var versionCode: Int? = null
    var engineName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> versionName = stringAdapter.fromJson(reader)
        // An explicit JSON null for versionCode raises an error instead of falling back to 0.
        1 -> versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode",
            "versionCode", reader)
        2 -> engineName = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only an absent versionCode becomes 0, matching the data class default; e.g.
    // {"versionName":"1.2"} yields versionCode 0.
    return SdkModel(
        versionName = versionName,
        versionCode = versionCode ?: 0,
        engineName = engineName
    )
  }

  override fun toJson(writer: JsonWriter, value: SdkModel?) {
    // Null is rejected here instead of being written as a JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("versionName")
    stringAdapter.toJson(writer, value.versionName)
    writer.name("versionCode")
    intAdapter.toJson(writer, value.versionCode)
    writer.name("engine")
    stringAdapter.toJson(writer, value.engineName)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("SdkModel").append(')')
  }
}

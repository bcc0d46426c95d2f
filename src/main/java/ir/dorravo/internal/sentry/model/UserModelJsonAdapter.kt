/*
 * Converts a UserModel to and from a three-key JSON object with Moshi. It works like the tags
 * adapter. fromJson clears one mask bit per key it reads. If all three keys were read, it uses the
 * plain constructor. Otherwise it uses the cached default-argument constructor.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserModel>() {
  /**
   * Index order here drives the when branches below; "AdvertisementId" fills adId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "AdvertisementId",
      "AndroidId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Looked up on first use and reused after that; a concurrent first use just repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserModel>? = null

  override fun fromJson(reader: JsonReader): UserModel {
    var id: String? = null
    var advertisementId: String? = null
    var androidId: String? = null
    // All bits set: each key read clears the bit at its options index, even if the value is null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values are skipped.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          advertisementId = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          androidId = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
      }
    }
    reader.endObject()
    // All three fields were present: no defaults needed
    return if (mask == 7.inv()) {
      // 7 covers bits 0 to 2, one per field.
      UserModel(id, advertisementId, androidId)
    } else {
      // Example: only "id" arrives, so mask = -1 with bit 0 cleared = -2. Bits 1 and 2 stay set,
      // so adId and androidId take their null defaults.
      val localConstructor: Constructor<UserModel>? = constructorRef
      if (localConstructor == null) {
        // Three String parameters, then the int mask and the default-constructor marker class.
        val constructorParams = arrayOf<Class<*>?>(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        UserModel::class.java.getDeclaredConstructor(*constructorParams)
            .also { constructorRef = it }
      } else {
        localConstructor
      }.newInstance(id, advertisementId, androidId, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserModel?) {
    // Null models must be wrapped with nullSafe() rather than passed here.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all three keys in a fixed order; serializeNulls on the writer decides whether null
    // ones are kept.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("AdvertisementId")
    nullableStringAdapter.toJson(writer, value_.adId)
    writer.name("AndroidId")
    nullableStringAdapter.toJson(writer, value_.androidId)
    writer.endObject()
  }

  /**
   * The 31-character capacity covers the fixed label.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("UserModel").append(')')
  }
}

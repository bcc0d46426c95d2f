/*
 * Turns a JSON object into a TagsModel and back with Moshi, mapping each JSON key to one
 * constructor argument. fromJson reads the keys in any order. It also tracks which keys appeared
 * in a bitmask. If all eleven appeared, it calls the normal constructor. Otherwise it passes the
 * mask to the Kotlin default-argument constructor, found once through reflection and then cached
 * in constructorRef. toJson writes the same eleven keys in a fixed order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TagsModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TagsModel>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so the when
   * branches depend on this order; "app" and "os.rooted" fill packageName and rooted.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("brand", "app", "engine",
      "targetSDKVersion", "minSDKVersion", "environment", "level", "os", "os.rooted",
      "sessionNumber", "attributed")

  /**
   * One adapter per value type is shared by every field of that type; the name argument is only
   * the field name Moshi reports in its errors.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "brand")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "targetSDKVersion")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "rooted")

  /**
   * Filled on the first partial object. Volatile so other threads see it; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TagsModel>? = null

  override fun fromJson(reader: JsonReader): TagsModel {
    var brand: String? = null
    var packageName: String? = null
    var engineName: String? = null
    var targetSDKVersion: Int? = null
    var minSDDVersion: Int? = null
    var environment: String? = null
    var level: String? = null
    var os: String? = null
    var rooted: Boolean? = null
    var sessionNumber: Int? = null
    var attributed: Boolean? = null
    // Starts with all bits set; bit i is cleared when the key at options index i is read.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys not in options, and their values, are skipped, so extra JSON keys are ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          brand = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // present and is passed through as null.
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          packageName = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          engineName = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          targetSDKVersion = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          minSDDVersion = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          environment = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          level = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          os = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          rooted = nullableBooleanAdapter.fromJson(reader)
          mask = mask and (1 shl 8).inv()
        }
        9 -> {
          sessionNumber = nullableIntAdapter.fromJson(reader)
          mask = mask and (1 shl 9).inv()
        }
        10 -> {
          attributed = nullableBooleanAdapter.fromJson(reader)
          mask = mask and (1 shl 10).inv()
        }
      }
    }
    reader.endObject()
    // All eleven fields were present: no defaults needed
    return if (mask == 2047.inv()) {
      // 2047 covers bits 0 to 10; mask equals its inverse only when every one of the eleven keys
      // was read.
      TagsModel(brand, packageName, engineName, targetSDKVersion, minSDDVersion, environment, level,
          os, rooted, sessionNumber, attributed)
    } else {
      // Example: only "brand" and "os" arrive, so bits 0 and 7 are cleared. The other set bits
      // tell the default constructor to use the declared defaults for those parameters, all null
      // here.
      val localConstructor: Constructor<TagsModel>? = constructorRef
      if (localConstructor == null) {
        // The eleven field types in declaration order, then the int mask and the marker class that
        // the default-argument constructor requires.
        val constructorParams = arrayOf<Class<*>?>(String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        TagsModel::class.java.getDeclaredConstructor(*constructorParams)
            .also { constructorRef = it }
      } else {
        localConstructor
      }.newInstance(brand, packageName, engineName, targetSDKVersion, minSDDVersion, environment,
          level, os, rooted, sessionNumber, attributed, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: TagsModel?) {
    // A null model is rejected here, not written as JSON null; that needs nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null. The writer's serializeNulls setting
    // decides whether such null entries appear in the output.
    writer.beginObject()
    writer.name("brand")
    nullableStringAdapter.toJson(writer, value_.brand)
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.packageName)
    writer.name("engine")
    nullableStringAdapter.toJson(writer, value_.engineName)
    writer.name("targetSDKVersion")
    nullableIntAdapter.toJson(writer, value_.targetSDKVersion)
    writer.name("minSDKVersion")
    nullableIntAdapter.toJson(writer, value_.minSDKVersion)
    writer.name("environment")
    nullableStringAdapter.toJson(writer, value_.environment)
    writer.name("level")
    nullableStringAdapter.toJson(writer, value_.level)
    writer.name("os")
    nullableStringAdapter.toJson(writer, value_.os)
    writer.name("os.rooted")
    nullableBooleanAdapter.toJson(writer, value_.rooted)
    writer.name("sessionNumber")
    nullableIntAdapter.toJson(writer, value_.sessionNumber)
    writer.name("attributed")
    nullableBooleanAdapter.toJson(writer, value_.attributed)
    writer.endObject()
  }

  /**
   * Capacity 31 fits the fixed label built below.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("TagsModel").append(')')
  }
}

/*
 * Converts SentryCrashModel to and from a JSON object. Nested values go to adapters that are taken
 * from the Moshi instance once, at construction, one per field type. message and release share one
 * string adapter. fromJson accepts keys in any order, skips unknown keys, and keeps the last value
 * when a key repeats. toJson writes all seven keys in declaration order.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class SentryCrashModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SentryCrashModel>() {
  /**
   * selectName returns indices 0 to 6 in this list's order, and they must stay aligned with the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "release",
      "modules", "contexts", "tags", "extra", "sentry.interfaces.Exception")

  /**
   * One string adapter serves both message and release.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "message")

  private val modulesAdapter: JsonAdapter<ModulesModel?> = moshi.adapter<ModulesModel?>(ModulesModel::class.java,
      emptySet(), "modules")

  private val contextsAdapter: JsonAdapter<ContextModel?> = moshi.adapter<ContextModel?>(ContextModel::class.java,
      emptySet(), "contexts")

  private val tagsAdapter: JsonAdapter<TagsModel?> = moshi.adapter<TagsModel?>(TagsModel::class.java,
      emptySet(), "tags")

  private val extraAdapter: JsonAdapter<ExtrasModel?> = moshi.adapter<ExtrasModel?>(ExtrasModel::class.java,
      emptySet(), "extra")

  /**
   * Builds the List<ExceptionModel> type at runtime, because the erased List class alone would not
   * tell Moshi the element type.
   */
  private val listOfExceptionModelAdapter: JsonAdapter<List<ExceptionModel>?> =
      moshi.adapter<List<ExceptionModel>?>(Types.newParameterizedType(List::class.java,
      ExceptionModel::class.java), emptySet(), "exception")

  /**
   * A key absent from the input leaves its local at null, so every missing field comes back null;
   * e.g. {"message":"x"} yields a model with only message set.
   */
  override fun fromJson(reader: JsonReader): SentryCrashModel {
    var message: String? = null
    var release: String? = null
    var modules: ModulesModel? = null
    var contexts: ContextModel? = null
    var tags: TagsModel? = null
    var extra: ExtrasModel? = null
    var exception: List<ExceptionModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader)
        1 -> release = stringAdapter.fromJson(reader)
        2 -> modules = modulesAdapter.fromJson(reader)
        3 -> contexts = contextsAdapter.fromJson(reader)
        4 -> tags = tagsAdapter.fromJson(reader)
        5 -> extra = extraAdapter.fromJson(reader)
        6 -> exception = listOfExceptionModelAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SentryCrashModel(
        message = message,
        release = release,
        modules = modules,
        contexts = contexts,
        tags = tags,
        extra = extra,
        exception = exception
    )
  }

  override fun toJson(writer: JsonWriter, value: SentryCrashModel?) {
    // Null is rejected rather than written, so nullable values need a nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("release")
    stringAdapter.toJson(writer, value.release)
    writer.name("modules")
    modulesAdapter.toJson(writer, value.modules)
    writer.name("contexts")
    contextsAdapter.toJson(writer, value.contexts)
    writer.name("tags")
    tagsAdapter.toJson(writer, value.tags)
    writer.name("extra")
    extraAdapter.toJson(writer, value.extra)
    // The key differs from the property name exception and matches the options table used when
    // reading.
    writer.name("sentry.interfaces.Exception")
    listOfExceptionModelAdapter.toJson(writer, value.exception)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SentryCrashModel").append(')')
  }
}

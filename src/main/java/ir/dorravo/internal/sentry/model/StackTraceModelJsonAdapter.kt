/*
 * Converts StackTraceModel to and from a JSON object with the single key frames, and delegates the
 * list to a Moshi adapter built for List<FrameModel>. Reading skips any other key and leaves
 * frames null when the key is absent. Writing always emits the frames key.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class StackTraceModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StackTraceModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("frames")

  /**
   * The parameterized type carries the FrameModel element type, which a plain List class would
   * lose to erasure.
   */
  private val listOfFrameModelAdapter: JsonAdapter<List<FrameModel>?> =
      moshi.adapter<List<FrameModel>?>(Types.newParameterizedType(List::class.java,
      FrameModel::class.java), emptySet(), "frames")

  override fun fromJson(reader: JsonReader): StackTraceModel {
    var frames: List<FrameModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> frames = listOfFrameModelAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StackTraceModel(
        frames = frames
    )
  }

  override fun toJson(writer: JsonWriter, value: StackTraceModel?) {
    // Nulls are rejected here, so a nullable StackTraceModel needs a nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("frames")
    listOfFrameModelAdapter.toJson(writer, value.frames)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StackTraceModel").append(')')
  }
}

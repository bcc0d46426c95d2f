/*
 * Moshi adapter converting Date to and from JSON strings in the yyyy-MM-dd'T'HH:mm:ssZ pattern.
 */
package ir.dorravo.internal

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date

internal class DateAdapter {
    @FromJson
    fun fromJson(json: String): Date {
        // Numeric strings are read as epoch milliseconds; otherwise the pattern is parsed.
        return json.toLongOrNull()?.let { Date(it) } ?: SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(json)
    }

    @ToJson
    fun toJson(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date)
    }
}

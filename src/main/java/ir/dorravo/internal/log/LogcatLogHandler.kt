/*
 * Formats each log at or above its threshold into one line and writes it with the matching
 * android.util.Log method.
 */
package ir.dorravo.internal.log

import android.util.Log

/**
 * Prints logs at [level] and above to logcat under [tag], optionally with their data and tags.
 */
class LogcatLogHandler(
    private val tag: String,
    private val level: LogLevel,
    private val includeData: Boolean,
    private val includeTags: Boolean
) : LogHandler {

    override fun onLog(level: LogLevel, tags: List<String>, message: String?, throwable: Throwable?, data: Map<String, Any?>) {
        // Enum order decides: with level WARN, TRACE, DEBUG and INFO logs are dropped.
        if (level < this.level) return
        val text = buildString {
            // Example: tags Event and Parcel with data {Id=5} give "[Event, Parcel] Parcel sent
            // {Id=5}".
            if (includeTags) append(tags.joinToString(", ", "[", "] "))
            append(message)
            if (includeData && data.isNotEmpty()) append(" ").append(data)
        }
        when (level) {
            LogLevel.TRACE -> Log.v(tag, text, throwable)
            LogLevel.DEBUG -> Log.d(tag, text, throwable)
            LogLevel.INFO -> Log.i(tag, text, throwable)
            LogLevel.WARN -> Log.w(tag, text, throwable)
            LogLevel.ERROR -> Log.e(tag, text, throwable)
            LogLevel.WTF -> Log.wtf(tag, text, throwable)
        }
    }
}

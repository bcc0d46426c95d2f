/*
 * Filters log calls by one minimum level and passes each call that survives to every registered
 * handler, in the order the handlers were added. The public methods differ only in level and in
 * how tags and the throwable are packed. error sends two tags, and the throwable overload of warn
 * uses the exception's message as its text. The handlers and the filter are process-wide state
 * shared by all callers.
 */
package ir.dorravo.internal.log

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's logger: passes each log at or above the level filter to every handler.
 */
object Mlog {
    /**
     * A copy-on-write list lets log loop over a snapshot while another thread adds a handler.
     */
    private val handlers = CopyOnWriteArrayList<LogHandler>()
    private var levelFilter = LogLevel.INFO

    fun addHandler(handler: LogHandler) {
        handlers.add(handler)
    }

    fun setLevelFilter(level: LogLevel) {
        levelFilter = level
    }

    fun trace(tag: String, message: String, vararg data: Pair<String, Any?>) =
        log(LogLevel.TRACE, listOf(tag), message, null, data)

    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) =
        log(LogLevel.DEBUG, listOf(tag), message, null, data)

    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) =
        log(LogLevel.INFO, listOf(tag), message, null, data)

    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) =
        log(LogLevel.WARN, listOf(tag), message, null, data)

    fun warn(tag: String, throwable: Throwable, vararg data: Pair<String, Any?>) =
        log(LogLevel.WARN, listOf(tag), throwable.message, throwable, data)

    fun error(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) =
        log(LogLevel.ERROR, listOf(tag, subTag), message, null, data)

    fun wtf(tag: String, message: String, throwable: Throwable, vararg data: Pair<String, Any?>) =
        log(LogLevel.WTF, listOf(tag), message, throwable, data)

    private fun log(level: LogLevel, tags: List<String>, message: String?, throwable: Throwable?,
                    data: Array<out Pair<String, Any?>>) {
        // Levels that rank below levelFilter in LogLevel's ordering return here, before any map is
        // built.
        if (level < levelFilter) return
        // Each handler gets its own map built from the data pairs. When a key appears twice, the
        // last pair wins.
        handlers.forEach { it.onLog(level, tags, message, throwable, data.toMap()) }
    }
}

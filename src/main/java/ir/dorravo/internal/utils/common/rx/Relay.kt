/*
 * Defines a minimal push stream whose operators wrap subscribe, plus a helper that sends errors to
 * Mlog.warn under the Relay tag.
 */
package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.log.Mlog

/**
 * A stream of values. An exception thrown while handling a value goes to the subscriber's onError.
 */
interface Relay<T> {
    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit)

    /**
     * The filtered relay stores nothing. Each subscribe on it subscribes upstream and passes on
     * only the values the predicate accepts.
     */
    fun filter(predicate: (T) -> Boolean): Relay<T> = object : Relay<T> {
        override fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit) =
            this@Relay.subscribe({ if (predicate(it)) onNext(it) }, onError)
    }
}

/**
 * Subscribes with errors only logged.
 */
fun <T> Relay<T>.justDo(onNext: (T) -> Unit) = subscribe(onNext) { Mlog.warn("Relay", it) }

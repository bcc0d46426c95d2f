/*
 * Keeps the latest value and the subscribers under one lock. accept and subscribe both deliver
 * synchronously on the calling thread.
 */
package ir.dorravo.internal.utils.common.rx

/**
 * Passes each accepted value to its subscribers and replays the last one to a new subscriber.
 */
class BehaviorRelay<T> : Relay<T> {
    private val subscribers = mutableListOf<Pair<(T) -> Unit, (Throwable) -> Unit>>()
    /**
     * The last value is kept in a list of zero or one element. This way a null value of a nullable
     * T is still replayed, while no value at all replays nothing.
     */
    private var last: List<T> = emptyList()

    @Synchronized
    fun accept(value: T) {
        last = listOf(value)
        subscribers.forEach { deliver(it, value) }
    }

    @Synchronized
    override fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        val subscriber = onNext to onError
        subscribers.add(subscriber)
        last.forEach { deliver(subscriber, it) }
    }

    private fun deliver(subscriber: Pair<(T) -> Unit, (Throwable) -> Unit>, value: T) {
        try {
            subscriber.first(value)
        } catch (e: Exception) {
            subscriber.second(e)
        }
    }
}

/*
 * Stores an amount with its unit but compares, hashes, prints and subtracts in milliseconds, so
 * seconds(1) equals Time(1000, MILLISECONDS) and prints as 1000ms.
 */
package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

/**
 * A point in time or a duration. In JSON it is a number of milliseconds (see MetrixMoshi).
 */
class Time(private val value: Long, private val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)

    /**
     * The result is always in milliseconds: now() minus a time five seconds earlier gives 5000ms.
     */
    operator fun minus(other: Time) = Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)

    override fun equals(other: Any?) = other is Time && other.toMillis() == toMillis()

    override fun hashCode() = toMillis().hashCode()

    override fun toString() = "${toMillis()}ms"
}

fun now() = Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

fun seconds(seconds: Long) = Time(seconds, TimeUnit.SECONDS)

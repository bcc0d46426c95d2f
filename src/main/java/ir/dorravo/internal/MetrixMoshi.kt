/*
 * Owns the shared Moshi instance, starting with the Time and Date adapters. enhance swaps in a
 * rebuilt instance, so code must take its adapters after every enhancement it needs.
 */
package ir.dorravo.internal

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

/**
 * Holds the SDK's Moshi. The *JsonAdapter classes beside the models are found by name.
 */
class MetrixMoshi {
    var moshi: Moshi = Moshi.Builder().add(TimeAdapter()).add(DateAdapter()).build()
        private set

    /**
     * Moshi is immutable, so this builds a new one; adapters taken from the old one stay as they
     * are.
     */
    fun enhance(enhancer: (Moshi.Builder) -> Unit) {
        moshi = moshi.newBuilder().also(enhancer).build()
    }
}

/**
 * Time goes to JSON as a number of milliseconds.
 */
internal class TimeAdapter {
    /**
     * Example: Time(30, SECONDS) is written as 30000 and read back as Time(30000, MILLISECONDS).
     */
    @ToJson
    fun toJson(time: Time): Long = time.toMillis()

    @FromJson
    fun fromJson(millis: Long): Time = Time(millis, TimeUnit.MILLISECONDS)
}

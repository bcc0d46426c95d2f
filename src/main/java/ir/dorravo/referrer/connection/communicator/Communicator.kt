/*
 * Separates the two referrer requests, fetching the referrer bundle and reporting the consumed
 * install time, from the way they reach the store.
 */
package ir.dorravo.referrer.connection.communicator

import android.os.Bundle
import ir.dorravo.internal.utils.common.Time

/**
 * A way of asking the referrer client (Cafebazaar) for the referrer data.
 */
interface Communicator {
    fun getReferrerBundle(): Bundle?
    fun consumeInstallTime(installBeginTime: Time)
}

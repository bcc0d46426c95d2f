/*
 * Receives the outcome of ReferrerConnector.requestReferrer: parsed data or a failure.
 */
package ir.dorravo.referrer.connection

import ir.dorravo.referrer.ReferrerData

/**
 * Callback listener for [ReferrerConnector]
 **/
interface ReferrerListener {
    fun onSuccess(data: ReferrerData)
    fun onFailure()
}

/*
 * Logs a failed parcel and reports zero sent; the events stay stored, so onSendFinished plans
 * another post after the throttle time.
 */
package ir.dorravo.event

import ir.dorravo.internal.log.Mlog

/**
 * A parcel that failed leaves its events in the store for a later post.
 */
internal class ParcelFailureHandler(
    private val postOffice: EventProcessor,
    private val payload: ParcelPayload
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Mlog.warn("Event", "Sending parcel failed", "Id" to payload.getId(), "Error" to error.message)
        postOffice.onSendFinished(0)
    }
}

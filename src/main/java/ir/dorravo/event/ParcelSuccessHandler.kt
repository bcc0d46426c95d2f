/*
 * Applies the server's answer to a sent parcel.
 */
package ir.dorravo.event

import ir.dorravo.UserIdStoreProvider
import ir.dorravo.internal.log.Mlog
import ir.dorravo.network.ResponseModel

/**
 * An accepted parcel's events leave the store, and the user id that the server returns is kept.
 */
internal class ParcelSuccessHandler(
    private val postOffice: EventProcessor,
    private val payload: ParcelPayload
) : (ResponseModel) -> Unit {
    override fun invoke(response: ResponseModel) {
        Mlog.debug("Event", "Parcel sent", "Id" to payload.getId(), "Status" to response.status)
        // Removes by id only the events this parcel carried, so events queued during the send
        // stay; this runs before onSendFinished so its check sees only those.
        postOffice.eventStore.removeEvents(payload.getEvents().mapTo(HashSet()) { it.id })
        UserIdStoreProvider.get().userIdReceived(response.userId)
        postOffice.onSendFinished(payload.getEvents().size)
    }
}

/*
 * Runs as a WorkManager job that gathers stored events into one parcel and posts it to the server.
 * Each run first fetches the dependency component and injects postOffice, which every later step
 * uses for the event store, stamp collection, serialization and sending. An empty parcel ends the
 * run through onSendFinished(0). Otherwise the payload is sent, signed when an SDK signature is
 * configured, and the outcome goes to the success and failure handlers.
 */
package ir.dorravo.messaging

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.providers.AppIdHolder
import ir.dorravo.di.MetrixComponent
import ir.dorravo.event.EventProcessor
import ir.dorravo.event.ParcelFailureHandler
import ir.dorravo.event.ParcelPayload
import ir.dorravo.event.ParcelSuccessHandler
import ir.dorravo.event.stamp.DeviceInfoStamp
import ir.dorravo.event.stamp.StampType
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.normalizeDeviceInfo
import java.util.concurrent.Executor

/**
 * Worker responsible for sending events to server.
 */
internal class EventsPosterTask(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Set by injectEventsPosterTask at the start of doWork; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var postOffice: EventProcessor

    override fun doWork(): Result {

        // If no component is registered, the worker throws instead of returning a failure result.
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException(
                    "Error trying to retrieve Metrix instance in Session-end detector task")
        component.injectEventsPosterTask(this)

        // The stored events pass through parcelEvents and are wrapped with a newly generated id.
        val parcel = Parcel(IdGenerator.generateId(16),
            postOffice.parcelEvents(postOffice.eventStore.storedEvents()))
        val payload = ParcelPayload(parcel, postOffice.parcelBuilder.collectStamps())
        // Nothing is sent in this branch, but onSendFinished is still called, with 0.
        if (payload.getEvents().isEmpty()) {
            Mlog.warn("Event", "Attempting to send empty parcel, ignoring parcel")
            postOffice.onSendFinished(0)
        } else {
            // This JSON string serves only the debug log; the request itself carries the payload
            // object.
            val json = postOffice.parcelAdapter.toJson(payload)
            Mlog.debug("Event", "Sending parcel",
                "Parcel" to json, "Size" to json.length, "Id" to payload.getId())
            if (payload.getEvents().isNotEmpty()) {
                val sender = postOffice.parcelSender
                val authenticator = sender.authenticator
                // The stamps are expected to include a device info stamp. Its normalized device
                // info, together with the first event's time in milliseconds, feeds the signature.
                val deviceInfoStamp = payload.stamps.firstOrNull { it.type == StampType.DEVICE_INFO_STAMP }!!
                val deviceInfo = normalizeDeviceInfo((deviceInfoStamp as DeviceInfoStamp).deviceInfo)
                val timestamp = payload.getEvents()[0].time.toMillis()
                var signatureHeader: String? = null
                val signature = authenticator.sdkSignature
                // Without an SDK signature the header stays null and the parcel is sent unsigned.
                if (signature != null) {
                    Mlog.debug("Authentication", "SDK is signed. generating the key...")
                    val key = authenticator.generateSignature(signature, deviceInfo, timestamp)
                    // The header carries the secret id and the generated key, and lists the
                    // covered fields: timestamp, app secret and the device info stamp in the
                    // metadata.
                    signatureHeader = "Signature secret_id=\"" + signature.secretId + "\", signature=\"" + key +
                        "\", algorithm=\"SHA-256\", headers=\"timestamp app_secret metaData." +
                        StampType.DEVICE_INFO_STAMP.stampName + "\""
                }
                sender.apiService.sendParcel(AppIdHolder.appId, signatureHeader, "Android-unity", "1.5.1", payload)
                    .callBy(ParcelSuccessHandler(postOffice, payload), ParcelFailureHandler(postOffice, payload))
            }
        }
        // Success is returned on both branches, so WorkManager does not retry; the network result
        // is handled only by the two handlers.
        return Result.success()
    }

    /**
     * Runs doWork on the library's CPU executor instead of WorkManager's default executor.
     */
    override fun getBackgroundExecutor(): Executor = cpuExecutor()
}

/*
 * Queues events and decides when a WorkManager job posts them. processEvent stores the event and
 * schedules an EventsPosterTask. The sent parcel's success or failure handler calls
 * onSendFinished, which clears the schedule and plans another post while events remain. nextPost
 * is the shared state that keeps a burst of events from enqueuing a job each.
 */
package ir.dorravo.event

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.squareup.moshi.JsonAdapter
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventsPosterTask
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import java.util.concurrent.TimeUnit

/**
 * Queues events in the event store and has EventsPosterTask send them: at once for an IMMEDIATE
 * event or when eventsPostTriggerCount events wait, otherwise after eventsPostThrottleTime.
 */
internal class EventProcessor(
    val eventStore: EventStore,
    val parcelBuilder: ParcelBuilder,
    val parcelAdapter: JsonAdapter<Parcel>,
    val parcelSender: ParcelSender,
    private val serverConfig: ServerConfig,
    private val context: Context
) {
    /**
     * When the next post runs, in milliseconds since the epoch; none is waiting at Long.MAX_VALUE.
     */
    private var nextPost = Long.MAX_VALUE

    @Synchronized
    fun processEvent(event: BaseEvent) {
        // Stored before counting, so the new event counts toward eventsPostTriggerCount; with the
        // default of 100, the event that makes 100 is posted at once.
        eventStore.storeEvent(event)
        Mlog.debug("Event", "New event queued", "Type" to event.type, "Id" to event.id)
        val config = serverConfig.config
        val delay = if (event.sendPriority == SendPriority.IMMEDIATE ||
            eventStore.storedEvents().size >= config.eventsPostTriggerCount
        ) 0 else config.eventsPostThrottleTime.toMillis()
        // A post that is due already may have failed before it could report back.
        val now = System.currentTimeMillis()
        // Schedules only when this post would run sooner than the planned one, or when the planned
        // one is overdue. Example with a 30 s throttle: a WHENEVER event at t=0 sets nextPost to
        // 30 s. Another at t=10 s computes 40 s and schedules nothing. An IMMEDIATE one at t=10 s
        // computes 10 s and schedules at once.
        if (now + delay < nextPost || nextPost <= now) {
            schedulePost(delay)
        }
    }

    /**
     * Events queued while a parcel was on its way, or left by a failed one, are posted after the
     * throttle time.
     */
    @Synchronized
    fun onSendFinished(sentCount: Int) {
        Mlog.debug("Event", "Parcel sending finished", "Sent" to sentCount)
        // Reset first, so with an empty store the next processEvent schedules a fresh post.
        nextPost = Long.MAX_VALUE
        if (eventStore.storedEvents().isNotEmpty()) {
            schedulePost(serverConfig.config.eventsPostThrottleTime.toMillis())
        }
    }

    private fun schedulePost(delayMillis: Long) {
        // Each call enqueues a new one-time request and cancels none, so only nextPost limits how
        // many are queued.
        nextPost = System.currentTimeMillis() + delayMillis
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .build()
        )
    }

    /**
     * Copies each stored event into its parcel form field by field. A SystemEvent carries no
     * session id or number, and any other subclass throws IllegalArgumentException.
     */
    fun parcelEvents(events: List<BaseEvent>): List<ParcelEvent> = events.map {
        when (it) {
            is CustomEvent -> CustomParcelEvent(
                it.type, it.id, it.sessionId, it.sessionNum, it.time, it.name, it.attributes,
                it.metrics, it.connectionType
            )
            is Revenue -> ParcelRevenue(
                it.type, it.id, it.sessionId, it.sessionNum, it.time, it.name, it.revenue,
                it.orderId, it.currency, it.connectionType
            )
            is SessionStartEvent -> SessionStartParcelEvent(
                it.type, it.id, it.sessionId, it.sessionNum, it.time, it.connectionType
            )
            is SessionStopEvent -> SessionStopParcelEvent(
                it.type, it.id, it.sessionId, it.sessionNum, it.time, it.screenFlow, it.duration,
                it.connectionType
            )
            is SystemEvent -> SystemParcelEvent(
                it.type, it.id, it.time, it.messageName, it.data, it.connectionType
            )
            else -> throw IllegalArgumentException("Unknown event ${it.type}")
        }
    }
}

/*
 * doWork first gets the Metrix component, throwing MetrixException if there is none. It then
 * injects sessionFlow and appState into this worker, so neither field may be read before that. It
 * ends the session only if the app is in the background, the flow is not empty and the threshold
 * has passed. It returns success either way, so WorkManager does not run it again.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.di.MetrixComponent
import ir.dorravo.event.SendPriority
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.lifecycle.AppState
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.sessionflow.SessionFlow
import java.util.concurrent.Executor

/**
 * Ends the session when the app has stayed in the background for the session-end threshold: queues
 * a SessionStopEvent with the screen flow and its duration, and has the next Activity start a new
 * session. It runs on the main thread, where the session flow is kept.
 */
internal class SessionEndDetectorTask(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Assigned by injectSessionEndDetectorTask inside doWork.
     */
    lateinit var sessionFlow: SessionFlow
    /**
     * Only its onForeground flag is read, and while that flag is set the session is left running.
     */
    lateinit var appState: AppState

    override fun doWork(): Result {
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in Session-end detector task")
        component.injectSessionEndDetectorTask(this)
        sessionFlow.run {
            // A resume or pause since this task was queued stamps a newer activityPauseTime.
            val threshold = appLifecycleListener.serverConfig.config.sessionEndThreshold.toMillis()
            // Example with a threshold of 30000 ms: a pause 20000 ms ago returns early, and one
            // 31000 ms ago goes on to end the session. The return leaves doWork directly from
            // inside run.
            if (appState.onForeground || sessionFlow.isEmpty() || now().minus(activityPauseTime).toMillis() < threshold) {
                return Result.success()
            }
            // The event is built before the flow is cleared, because its screen flow and duration
            // come from the flow. For example, activities with durations of 4000 and 6000 ms give
            // 10000.
            eventCourier.eventProcessor.processEvent(
                SessionStopEvent(
                    id = IdGenerator.generateId(),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    time = now(),
                    sendPriority = SendPriority.IMMEDIATE,
                    screenFlow = sessionFlow.map { it.name },
                    duration = sessionFlow.sumOf { it.duration },
                    connectionType = eventCourier.networkInfoHelper.getNetworkInfo().connectionType
                )
            )
            // The emptied flow is saved as well, so a later run with no new activities stops at
            // the isEmpty check instead of sending a second stop event.
            sessionFlow.clear()
            sessionFlow.save()
            sessionIdProvider.isNewSession = true
        }
        return Result.success()
    }

    override fun getBackgroundExecutor(): Executor = uiExecutor()
}

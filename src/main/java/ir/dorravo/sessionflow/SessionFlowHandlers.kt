/*
 * Reactions of the session flow to Activity resumes and pauses, and to its paused relay. The
 * filters split the relay's Boolean into a foreground stream (false) and a background stream
 * (true). The foreground handler only logs, while the background handler schedules a one-off
 * WorkManager job for the session-end detector after the session-end threshold. The Activity
 * handlers record or finish the Activity name before resuming or pausing the session, and a pause
 * error still pauses.
 */
package ir.dorravo.sessionflow

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.internal.log.Mlog
import ir.dorravo.session.SessionEndDetectorTask
import java.util.concurrent.TimeUnit

// SessionFlow's handlers of the Activity lifecycle and of its paused relay (true on a pause).

internal object ForegroundFilter : (Boolean) -> Boolean {
    override fun invoke(paused: Boolean) = !paused
}

internal object BackgroundFilter : (Boolean) -> Boolean {
    override fun invoke(paused: Boolean) = paused
}

/**
 * Nothing is cancelled: the session-end detector sees the newer pause time and keeps the session.
 */
internal class ForegroundHandler(private val sessionFlow: SessionFlow) : (Boolean) -> Unit {
    override fun invoke(paused: Boolean) =
        Mlog.trace("Session", "Session resumed", "Session" to sessionFlow.sessionIdProvider.sessionId)
}

/**
 * Has SessionEndDetectorTask check the session once the session-end threshold has passed.
 */
internal class BackgroundHandler(private val sessionFlow: SessionFlow) : (Boolean) -> Unit {
    override fun invoke(paused: Boolean) {
        // The threshold comes from the server config. For example, a 30-second threshold gives the
        // job an initial delay of 30000 ms.
        val threshold = sessionFlow.appLifecycleListener.serverConfig.config.sessionEndThreshold
        WorkManager.getInstance(sessionFlow.context).enqueue(
            OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
                .setInitialDelay(threshold.toMillis(), TimeUnit.MILLISECONDS)
                .build()
        )
    }
}

internal class ActivityResumeHandler(private val sessionFlow: SessionFlow) : (String) -> Unit {
    override fun invoke(activityName: String) {
        // Runs before resumeSession, so the Activity is recorded even if resuming the session
        // throws.
        sessionFlow.recordActivity(activityName)
        sessionFlow.resumeSession()
    }
}

internal class ActivityPauseHandler(private val sessionFlow: SessionFlow) : (String) -> Unit {
    override fun invoke(activityName: String) {
        // finishActivity runs first; if it throws, the pauseSession call below is skipped.
        sessionFlow.finishActivity(activityName)
        sessionFlow.pauseSession()
    }
}

internal class ActivityResumeErrorHandler(private val sessionFlow: SessionFlow) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = Mlog.warn("Session", error, "Session" to sessionFlow.sessionFlow)
}

/**
 * A pause that the flow doesn't match is logged, and the session still pauses.
 */
internal class ActivityPauseErrorHandler(private val sessionFlow: SessionFlow) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Mlog.warn("Session", error, "Session" to sessionFlow.sessionFlow)
        sessionFlow.pauseSession()
    }
}

/*
 * Tracks the ordered, persisted list of activities a user visits in a session and how long each
 * stays in front. recordActivity appends an activity or refreshes the resume time of the current
 * one. finishActivity adds the time elapsed since that resume to the activity's duration, so each
 * finish must follow a record for the same activity. The first record into an empty flow may also
 * roll a new session id and send a session start event. Pause and resume only stamp a stored time
 * and publish the paused state on a relay.
 */
package ir.dorravo.sessionflow

import android.content.Context
import ir.dorravo.event.EventCourier
import ir.dorravo.event.SendPriority
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.now
import ir.dorravo.internal.utils.common.rx.BehaviorRelay
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionException
import java.util.concurrent.TimeUnit

/**
 * Users have several activities in their sessions.
 * For recording interval time that user spend on every activity
 * we write activity and corresponding time to sessionFlow
 *
 * For this purpose, uses [ir.dorravo.session.SessionActivity]
 * saves names and times of user sessionActivities
 **/

internal class SessionFlow(
    val eventCourier: EventCourier,
    private val serverConfig: ServerConfig,
    internal val appLifecycleListener: AppLifecycleListener,
    internal val sessionIdProvider: SessionIdProvider,
    internal val context: Context,
    private val lastSessionHolder: LastSessionHolder,
    metrixStorage: MetrixStorage
) {
    /* Persisted branch of session flow */
    internal val sessionFlow = metrixStorage.createStoredList("user_session_flow", SessionActivity::class.java)

    /**
     * Persisted flag that starts true and gates the session start event; recordActivity clears it
     * on a record into an empty flow.
     */
    var firstSession by metrixStorage.storedBoolean("is_first_session", true)

    /**
     * Emits true on pause and false on resume.
     */
    val sessionPausedRelay = BehaviorRelay<Boolean>()
    /**
     * Kept in storage with a starting value of zero milliseconds when nothing has been stored yet.
     */
    var activityPauseTime by metrixStorage.storedObject(
        "activity_pause_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    /**
     * Resume and pause both overwrite the same timestamp, so it holds whichever of the two
     * happened last.
     */
    fun resumeSession() {
        activityPauseTime = now()
        sessionPausedRelay.accept(false)
    }

    fun pauseSession() {
        activityPauseTime = now()
        sessionPausedRelay.accept(true)
    }

    fun recordActivity(activityName: String) {
        if (sessionFlow.isEmpty()) {
            /* add activity to session's activity */
            addActivity(activityName)
            // The id is replaced only when the provider flags a new session. The number is bumped
            // and the flag cleared so later records keep this id, and any listeners are called on
            // the UI executor.
            if (sessionIdProvider.isNewSession) {
                /* Generate new session Id */
                sessionIdProvider.sessionId = IdGenerator.generateId(16)
                sessionIdProvider.sessionNumber += 1
                sessionIdProvider.isNewSession = false
                sessionIdProvider.sessionIdListener?.let {
                    uiExecutor(SessionIdNotifier(it, sessionIdProvider))
                }
                sessionIdProvider.sessionNumberListener?.let {
                    uiExecutor(SessionNumberNotifier(it, sessionIdProvider))
                }
            }
            // The start event is sent only while firstSession is true, with IMMEDIATE priority and
            // the session id and number that may just have been set above.
            if (firstSession) {
                eventCourier.eventProcessor.processEvent(
                    SessionStartEvent(
                        id = IdGenerator.generateId(),
                        sessionId = eventCourier.sessionIdProvider.sessionId,
                        sessionNum = eventCourier.sessionIdProvider.sessionNumber,
                        time = now(),
                        sendPriority = SendPriority.IMMEDIATE,
                        connectionType = eventCourier.networkInfoHelper.getNetworkInfo().connectionType
                    )
                )
            }
            // Cleared after any record into an empty flow, whether or not the event was sent.
            firstSession = false
        } else if (sessionFlow.last().name != activityName) {
            addActivity(activityName)
        } else if (sessionFlow.last().name == activityName) {
            // The same activity coming back only resets its resume time, so the next
            // finishActivity counts from now, and save() is called to persist this in-place
            // change.
            sessionFlow.last().apply {
                resumeTime = now()
            }
            sessionFlow.save()
        }
    }

    fun addActivity(activityName: String) {
        val sessionActivity = SessionActivity(activityName, now(), now(), 0L)
        sessionFlow.add(sessionActivity)
        Mlog.trace("Session", "Added a new activity to session", Pair("Session", sessionFlow))
    }

    fun finishActivity(activityName: String) {
        // Expected behaviour is getting an Activity existing in sessionFlow. Either way
        // means a wrong handling in activity lifecycles.
        // So we just throw an exception.
        when {
            sessionFlow.isEmpty() -> {
                throw SessionException(
                    "SessionFlow is empty",
                    Pair("Activity Name", activityName)
                )
            }
            sessionFlow.last().name != activityName -> {
                throw SessionException(
                    "Wrong value as last seen activity in sessionFlow",
                    Pair("Expected Last Seen Activity", activityName),
                    Pair("Last Activity In Session", sessionFlow.last().name)
                )
            }
        }
        // Adds the time since the last resume in milliseconds: resumed at 1000 ms and finished at
        // 6500 ms adds 5500, and a later record and finish of the same activity adds to that
        // total.
        sessionFlow.last().duration += now().minus(sessionFlow.last().resumeTime).toMillis()
        sessionFlow.save()
    }
}

/*
 * deeplinkReceived records the uri as pending and opens it on the UI executor right away only when
 * a listener exists and a session has started. handleUri clears the pending uri, marks it handled
 * and offers it to the listener before starting a VIEW activity itself.
 */
package ir.dorravo

import android.content.Context
import android.content.Intent
import android.net.Uri
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.repository.EventRepository
import ir.dorravo.sessionflow.SessionIdProvider
import ir.dorravo.state.InstallStateHelper

/**
 * Hands the deeplink that attribution returned to the app's listener. A deeplink that comes before
 * the listener, or before a session runs, waits as pendingUri until SetDeeplinkListenerAction.
 */
internal class DeeplinkManager(
    val sessionIdProvider: SessionIdProvider,
    val eventRepository: EventRepository,
    val referrerLifecycle: ReferrerLifecycle,
    val referrer: Referrer,
    private val context: Context,
    val applicationInfoHelper: ApplicationInfoHelper,
    metrixStorage: MetrixStorage
) {
    var listener: OnDeeplinkResponseListener? = null
    var pendingUri: Uri? = null
        private set
    var isDeeplinkHandled = false
        private set

    /**
     * Whether a deeplink answer has come.
     */
    var isInitialized = false
        private set
    val isFirstSession by metrixStorage.storedBoolean("is_first_session", true)
    /**
     * Read from the provider anew on every access, not held.
     */
    val manifestConfig get() = UserConfigurationProvider.get()
    val installState = InstallStateHelper(context)

    fun deeplinkReceived(uri: Uri) {
        pendingUri = uri
        // A newer deeplink replaces any still-pending one and resets the handled flag.
        isDeeplinkHandled = false
        isInitialized = true
        // The check happens only now, so a listener set later does not pick the uri up here.
        if (listener != null && sessionIdProvider.isSessionStarted()) uiExecutor { handleUri(uri) }
    }

    /**
     * The listener may launch the deeplink itself; when it returns false, or there is none, the
     * SDK opens it.
     */
    fun handleUri(uri: Uri) {
        pendingUri = null
        isDeeplinkHandled = true
        if (listener?.launchReceivedDeeplink(uri) != true) {
            Mlog.info("Deeplink", "Launching the deeplink", "Uri" to uri)
            // NEW_TASK lets a context that is not an Activity start it. If no app can open the
            // uri, startActivity throws.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/**
 * Runs once the referrer module has the referrer data that the deeplink manager waits for.
 */
internal class ReferrerDataCallback(private val deeplinkManager: DeeplinkManager) : () -> Unit {
    /**
     * Only logs the referrer data; it does not touch the pending deeplink.
     */
    override fun invoke() =
        Mlog.debug("Deeplink", "Referrer data retrieved", "Referrers" to deeplinkManager.referrer.allReferrerData)
}

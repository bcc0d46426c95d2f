package ir.dorravo

import android.net.Uri

/**
 * The returned flag tells whether the app launched the deeplink itself.
 */
interface OnDeeplinkResponseListener {
    /**
     * This method will be called whenever a deeplink has been received.
     * You can launch the received deeplink from here.
     *
     * @param deeplink the received deeplink [Uri].
     * @return return `false` if you didn't launch deeplink manually here, otherwise return `true`
     */
    fun launchReceivedDeeplink(deeplink: Uri?): Boolean
}

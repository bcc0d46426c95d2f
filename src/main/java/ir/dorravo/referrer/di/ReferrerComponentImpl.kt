/*
 * Implements ReferrerComponent purely by delegation. The context and storage come from the
 * internal component held by MetrixInternalHolder, and the referrer objects come from their
 * providers. Each call returns whatever those sources currently hold.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturer
import ir.dorravo.referrer.ReferrerCapturerProvider
import ir.dorravo.referrer.ReferrerProvider
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.internal.ReferrerLifecycleProvider

class ReferrerComponentImpl() : ReferrerComponent {

    companion object {}

    override fun context(): Context {
        // Reading the lateinit holder before assignment throws
        // UninitializedPropertyAccessException, so this call and metrixStorage both need it
        // assigned first.
        return MetrixInternalHolder.metrixInternalComponent.context()
    }

    override fun metrixStorage(): MetrixStorage {
        return MetrixInternalHolder.metrixInternalComponent.metrixStorage()
    }

    override fun referrer(): Referrer {
        return ReferrerProvider.get()
    }

    override fun referrerCapturer(): ReferrerCapturer {
        return ReferrerCapturerProvider.get()
    }

    override fun referrerLifecycle(): ReferrerLifecycle {
        return ReferrerLifecycleProvider.get()
    }

}

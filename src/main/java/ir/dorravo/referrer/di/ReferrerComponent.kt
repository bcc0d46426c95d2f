/*
 * Dependency contract for the referrer module. It exposes the context, storage and the referrer
 * singletons on top of the general module component contract.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturer
import ir.dorravo.referrer.internal.ReferrerLifecycle

interface ReferrerComponent : MetrixModuleComponent {

    fun context(): Context

    fun metrixStorage(): MetrixStorage

    fun referrer(): Referrer

    fun referrerCapturer(): ReferrerCapturer

    fun referrerLifecycle(): ReferrerLifecycle

}

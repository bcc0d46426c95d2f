package ir.dorravo.referrer.di

import ir.dorravo.internal.di.MetrixInternalComponent

object MetrixInternalHolder {

    lateinit var metrixInternalComponent: MetrixInternalComponent

}

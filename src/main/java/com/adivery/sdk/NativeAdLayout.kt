/*
 * Adds no layout behavior to FrameLayout. adRace starts null and is assigned from within the
 * module.
 */
package com.adivery.sdk

import android.content.Context
import android.widget.FrameLayout

/**
 * A view that hosts a native ad and keeps the race that loads it.
 */
class NativeAdLayout(context: Context) : FrameLayout(context) {
    internal var adRace: NativeAdRace? = null
}

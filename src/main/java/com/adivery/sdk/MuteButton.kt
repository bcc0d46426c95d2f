/*
 * Turns an ImageView into a mute toggle: each tap flips muted, reports the new value to
 * onMuteChanged, then redraws the icon. The icon shows the action a tap performs, so a muted state
 * displays unmute.
 */
package com.adivery.sdk

import android.widget.ImageView

internal class MuteButton(
    private val muteIcon: ImageView,
    var muted: Boolean,
    private val onMuteChanged: (muted: Boolean) -> Unit
) {
    init {
        updateIcon()
        bindClickListener()
    }

    private fun bindClickListener() {
        muteIcon.setOnClickListener { toggleMute() }
    }

    private fun updateIcon() {
        if (muted) {
            muteIcon.setImageResource(R.drawable.adivery_ic_unmute)
        } else {
            muteIcon.setImageResource(R.drawable.adivery_ic_mute)
        }
    }

    private fun toggleMute() {
        muted = !muted
        onMuteChanged(muted)
        updateIcon()
    }
}

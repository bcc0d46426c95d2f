/*
 * Holds at most one piece of ad media at a time, because each add call clears existing children
 * before adding a native media view or a center-cropped image. A null drawable hides the container
 * instead, and a later non-null image makes it visible again.
 */
package com.adivery.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView

open class AdMediaContainer protected constructor(context: Context) : FrameLayout(context) {
    /**
     * Unlike addImageView, this leaves visibility unchanged, so a container hidden by a null
     * drawable stays hidden.
     */
    fun addMediaView(it: MediaContent): MediaView {
        removeAllViews()
        val mediaView = MediaView(context)
        mediaView.setMediaContent(it)
        addView(mediaView)
        return mediaView
    }

    fun addImageView(drawable: Drawable?): ImageView? {
        if (drawable == null) {
            visibility = View.GONE
            return null
        }

        // Otherwise any previous child is replaced by a full-size, center-cropped image, and the
        // container is shown again.
        visibility = View.VISIBLE
        removeAllViews()
        val imageView = ImageView(context)
        imageView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageDrawable(drawable)
        addView(imageView)
        return imageView
    }
}

/*
 * Draws a yellow rectangle from the left edge whose width is the given share of the view.
 */
package com.adivery.sdk.networks.adivery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar along the bottom of the video that fills with the progress, in percent.
 */
class VideoProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.YELLOW }
    private var progress = 0f

    fun setProgress(percent: Float) {
        // Out-of-range values are clamped, so 150 draws a full bar and -5 an empty one.
        progress = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // At 25 on a 400 px wide view, the bar is 100 px wide.
        canvas.drawRect(0f, 0f, width * progress / 100, height.toFloat(), paint)
    }
}

/*
 * Paints the bitmap through a clamped shader, clipped to a rounded rectangle. The shader's matrix
 * is rebuilt on every draw to stretch the bitmap over the current bounds. The intrinsic size
 * follows the display density.
 */
package com.adivery.sdk

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws a bitmap scaled to the bounds, with corners rounded by cornerRadius pixels.
 */
internal class RoundedDrawable(resources: Resources, private val bitmap: Bitmap) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    private val density = resources.displayMetrics.densityDpi

    /**
     * Setting the radius invalidates the drawable so the next draw uses it. A radius of 0 draws
     * square corners.
     */
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val rect = RectF(bounds)
        paint.shader.setLocalMatrix(Matrix().apply {
            // FILL scales each axis on its own, so aspect ratio is not kept. A 100x50 bitmap in
            // 200x200 bounds is stretched 2x across and 4x down.
            setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), rect, Matrix.ScaleToFit.FILL)
        })
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    override fun getIntrinsicWidth() = bitmap.getScaledWidth(density)

    override fun getIntrinsicHeight() = bitmap.getScaledHeight(density)

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

/*
 * Keeps one progress value that setProgress either sets at once or animates towards over one
 * second, invalidating on each change. onDraw turns that value into a sweep angle. A running
 * animation is cancelled when a new value arrives or the view leaves the window.
 */
package com.dormevo.savingbattery.bulter.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * A grey ring with a green arc over it, starting at the top and running clockwise; progress is the
 * share of the circle in percent, 0 to 100.
 */
class CircleProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val strokeWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Inside Paint.apply a bare strokeWidth would be the Paint's own property, so the view's
        // field is named through this@CircleProgressView.
        strokeWidth = this@CircleProgressView.strokeWidth
        color = Color.parseColor("#E8ECF2")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#47CA9A")
    }
    private val oval = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setProgress(progress: Float, animate: Boolean) {
        // Out-of-range input is clamped: 120 draws a full ring and -5 an empty one.
        val target = progress.coerceIn(0f, 100f)
        animator?.cancel()
        if (animate) {
            // Starting from the current value lets a new target take over mid-animation without
            // jumping back.
            animator = ValueAnimator.ofFloat(this.progress, target).apply {
                duration = 1000
                addUpdateListener {
                    this@CircleProgressView.progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            this.progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        // Example: a 300×200 view with no padding and a 24px stroke gives size 200, left 62 and
        // top 12. The oval then spans 62..238 by 12..188, so the stroke stays inside the view.
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f + half
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f + half
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth)
        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint)
        // -90° starts at twelve o'clock, and 3.6° per percent makes 100 a full 360° sweep and 25 a
        // quarter.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, progressPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}

/*
 * Draws a battery gauge: a background bitmap, then a gradient-filled rounded shape whose width
 * follows a level from 0 to 100, in a green palette from 50 up and red below. setProgress clamps
 * the level and invalidates, and onMeasure stores the size that onDraw reads when it rebuilds the
 * shape on each pass. While animating is set, onDraw also paints a lighter band from the level to
 * displayedLevel and posts a Handler message 200 ms later. The handler advances displayedLevel and
 * invalidates, so drawing and ticking alternate until the flag is cleared or the level is 100.
 */
package com.dormevo.savingbattery.bulter.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.dormevo.savingbattery.bulter.R

import org.jetbrains.anko.runOnUiThread

class BatteryPower2View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * Rebuilt on every onDraw and read again by drawFillOverlay, so the overlay is only valid
     * after the shape has been computed in the same pass.
     */
    private var batteryRect: RectF? = null
    private var progress = 50
    private var cornerRadius = 0f
    private var padding = 0f
    private var viewHeight = 0f
    private var viewWidth = 0f
    private var fillHeight = 0f
    private var fillWidth = 0f
    /**
     * Pixels per level point, fillWidth / 100; a 200 px wide fill gives 2 px per point.
     */
    private var unitWidth = 0f
    private lateinit var levelBitmap: Bitmap

    private val fillPaint = Paint()
    private val overlayPaint = Paint()

    private var animating = false
    /**
     * Right edge of the overlay band in level points; setProgress resets it to the level and the
     * handler moves it towards 100.
     */
    private var displayedLevel = 0
    private lateinit var lastCanvas: Canvas
    private val handler: Handler

    fun setProgress(progress: Int) {
        // Drops queued ticks so a step computed for the old level is not applied after the change.
        handler.removeCallbacksAndMessages(null)
        this.progress = progress
        clampProgress()
        invalidate()
    }

    /**
     * Raises levels below 10 to 10 and lowers 91..99 to 90; 100 and anything above 99 pass
     * unchanged, e.g. 5→10, 95→90, 100→100.
     */
    private fun clampProgress() {
        if (this.progress < 10) {
            this.progress = 10
            displayedLevel = 10
            return
        }

        if (this.progress in 91..99) {
            this.progress = 90
            displayedLevel = 90
        } else {
            displayedLevel = this.progress
        }

    }


    /**
     * The measured size is stored here because onDraw builds every coordinate from it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewHeight = measuredHeight.toFloat()
        viewWidth = measuredWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Picks the palette, overlay colour and background bitmap from the level: 50 and above
        // green, below 50 red.
        if (progress >= 50) {
            fillPaint.color = Color.parseColor("#FF38DE64")
            // The gradient runs vertically from the top padding to the bottom padding, so the
            // colour changes top to bottom and stays constant along each row.
            fillPaint.shader = LinearGradient(
                padding,
                padding,
                padding,
                viewHeight - padding,
                Color.parseColor("#A1FFCA"),
                Color.parseColor("#47CA9A"),
                Shader.TileMode.MIRROR
            )
            levelBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.bg_battery_green)
            overlayPaint.color = Color.parseColor("#EDF8F5")
        } else {
            fillPaint.color = Color.parseColor("#FF0000")
            fillPaint.shader = LinearGradient(
                padding,
                padding,
                padding,
                viewHeight - padding,
                Color.parseColor("#FF9585"),
                Color.parseColor("#FF5042"),
                Shader.TileMode.MIRROR
            )
            levelBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.bg_battery_red)
            overlayPaint.color = Color.parseColor("#FFEEEC")
        }
        canvas.drawBitmap(levelBitmap, 0f, 0f, fillPaint)
        // The fill area is inset by padding on the top, left and bottom, and by cornerRadius on
        // the right.
        batteryRect = RectF(
            padding,
            padding,
            viewWidth - cornerRadius,
            viewHeight - padding
        )
        fillWidth = batteryRect!!.right - batteryRect!!.left
        fillHeight = batteryRect!!.bottom - batteryRect!!.top
        unitWidth = fillWidth / 100
        var cornerRadiusX = cornerRadius
        var cornerRadiusY = cornerRadius
        val path = Path()
        // Radii are clamped to between zero and half the fill's width or height so opposite curves
        // cannot overlap.
        if (cornerRadiusX < 0) {
            cornerRadiusX = 0f
        }
        if (cornerRadiusY < 0) {
            cornerRadiusY = 0f
        }
        if (cornerRadiusX > fillWidth / 2) {
            cornerRadiusX = fillWidth / 2
        }
        if (cornerRadiusY > fillHeight / 2) {
            cornerRadiusY = fillHeight / 2
        }
        //计算中间矩形的宽度 高度
        val centreWidth = fillWidth - 2 * cornerRadiusX
        val centreHeight = fillHeight - 2 * cornerRadiusY
        // Starts on the top edge, curves into the left side, runs down and curves onto the bottom
        // edge; the branches below then close the right side.
        path.moveTo(batteryRect!!.left + cornerRadiusY, batteryRect!!.top)
        path.rQuadTo(-cornerRadiusX, 0F, -cornerRadiusX, cornerRadiusY)
        path.rLineTo(0F, centreHeight)
        path.rQuadTo(0F, cornerRadiusY, cornerRadiusX, cornerRadiusY)
        // If the space right of the fill is at least cornerRadius, the right edge is a straight
        // line at progress·unitWidth; with 2 px per point and a 24 px radius, level 60 leaves 80
        // px, so the edge sits 120 px from the left.
        if (progress != 100 && ((100 - progress) * unitWidth) >= cornerRadius) {
            //右侧为弧度或者直线时
            path.rLineTo(progress * unitWidth - cornerRadiusX, 0F)
            //画右侧的长方形边
            path.rLineTo(0F, -fillHeight)
            path.rLineTo(-(progress * unitWidth - cornerRadiusX), 0F)

        } else if ((progress) == 100) {
            // Full level: the shape is closed with both right-hand rounded corners at full radius.
            path.rLineTo(centreWidth, 0f)
            path.rQuadTo(
                cornerRadiusX,
                0F,
                cornerRadiusX,
                -cornerRadiusY
            )
            path.rLineTo(0F, -centreHeight)
            path.rQuadTo(
                0F,
                -cornerRadiusY,
                -cornerRadiusX,
                -cornerRadiusY
            )
            path.rLineTo(-centreWidth, 0f)
        } else {
            //右侧为弧度或者直线时
            path.rLineTo(centreWidth, 0F)
            //画右侧的长方形边
            path.rQuadTo(
                cornerRadiusX - (100 - progress) * unitWidth,
                0F,
                cornerRadiusX - (100 - progress) * unitWidth,
                -(cornerRadiusX - (100 - progress) * unitWidth)
            )
            // Here the fill ends inside the right corner, so that corner uses a reduced radius r =
            // cornerRadiusX − (100 − progress)·unitWidth; with 200 px, 2 px per point and radius
            // 24, level 95 gives r = 14 and the edge lands at 24 + 152 + 14 = 190 px.
            path.rLineTo(
                0F,
                -(fillHeight - 2 * (cornerRadiusX - (100 - progress) * unitWidth))
            )
            path.rQuadTo(
                0F,
                -(cornerRadiusX - (100 - progress) * unitWidth),
                -(cornerRadiusX - (100 - progress) * unitWidth),
                -(cornerRadiusX - (100 - progress) * unitWidth)
            )
            path.rLineTo(
                -centreWidth,
                0F
            )
        }
        path.close()
        canvas.drawPath(path, fillPaint)
        // Kept so drawFillOverlay can paint onto the canvas of the current pass.
        lastCanvas = canvas
        // Each overlay draw schedules the next tick, which in turn invalidates and leads back
        // here.
        if (animating && progress < 100) {
            drawFillOverlay()
            handler.sendMessageDelayed(Message.obtain(), 200)
        } else {
            handler.removeCallbacksAndMessages(null)
        }

    }

    /**
     * Paints the band between progress and displayedLevel with overlayPaint, using the unclamped
     * cornerRadius and the rectangle, sizes and canvas stored by the current onDraw.
     */
    private fun drawFillOverlay() {
        val path = Path()
        // The band's right edge is straight while at least cornerRadius remains beyond
        // displayedLevel; otherwise it is rounded with radius cornerRadius − (100 −
        // displayedLevel)·unitWidth, as in onDraw.
        if ((100 - displayedLevel) * unitWidth >= cornerRadius) {
            val startX = batteryRect!!.left + progress * unitWidth
            path.moveTo(startX, batteryRect!!.top)
            path.rLineTo(0F, fillHeight)
            path.rLineTo((displayedLevel - progress) * unitWidth, 0F)
            path.rLineTo(0F, -fillHeight)
            path.rLineTo(-(displayedLevel - progress) * unitWidth, 0F)

        } else {
            val startX = batteryRect!!.left + progress * unitWidth
            path.moveTo(startX, batteryRect!!.top)
            path.rLineTo(0F, fillHeight)
            //右侧为弧度或者直线时
            path.rLineTo(
                (displayedLevel - progress) * unitWidth - (cornerRadius - (100 - displayedLevel) * unitWidth),
                0F
            )
            //画右侧的长方形边
            path.rQuadTo(
                cornerRadius - (100 - displayedLevel) * unitWidth,
                0F,
                cornerRadius - (100 - displayedLevel) * unitWidth,
                -(cornerRadius - (100 - displayedLevel) * unitWidth)
            )
            path.rLineTo(
                0F,
                -(fillHeight - 2 * (cornerRadius - (100 - displayedLevel) * unitWidth))
            )
            path.rQuadTo(
                0F,
                -(cornerRadius - (100 - displayedLevel) * unitWidth),
                -(cornerRadius - (100 - displayedLevel) * unitWidth),
                -(cornerRadius - (100 - displayedLevel) * unitWidth)
            )
            path.rLineTo(
                -((displayedLevel - progress) * unitWidth - (cornerRadius - (100 - displayedLevel) * unitWidth)),
                0F
            )
        }
        path.close()
        lastCanvas.drawPath(path, overlayPaint)
    }

    /**
     * 将dp转成px
     *
     * @param context Context上下文
     * @param dp      需要转换的dp值
     */
    fun dpToPx(context: Context, dp: Float): Float {
        // applyDimension multiplies dp by the display density; the extra 0.5 is added to the float
        // result.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, context.resources.displayMetrics
        ) + 0.5f
    }


    /**
     * Sets the 12 dp corner radius, 4 dp padding and default paints before the first draw.
     */
    init {
        cornerRadius = dpToPx(context, 12F)
        padding = dpToPx(context, 4F)
        fillPaint.color = Color.parseColor("#FF38DE64")
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        overlayPaint.color = Color.parseColor("#EDF8F5")
        overlayPaint.style = Paint.Style.FILL
        overlayPaint.isAntiAlias = true

        // The no-argument Handler uses the Looper of the thread that constructs the view.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                context.runOnUiThread {
                    // Lower levels advance the band faster: 3 points per tick below 50, 2 in
                    // 50..79, 1 otherwise.
                    val step = when {
                        progress < 50 -> 3
                        progress in 50..79 -> 2
                        else -> 1
                    }
                    // After reaching 100 the band restarts at the level; level 40 runs 40, 43, …,
                    // 97, 100, then back to 40.
                    if (displayedLevel >= 100) {
                        displayedLevel = progress
                    } else {
                        displayedLevel += step
                        if (displayedLevel >= 100) displayedLevel = 100
                    }
                    invalidate()
                }
            }
        }

    }

}

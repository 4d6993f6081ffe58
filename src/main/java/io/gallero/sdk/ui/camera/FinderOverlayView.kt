package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Darkens the camera picture around the finder, a framed hole in the middle of the view.
 */
open class FinderOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Width of the finder in pixels; 0 lets the view and the aspect ratio decide. */
    var fixedFinderWidth = 0
        set(value) { field = value; invalidate() }

    /** Height of the finder in pixels; 0 lets the view and the aspect ratio decide. */
    var fixedFinderHeight = 0
        set(value) { field = value; invalidate() }

    /** The first ratio is the finder's shape. */
    var requiredAspectRatios: List<FinderAspectRatio> = listOf(FinderAspectRatio(1.0, 1.0))
        set(value) { field = value; invalidate() }

    private val overlayPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 4f
    }

    val overlayColor get() = overlayPaint.color
    val strokeColor get() = strokePaint.color
    val strokeWidth get() = strokePaint.strokeWidth.toInt()

    fun setOverlayColor(color: Int) {
        overlayPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        strokePaint.strokeWidth = width.toFloat()
        invalidate()
    }

    /**
     * The finder: fixed sizes where set, else 80% of the view's width, the height from the ratio,
     * narrowed where it would be taller than 80% of the view.
     */
    fun finderRect(): RectF {
        val ratio = requiredAspectRatios.first().ratio()
        var finderWidth = if (fixedFinderWidth > 0) fixedFinderWidth.toFloat() else width * 0.8f
        var finderHeight = if (fixedFinderHeight > 0) fixedFinderHeight.toFloat() else (finderWidth / ratio).toFloat()
        if (fixedFinderWidth <= 0 && fixedFinderHeight <= 0 && finderHeight > height * 0.8f) {
            finderHeight = height * 0.8f
            finderWidth = (finderHeight * ratio).toFloat()
        }
        val left = (width - finderWidth) / 2
        val top = (height - finderHeight) / 2
        return RectF(left, top, left + finderWidth, top + finderHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val finder = finderRect()
        val overlay = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(finder, Path.Direction.CW)
        }
        canvas.drawPath(overlay, overlayPaint)
        canvas.drawRect(finder, strokePaint)
    }
}

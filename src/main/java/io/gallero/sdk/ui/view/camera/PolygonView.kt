/*
 * Draws the polygon given to setPolygon as a closed, 6-pixel, anti-aliased outline in the given
 * colour. setPolygon invalidates the view so the new shape appears on the next draw.
 */
package io.gallero.sdk.ui.view.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * Draws the outline of the detected document over the camera picture.
 */
class PolygonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    /** The corners in fractions of the view. */
    var polygon: List<PointF> = emptyList()
        private set

    val color get() = paint.color

    fun setPolygon(polygon: List<PointF>, color: Int) {
        this.polygon = polygon
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (polygon.isEmpty()) return
        val path = Path()
        // Corners are scaled by the view's current size, so (0.5, 0.25) on a 400x800 view lands at
        // (200, 200). close() joins the last corner back to the first.
        polygon.forEachIndexed { i, p ->
            if (i == 0) path.moveTo(p.x * width, p.y * height) else path.lineTo(p.x * width, p.y * height)
        }
        path.close()
        canvas.drawPath(path, paint)
    }
}

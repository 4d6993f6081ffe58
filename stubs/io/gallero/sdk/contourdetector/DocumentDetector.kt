/*
 * STAND-IN for the SDK's document corner finder (stubs/). It looks for the bright sheet in a
 * frame: the brightest half of the luminance range, its four extreme corners, and from those a
 * status from which the scanner screen picks its hint and polygon colour.
 */
package io.gallero.sdk.contourdetector

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.hypot

enum class DetectionStatus { OK, BAD_ANGLES, BAD_ASPECT_RATIO, TOO_SMALL, NOTHING_DETECTED, TOO_DARK }

/** The corners run top-left, top-right, bottom-right, bottom-left, in fractions of the frame. */
class DetectionResult(val status: DetectionStatus, val polygon: List<PointF>)

class DocumentDetector {

    /**
     * acceptedSizeScore: the least share of its bounding box the sheet must fill (1.0 for a
     * square-on rectangle); below it the angles are bad.
     */
    fun detect(frame: Bitmap, acceptedSizeScore: Double, ignoreBadAspectRatio: Boolean): DetectionResult {
        val width = frame.width
        val height = frame.height
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, width, 0, 0, width, height)
        val luminance = IntArray(pixels.size) {
            val p = pixels[it]
            (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)).toInt()
        }
        if (luminance.average() < DARK_MEAN) return DetectionResult(DetectionStatus.TOO_DARK, emptyList())
        val threshold = (luminance.min() + luminance.max()) / 2
        if (luminance.max() - luminance.min() < MIN_CONTRAST) return DetectionResult(DetectionStatus.NOTHING_DETECTED, emptyList())

        // extreme corners of the bright pixels: least x+y, most x-y, most x+y, most y-x
        val best = IntArray(4) { -1 }
        val score = IntArray(4) { Int.MIN_VALUE }
        var bright = 0
        for (i in luminance.indices) {
            if (luminance[i] < threshold) continue
            bright++
            val x = i % width
            val y = i / width
            intArrayOf(-(x + y), x - y, x + y, y - x).forEachIndexed { corner, s ->
                if (s > score[corner]) { score[corner] = s; best[corner] = i }
            }
        }
        if (bright < pixels.size / 100) return DetectionResult(DetectionStatus.NOTHING_DETECTED, emptyList())
        val corners = best.map { PointF((it % width).toFloat(), (it / width).toFloat()) }
        val polygon = corners.map { PointF(it.x / width, it.y / height) }

        val area = abs((0 until 4).sumOf { k ->
            val a = corners[k]
            val b = corners[(k + 1) % 4]
            (a.x * b.y - b.x * a.y).toDouble()
        }) / 2
        val boxArea = (corners.maxOf { it.x } - corners.minOf { it.x }).toDouble() * (corners.maxOf { it.y } - corners.minOf { it.y })
        val sheetWidth = (distance(corners[0], corners[1]) + distance(corners[3], corners[2])) / 2
        val sheetHeight = (distance(corners[0], corners[3]) + distance(corners[1], corners[2])) / 2
        val aspectRatio = maxOf(sheetWidth, sheetHeight) / maxOf(1.0, minOf(sheetWidth, sheetHeight))
        val status = when {
            area < MIN_AREA_SHARE * width * height -> DetectionStatus.TOO_SMALL
            boxArea <= 0 || area / boxArea < acceptedSizeScore -> DetectionStatus.BAD_ANGLES
            !ignoreBadAspectRatio && aspectRatio !in DOCUMENT_RATIOS -> DetectionStatus.BAD_ASPECT_RATIO
            else -> DetectionStatus.OK
        }
        return DetectionResult(status, polygon)
    }

    private fun distance(a: PointF, b: PointF) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())

    private companion object {
        const val DARK_MEAN = 40.0
        const val MIN_CONTRAST = 60
        const val MIN_AREA_SHARE = 0.2
        /** Paper sheets: A4 is 1.41, Letter 1.29. */
        val DOCUMENT_RATIOS = 1.2..1.6
    }
}

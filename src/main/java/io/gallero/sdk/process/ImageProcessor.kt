package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Color

class ImageProcessor {

    /**
     * Applies the filters in the given order to a copy of the bitmap; with release, the given
     * bitmap is recycled afterwards.
     */
    fun processBitmap(bitmap: Bitmap, filters: List<FilterOperation>, release: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        filters.forEach {
            pixels = when (it.filterType) {
                ImageFilterType.EDGE_HIGHLIGHT -> edgeHighlight(pixels, width, height)
                ImageFilterType.GRAYSCALE -> grayscale(pixels)
            }
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        if (release) {
            bitmap.recycle()
        }
        return result
    }

    private fun grayscale(pixels: IntArray) = IntArray(pixels.size) {
        val p = pixels[it]
        val gray = (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)).toInt()
        Color.argb(Color.alpha(p), gray, gray, gray)
    }

    /**
     * Sharpens with the kernel 5 at the centre and -1 at the four neighbours; border pixels stay.
     */
    private fun edgeHighlight(pixels: IntArray, width: Int, height: Int): IntArray {
        val out = pixels.copyOf()
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val i = y * width + x
                fun channel(shift: Int): Int {
                    val c = { p: Int -> (p shr shift) and 0xFF }
                    val v = 5 * c(pixels[i]) - c(pixels[i - 1]) - c(pixels[i + 1]) - c(pixels[i - width]) - c(pixels[i + width])
                    return v.coerceIn(0, 255)
                }
                out[i] = Color.argb(Color.alpha(pixels[i]), channel(16), channel(8), channel(0))
            }
        }
        return out
    }
}

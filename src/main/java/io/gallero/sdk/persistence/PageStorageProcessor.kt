package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Writes a page's image files and their previews.
 */
class PageStorageProcessor(private val pageStorage: PageStorage) {

    /**
     * previewSize is the longer side of a preview in pixels; jpegQuality is on the 0-100 scale.
     */
    class Configuration(val previewSize: Int, val jpegQuality: Int) {
        companion object {
            @JvmStatic
            fun DEFAULT() = Configuration(300, 90)
        }
    }

    /**
     * Stores a new page: the image as original, document and unfiltered document, each with a
     * preview.
     */
    fun createPage(image: ByteArray, configuration: Configuration): Page = createPage(decode(image), configuration)

    fun createPage(image: Bitmap, configuration: Configuration): Page {
        val pageId = UUID.randomUUID().toString()
        listOf(
            pageStorage.getOriginalImage(pageId) to pageStorage.getOriginalImagePreview(pageId),
            pageStorage.getDocumentImage(pageId) to pageStorage.getDocumentImagePreview(pageId),
            pageStorage.getUnfilteredDocumentImage(pageId) to pageStorage.getUnfilteredDocumentImagePreview(pageId)
        ).forEach { (file, preview) ->
            saveBitmapTo(file, image, configuration)
            createPreviewTo(preview, image, configuration)
        }
        return Page(pageId)
    }

    /**
     * Writes an encoded image as it is.
     */
    fun saveBitmapTo(file: File, image: ByteArray) {
        file.parentFile?.mkdirs()
        file.writeBytes(image)
    }

    fun saveBitmapTo(file: File, image: Bitmap, configuration: Configuration = Configuration.DEFAULT()) {
        file.parentFile?.mkdirs()
        file.outputStream().use {
            if (!image.compress(Bitmap.CompressFormat.JPEG, configuration.jpegQuality, it)) {
                throw IOException("Cannot write $file")
            }
        }
    }

    fun createPreviewTo(file: File, image: ByteArray) = createPreviewTo(file, decode(image))

    fun createPreviewTo(file: File, image: Bitmap, configuration: Configuration = Configuration.DEFAULT()) {
        val scale = minOf(1f, configuration.previewSize.toFloat() / maxOf(image.width, image.height))
        val preview = Bitmap.createScaledBitmap(
            image, maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()), true
        )
        saveBitmapTo(file, preview, configuration)
    }

    private fun decode(image: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(image, 0, image.size) ?: throw IOException("Not an image")
}

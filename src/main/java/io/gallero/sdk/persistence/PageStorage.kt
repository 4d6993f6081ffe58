package io.gallero.sdk.persistence

import android.content.Context
import io.gallero.sdk.process.ImageFilterType
import java.io.File

/**
 * Where the pages live: one folder a page under the app's files, its images as JPEG files and
 * their previews in the page's previews folder.
 */
class PageStorage(context: Context) {

    val pagesDirectory: File = File(context.filesDir, "gallero_pages")

    val storedPages: List<String>
        get() = pagesDirectory.listFiles()?.filter { it.isDirectory }?.map { it.name }?.sorted() ?: emptyList()

    fun getPageDir(pageId: String) = File(pagesDirectory, pageId)

    fun getOriginalImage(pageId: String) = File(getPageDir(pageId), "original.jpg")

    fun getDocumentImage(pageId: String) = File(getPageDir(pageId), "document.jpg")

    fun getUnfilteredDocumentImage(pageId: String) = File(getPageDir(pageId), "unfiltered_document.jpg")

    fun getOriginalImagePreview(pageId: String) = File(previewsDir(pageId), "original.jpg")

    fun getDocumentImagePreview(pageId: String) = File(previewsDir(pageId), "document.jpg")

    fun getUnfilteredDocumentImagePreview(pageId: String) = File(previewsDir(pageId), "unfiltered_document.jpg")

    fun getFilteredImagePreview(pageId: String, filter: ImageFilterType) = File(previewsDir(pageId), "filtered_${filter.name.lowercase()}.jpg")

    private fun previewsDir(pageId: String) = File(getPageDir(pageId), "previews")
}

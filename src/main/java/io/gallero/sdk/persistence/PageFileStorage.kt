/*
 * Manages the on-disk image files of scanned pages by pairing two collaborators. The processor
 * creates pages and writes images or previews to files, and the storage resolves the file or
 * directory for a page id, image kind and filter. New pages enter through add, and every later
 * call addresses the page by the id that add returned.
 */
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.process.ImageFilterType
import java.io.IOException

class PageFileStorage(
        private val pageStorageProcessor: PageStorageProcessor,
        private val pageStorage: PageStorage
) {

    /**
     * Picks which of a page's image kinds a call addresses; the setters map each constant to one
     * full-size file and its matching preview file.
     */
    enum class PageFileType {
        ORIGINAL,
        DOCUMENT,
        UNFILTERED_DOCUMENT
    }

    /**
     * Both overloads fall back to the default configuration, and the public add methods never pass
     * another, so pages added here always use the default.
     */
    private fun createPage(image: ByteArray,
                           configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page {
        return pageStorageProcessor.createPage(image, configuration)
    }

    private fun createPage(image: Bitmap,
                           configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page {
        return pageStorageProcessor.createPage(image, configuration)
    }

    /**
     * Returns only the new page's id; the Page object is dropped, so callers look its files up
     * again by id.
     */
    fun add(image: ByteArray): String = createPage(image).pageId

    fun add(image: Bitmap): String = createPage(image).pageId

    @Throws(IOException::class)
    fun getStoredPages(): List<String> = pageStorage.storedPages

    /**
     * The result is false when some entry under the page's directory could not be deleted.
     */
    @Throws(IOException::class)
    fun remove(pageId: String): Boolean = pageStorage.getPageDir(pageId).deleteRecursively()

    @Throws(IOException::class)
    fun removeAll(): Boolean = pageStorage.pagesDirectory.deleteRecursively()

    /**
     * Keeps only entries of the pages directory whose file name equals one of the given ids, and
     * deletes every other file or directory recursively. Example: ids [a] with entries a and b
     * removes b. An empty list clears every entry but leaves the directory itself, unlike
     * removeAll.
     */
    @Throws(IOException::class)
    fun removeAllExcept(pageIds: List<String>) {
        pageStorage.pagesDirectory.listFiles().filter {
            !pageIds.contains(it.name)
        }.forEach {
            it.deleteRecursively()
        }
    }

    /**
     * Tries one preview file per filter type and deletes those present, ignoring the delete
     * result, so a failed delete goes unreported.
     */
    @Throws(IOException::class)
    fun removeFilteredPreviewImages(pageId: String) = ImageFilterType.values().forEach {
        val file = pageStorage.getFilteredImagePreview(pageId, it)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Writes the full-size image first, then regenerates its preview from the same input so both
     * match. Filtered previews of the page are left as they were.
     */
    @Throws(IOException::class)
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType) {
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        pageStorageProcessor.saveBitmapTo(file, image)
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    @Throws(IOException::class)
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType) {
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        pageStorageProcessor.saveBitmapTo(file, image)
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    /**
     * Builds a file URI from the resolved path without checking that the file exists.
     */
    fun getImageURI(pageId: String, type: PageFileType): Uri = when (type) {
        PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImage(pageId))
        PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImage(pageId))
        PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImage(pageId))
    }

    @Throws(IOException::class)
    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri = when (type) {
        PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImagePreview(pageId))
        PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImagePreview(pageId))
        PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImagePreview(pageId))
    }

    @Throws(IOException::class)
    fun getFilteredPreviewImageURI(pageId: String, filter: ImageFilterType): Uri = Uri.fromFile(pageStorage.getFilteredImagePreview(pageId, filter))

    /**
     * Stores the given image as the filter preview directly. generateAndSetFilteredPreviewForId
     * instead derives the preview from a full image through createPreviewTo.
     */
    @Throws(IOException::class)
    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, filter: ImageFilterType) = pageStorageProcessor.saveBitmapTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredPreview)

    @Throws(IOException::class)
    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, filter: ImageFilterType) = pageStorageProcessor.saveBitmapTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredPreview)

    @Throws(IOException::class)
    fun generateAndSetFilteredPreviewForId(filteredImage: ByteArray, existingPageId: String, filter: ImageFilterType) = pageStorageProcessor.createPreviewTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredImage)

    @Throws(IOException::class)
    fun generateAndSetFilteredPreviewForId(filteredImage: Bitmap, existingPageId: String, filter: ImageFilterType) = pageStorageProcessor.createPreviewTo(pageStorage.getFilteredImagePreview(existingPageId, filter), filteredImage)
}

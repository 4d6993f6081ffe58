package io.gallero.sdk

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.di.GalleroSdkModule
import io.gallero.sdk.di.GalleroSdkModule_GalleroBarcodeDetectorFactory
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageProcessor
import javax.inject.Provider

/**
 * Entry point of the SDK: hands out its image processor, page storage and barcode detector.
 */
class GalleroSDK(context: Context) {

    private val context: Context = context.applicationContext

    fun imageProcessor(): ImageProcessor = ImageProcessor()

    fun pageFileStorage(): PageFileStorage {
        val pageStorage = PageStorage(context)
        return PageFileStorage(PageStorageProcessor(pageStorage), pageStorage)
    }

    /**
     * The detector as Dagger supplies it, through the module's factory.
     */
    fun barcodeDetector(): GalleroBarcodeDetector =
        GalleroSdkModule_GalleroBarcodeDetectorFactory.create(
            GalleroSdkModule(),
            Provider { SapManager() },
            Provider { BlobManager() }
        ).get()
}

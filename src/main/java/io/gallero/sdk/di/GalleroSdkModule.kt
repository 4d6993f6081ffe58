package io.gallero.sdk.di

import dagger.Module
import dagger.Provides
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.blob.BlobManager

@Module
class GalleroSdkModule {

    @Provides
    fun galleroBarcodeDetector(sapManager: SapManager, blobManager: BlobManager): GalleroBarcodeDetector =
        GalleroBarcodeDetector(sapManager, blobManager)
}

/*
 * Each get() call asks both providers for their dependencies and then calls the module's provider
 * method again. The factory keeps no result between calls, so whether a detector is shared depends
 * on the module or on the component's scoping.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.blob.BlobManager;

import javax.inject.Provider;

/**
 * Supplies GalleroBarcodeDetector to Dagger by delegating to the module's provider method with a
 * SapManager and a BlobManager.
 */
public final class GalleroSdkModule_GalleroBarcodeDetectorFactory implements Factory<GalleroBarcodeDetector> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  /**
   * Stores the module and both providers without checking them or calling them; dependencies are
   * resolved only when get() runs.
   */
  public GalleroSdkModule_GalleroBarcodeDetectorFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  public static GalleroSdkModule_GalleroBarcodeDetectorFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_GalleroBarcodeDetectorFactory(module, sapManagerProvider, blobManagerProvider);
  }

  /**
   * Dagger's Preconditions.checkNotNull throws a NullPointerException with the given message if
   * the module method returns null.
   */
  public static GalleroBarcodeDetector galleroBarcodeDetector(
      GalleroSdkModule instance, SapManager sapManager, BlobManager blobManager) {
    return Preconditions.checkNotNull(instance.galleroBarcodeDetector(sapManager, blobManager), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public GalleroBarcodeDetector get() {
    // The SapManager is requested before the BlobManager, in argument order.
    return galleroBarcodeDetector(module, sapManagerProvider.get(), blobManagerProvider.get());
  }
}

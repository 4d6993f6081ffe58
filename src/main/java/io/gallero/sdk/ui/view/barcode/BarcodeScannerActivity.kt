/*
 * Starts from an intent that carries a configuration map and builds a BarcodeCameraView. It links
 * the view to a presenter over the SDK's barcode detector and hands each configuration entry to
 * the helper. The presenter reports barcodes through onBarcodesRead, which may beep, returns them
 * as the OK result and finishes. barcodesOf reads that list back from the result intent.
 */
package io.gallero.sdk.ui.view.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.View
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeCameraConfigurationHelper
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import io.gallero.sdk.ui.view.base.BaseCameraActivity

/**
 * The barcode scanner screen, set up from a configuration map keyed by
 * BarcodeScannerConfigurationParams; it returns the barcodes of the first frame that has any.
 */
class BarcodeScannerActivity : BaseCameraActivity() {

    companion object {
        /**
         * These are the extra keys: newIntent and onCreate share CONFIGURATION, and onBarcodesRead
         * and barcodesOf share BARCODES.
         */
        private const val CONFIGURATION = "io.gallero.sdk.BARCODE_SCANNER_CONFIGURATION"
        private const val BARCODES = "io.gallero.sdk.BARCODES"

        @JvmStatic
        fun newIntent(context: Context, configuration: HashMap<String, Any>): Intent =
            Intent(context, BarcodeScannerActivity::class.java).putExtra(CONFIGURATION, configuration)

        @JvmStatic
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun barcodesOf(result: Intent): List<BarcodeItem> = result.getSerializableExtra(BARCODES) as ArrayList<BarcodeItem>
    }

    override lateinit var cameraScreen: View
    private val configurationHelper = BarcodeCameraConfigurationHelper()

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val barcodeCameraView = BarcodeCameraView(this)
        // This must be assigned before BaseCameraActivity's onPostCreate, which looks up the
        // permission and cancel buttons inside it.
        cameraScreen = barcodeCameraView
        setContentView(barcodeCameraView)
        val presenter = BarcodeCameraPresenter(barcodeCameraView, GalleroSDK(this).barcodeDetector(), ::onBarcodesRead)
        configurationHelper.configuration = intent.getSerializableExtra(CONFIGURATION) as HashMap<String, Any>
        // Every parameter goes to the helper in declaration order, after the presenter exists, so
        // an entry can be routed to the presenter as well as to the view.
        BarcodeScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, presenter, barcodeCameraView, this)
        }
        findViewById<CheckableImageButton>(R.id.flash_icon).setOnClickListener { presenter.toggleFlash() }
    }

    private fun onBarcodesRead(barcodes: List<BarcodeItem>) {
        // Once finish() has been called, any later read is dropped.
        if (isFinishing) return
        if (configurationHelper.isPlaySuccessBeep) {
            ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        }
        // The list is copied into an ArrayList, which is Serializable, so that barcodesOf can cast
        // it back.
        setResult(Activity.RESULT_OK, Intent().putExtra(BARCODES, ArrayList(barcodes)))
        finish()
    }
}

/*
 * onCreate builds the camera view and the field list view and stacks the list over the bottom of
 * the camera. It then hands each configuration entry, together with both presenters and both
 * views, to IdCardConfigurationHelper. The camera presenter owns the flash state and the field
 * list presenter owns the fields. Buttons in the combined hierarchy are wired to both presenters
 * afterwards.
 */
package io.gallero.sdk.ui.view.idcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.BaseCameraActivity
import io.gallero.sdk.ui.view.idcard.configuration.IdCardConfigurationHelper
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

/**
 * The ID card scanner screen, set up from a configuration map keyed by
 * IdCardScannerConfigurationParams: the camera with a card-shaped finder and, below it, the list
 * of scanned fields. Recognising the card is not part of this build.
 */
class IdCardScannerActivity : BaseCameraActivity() {

    companion object {
        private const val CONFIGURATION = "io.gallero.sdk.ID_CARD_SCANNER_CONFIGURATION"

        @JvmStatic
        fun newIntent(context: Context, configuration: HashMap<String, Any>): Intent =
            Intent(context, IdCardScannerActivity::class.java).putExtra(CONFIGURATION, configuration)
    }

    override lateinit var cameraScreen: View

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cameraView = IdCardCameraView(this)
        val fieldListView = IdCardFieldListView(this)
        // Only the camera view becomes cameraScreen, so BaseCameraActivity finds the permission
        // view and the camera there. It must be set before onPostCreate.
        cameraScreen = cameraView
        setContentView(FrameLayout(this).apply {
            addView(cameraView)
            // The list spans the full width, takes only the height it needs and sits on the bottom
            // edge, over the camera.
            addView(fieldListView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM
            ))
        })
        val cameraPresenter = IdCardCameraPresenter(cameraView)
        val fieldListPresenter = IdCardFieldListPresenter(fieldListView)
        val helper = IdCardConfigurationHelper()
        helper.setConfiguration(intent.getSerializableExtra(CONFIGURATION) as HashMap<String, Any>)
        IdCardScannerConfigurationParams.values().forEach {
            helper.applyConfigurationValue(it, cameraPresenter, fieldListPresenter, cameraView, fieldListView, this)
        }
        // The fields are shown after configuration, so the first rendering uses the configured
        // texts and colours. With no fields yet, it shows the empty state.
        fieldListView.showFields(fieldListPresenter.fields)
        findViewById<CheckableImageButton>(R.id.flash_icon).setOnClickListener {
            cameraPresenter.setFlashEnabled(!cameraPresenter.flashEnabled)
        }
        findViewById<Button>(R.id.id_card_clear_button).setOnClickListener { fieldListPresenter.clear() }
    }
}

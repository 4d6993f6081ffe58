/*
 * Applies a key-value map of barcode scanner settings to a barcode camera view, its presenter and
 * the hosting window. The caller first sets the map through configuration, then calls
 * applyConfigurationValue once per parameter. Each call looks up that parameter's key, casts the
 * stored value to the type the target expects, and pushes it into child views found by id, the
 * presenter or the camera view. Most parameters do nothing when their key is absent, but the two
 * top-bar button colors fall back to resource colors. The success-beep setting is only stored here
 * as a flag for other code to read.
 */
package io.gallero.sdk.ui.view.barcode.configuration

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.FinderAspectRatio
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * Holds the current settings map and turns single entries of it into view and presenter changes,
 * one parameter per call.
 */
class BarcodeCameraConfigurationHelper {

    /**
     * Keyed by BarcodeScannerConfigurationParams.key. Values are stored as Any and only get their
     * real type when they are cast while being applied.
     */
    private var barcodeCameraConfiguration: Map<String, Any> = HashMap()

    /**
     * Setting this only replaces the map reference and applies nothing. Values reach the UI only
     * through later applyConfigurationValue calls, which read whichever map is current at that
     * moment.
     */
    var configuration: Map<String, Any>
        get() {
            return barcodeCameraConfiguration
        }
        set(value) {
            barcodeCameraConfiguration = value
        }

    /**
     * Defaults to true and changes only when SUCCESS_BEEP_ENABLED is applied with a key present.
     * Nothing in this class plays a sound.
     */
    var isPlaySuccessBeep: Boolean = true
        private set

    /**
     * Every branch reads the value with an unchecked cast. A stored value of another type, or
     * null, makes the cast throw instead of being skipped. Each branch that uses findViewById
     * expects barcodeCameraView to contain that id. Calling the method twice for the same
     * parameter simply sets the same value again.
     */
    fun applyConfigurationValue(
        value: BarcodeScannerConfigurationParams,
        barcodeCameraPresenter: BarcodeCameraPresenter,
        barcodeCameraView: BarcodeCameraView,
        context: Context
    ) {
        when (value) {
            BarcodeScannerConfigurationParams.BARCODE_FORMATS_FILTER ->
                checkIfValuePresented(value) {
                    // The cast is unchecked for the element type, so only the list itself is
                    // checked here.
                    barcodeCameraView.setBarcodeFormatsFilter(barcodeCameraConfiguration[value.key] as java.util.ArrayList<BarcodeFormat>)
                }

            BarcodeScannerConfigurationParams.BARCODE_IMAGE_GENERATION_TYPE -> checkIfValuePresented(value) {
                // The same value goes to both the view and the presenter, so the two keep a
                // matching generation type.
                barcodeCameraView.setBarcodeImageGenerationType(barcodeCameraConfiguration[value.key] as BarcodeImageGenerationType)
                barcodeCameraPresenter.setBarcodeImageGenerationType(barcodeCameraConfiguration[value.key] as BarcodeImageGenerationType)
            }

            BarcodeScannerConfigurationParams.DELAY_AFTER_FOCUS_COMPLETE_MS -> checkIfValuePresented(value) {
                // The delay is set on the inner camera view, and the stored value must be a Long.
                // An Int value fails the cast.
                val galleroCameraView = barcodeCameraView.findViewById<GalleroCameraView>(R.id.galleroCameraView)
                galleroCameraView.delayAfterFocusCompleteMs = barcodeCameraConfiguration[value.key] as Long
            }

            BarcodeScannerConfigurationParams.FLASH_ENABLED -> checkIfValuePresented(value) {
                barcodeCameraPresenter.setFlashEnabled(barcodeCameraConfiguration[value.key] as Boolean)
            }

            BarcodeScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> checkIfValuePresented(value) {
                isPlaySuccessBeep = barcodeCameraConfiguration[value.key] as Boolean
            }

            BarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE -> checkIfValuePresented(value) {
                barcodeCameraView.setCameraOrientationMode(
                    barcodeCameraConfiguration[value.key] as CameraOrientationMode
                )
            }
            BarcodeScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(value) {
                val color = barcodeCameraConfiguration[value.key] as Int
                // This needs a context that is an Activity, or the cast throws.
                val activity = context as Activity
                val window = activity.window
                window?.apply {
                    // The system draws a status bar color only with this flag set, so it is added
                    // before the color is assigned.
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = color
                }
                // dark icons:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // for Android 6.0 and above:
                    if (ColorUtils.calculateLuminance(color) > 0.5) {
                        window?.decorView?.apply {
                            // Assigning the property replaces all the decor view's existing system
                            // UI flags with this single flag.
                            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }
                }
                // The toolbar and the camera-permission panel share the status bar color.
                barcodeCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(color)
                barcodeCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(color)

            }

            // Both keys share one branch, and it runs even when neither key is set. Whichever
            // parameter is applied, both colors are worked out again, so each color always pairs
            // with the other's current value or its default.
            BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR,
            BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {

                val buttonsColor = if(barcodeCameraConfiguration.containsKey(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                    barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                } else {
                    ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                }
                val buttonsColorInactive = if(barcodeCameraConfiguration.containsKey(BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key)) {
                    barcodeCameraConfiguration[BarcodeScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                } else {
                    ContextCompat.getColor(context, R.color.gallero_sdk_camera_tool_button_color_inactive)
                }
                // Android uses the first state set that matches. Pressed gives the active color,
                // then checked gives the active color, then unchecked gives the inactive color.
                // For example, a checked flash button that is not pressed matches the second
                // entry.
                val colorList = ColorStateList(
                    arrayOf(
                        intArrayOf( android.R.attr.state_pressed),
                        intArrayOf( android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        buttonsColor,
                        buttonsColor,
                        buttonsColorInactive
                    )
                )
                // Only the flash icon gets the full state list. The other views below get the
                // plain active color.
                barcodeCameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(colorList)
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn)
                    .setTextColor(buttonsColor)
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description)
                    .setTextColor(buttonsColor)
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn)
                    .setTextColor(buttonsColor)
                barcodeCameraView.findViewById<ImageView>(R.id.camera_permission_icon)
                    .setColorFilter(buttonsColor)
            }

            BarcodeScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> checkIfValuePresented(value) {
                val finderOverlayView = barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                finderOverlayView.setOverlayColor(barcodeCameraConfiguration[value.key] as Int)
            }

            BarcodeScannerConfigurationParams.FINDER_LINE_COLOR -> checkIfValuePresented(value) {
                val finderOverlayView = barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                finderOverlayView.setStrokeColor(barcodeCameraConfiguration[value.key] as Int)
            }

            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> checkIfValuePresented(value) {
                val finderOverlayText = barcodeCameraView.findViewById<TextView>(R.id.finder_description)
                finderOverlayText.setTextColor(barcodeCameraConfiguration[value.key] as Int)
            }

            BarcodeScannerConfigurationParams.FINDER_ASPECT_RATIO -> checkIfValuePresented(value) {
                // Both fixed finder dimensions are reset to 0 before the ratio list is replaced.
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).fixedFinderHeight = 0
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).fixedFinderWidth = 0
                // Any earlier ratios are replaced by a list holding only the configured ratio.
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).requiredAspectRatios = listOf(barcodeCameraConfiguration[value.key]
                        as FinderAspectRatio)
            }

            BarcodeScannerConfigurationParams.FINDER_LINE_WIDTH -> checkIfValuePresented(value) {
                val finderOverlayView = barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                // The width must be stored as an Int. The unit is whatever
                // FinderOverlayView.setStrokeWidth expects.
                finderOverlayView.setStrokeWidth(barcodeCameraConfiguration[value.key] as Int)
            }

            BarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE -> checkIfValuePresented(value) {
                val cancelButton = barcodeCameraView.findViewById<TextView>(R.id.cancelBtn)
                cancelButton.text = barcodeCameraConfiguration[value.key] as String
            }

            BarcodeScannerConfigurationParams.FINDER_TEXT_HINT -> checkIfValuePresented(value) {
                val finderOverlayText = barcodeCameraView.findViewById<TextView>(R.id.finder_description)
                finderOverlayText.text = barcodeCameraConfiguration[value.key] as String
            }

            BarcodeScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(value) {
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description).text = barcodeCameraConfiguration[value.key] as String
            }

            BarcodeScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(value) {
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).text = barcodeCameraConfiguration[value.key] as String
            }

            BarcodeScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> checkIfValuePresented(value) {
                // One Boolean controls caps on both the cancel button and the enable-camera
                // button.
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).isAllCaps = barcodeCameraConfiguration[value.key] as Boolean
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).isAllCaps = barcodeCameraConfiguration[value.key] as Boolean
            }
        }
    }

    /**
     * Runs block only when the key exists in the map, even if the mapped value is null. The
     * argument passed in is always true, and the branches above do not use it.
     */
    private fun checkIfValuePresented(value: BarcodeScannerConfigurationParams, block: (Any) -> Unit) {
        if (barcodeCameraConfiguration.containsKey(value.key)) block.invoke(true)
    }
}

package io.gallero.sdk.ui.view.idcard.configuration

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.camera.AdaptiveFinderOverlayView
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter
import io.gallero.sdk.ui.view.idcard.IdCardCameraView
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

/**
 * Applies one configuration entry at a time to the ID card camera screen and its field list. The
 * map is held as given and not copied, so entries added to it later are seen by later
 * applyConfigurationValue calls.
 */
internal class IdCardConfigurationHelper {
    companion object {
        /**
         * Alpha on the 0..255 scale, so about 39% opacity. An action color of 0xFF2196F3 becomes
         * 0x642196F3 while the submit button is disabled.
         */
        private const val DISABLED_SUBMIT_ALPHA = 100
    }

    private var idCardCameraConfiguration: Map<String, Any> = HashMap()

    /**
     * Replaces the whole map. Keys left out of the new map fall back to view defaults or are
     * skipped on the next apply, depending on the branch.
     */
    fun setConfiguration(map: Map<String, Any>) {
        idCardCameraConfiguration = map
    }

    @SuppressLint("RestrictedApi")
    internal fun applyConfigurationValue(
        param: IdCardScannerConfigurationParams,
        cameraPresenter: IdCardCameraPresenter,
        cardFieldPresenter: IdCardFieldListPresenter,
        cameraView: IdCardCameraView,
        allDataView: IdCardFieldListView,
        context: Context,
    ) {
        // Most branches change nothing when their key is absent. The top bar button colors and the
        // DETAILS_* colors always apply something, using resource or theme defaults when the key
        // is missing. Values of the wrong type throw ClassCastException at the cast.
        when (param) {
            IdCardScannerConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(param) {
                    cameraPresenter.setFlashEnabled(it as Boolean)
                }
            }
            IdCardScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(param) {
                    cameraView.setCameraOrientationMode(it as CameraOrientationMode)
                }
            }
            // Set top toolbar background color
            IdCardScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(param) {
                    val colorInt = (idCardCameraConfiguration[param.key] as Int)
                    // The context must be an Activity, because window colors are set through it.
                    // Any other context fails this cast.
                    val activity = (context as Activity)
                    activity.window?.let { window ->
                        window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.statusBarColor = colorInt
                        // On a light bar (luminance above 0.5) the status bar icons are switched
                        // to dark so they stay visible. The light status bar flag exists only from
                        // API 23 (M). A bar color of 0xFFFFFFFF has luminance 1.0 and takes this
                        // path, while 0xFF000000 has luminance 0.0 and does not.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(
                                colorInt
                            ) > 0.5
                        ) {
                            val decorView = window.decorView
                            if (decorView != null)
                                // This is a plain assignment, so any other system UI visibility
                                // flags set on the decor view are replaced.
                                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }
                    val topToolbar = cameraView.findViewById<Toolbar>(R.id.cameraTopToolbar)
                    topToolbar.setBackgroundColor(colorInt)
                    val cameraPermissionView =
                        cameraView.findViewById<LinearLayout>(R.id.cameraPermissionView)
                    cameraPermissionView.setBackgroundColor(colorInt)
                }
            }
            // Set top tool bar elements active/inactive colors
            IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR, IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                // Both keys share this branch, and it does not check whether the current key is
                // present. Applying either one reads both colors fresh from the map and uses the
                // accent or inactive color resource for whichever key is missing.
                val activeColor =
                    if (idCardCameraConfiguration.containsKey(IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key)) {
                        idCardCameraConfiguration[IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
                    }
                val inactiveColor =
                    if (idCardCameraConfiguration.containsKey(
                            IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key
                        )
                    ) {
                        idCardCameraConfiguration[IdCardScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int
                    } else {
                        ContextCompat.getColor(
                            context, R.color.gallero_sdk_camera_tool_button_color_inactive
                        )
                    }
                // A ColorStateList uses the first state set that matches. A pressed button
                // therefore shows the active color even if it is unchecked, and the unchecked
                // entry only applies when the button is not pressed.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked),
                    ), intArrayOf(
                        activeColor, activeColor, inactiveColor
                    )
                )
                val flashIcon = cameraView.findViewById<CheckableImageButton>(R.id.flash_icon)
                val cancelBtn = cameraView.findViewById<TextView>(R.id.cancelBtn)
                val cameraPermissionDescription =
                    cameraView.findViewById<TextView>(R.id.camera_permission_description)
                val enableCameraBtn = cameraView.findViewById<Button>(R.id.enableCameraBtn)
                val cameraPermissionIcon =
                    cameraView.findViewById<ImageView>(R.id.camera_permission_icon)
                // Only the flash toggle has a checked state, so it is the only view that gets the
                // state list. Every other view here is tinted with the active color alone.
                flashIcon.setColorFilter(colorStateList)
                cancelBtn.setTextColor(activeColor)
                cameraPermissionDescription.setTextColor(activeColor)
                enableCameraBtn.setTextColor(activeColor)
                cameraPermissionIcon.setColorFilter(activeColor)
            }
            /*  Set camera overlay color. To create hole inside cameraOverlay
                an AdaptiveFinderOverlayView is used inside camera screen view.*/
            IdCardScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(param) {
                    val finderOverlayView = cameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    finderOverlayView.setOverlayColor(it as Int)
                }
            }
            // Set finder line color for camera overlay
            IdCardScannerConfigurationParams.FINDER_LINE_COLOR ->{
                checkIfValuePresented(param) {
                    val finderOverlayView = cameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    finderOverlayView.setStrokeColor(it as Int)
                }
            }
            // Set finder line width for camera overlay
            IdCardScannerConfigurationParams.FINDER_LINE_WIDTH ->{
                checkIfValuePresented(param) {
                    val finderOverlayView = cameraView.findViewById<AdaptiveFinderOverlayView>(R.id.finder_overlay)
                    finderOverlayView.setStrokeWidth((it as Int))
                }
            }
            // Set cancel button title.
            IdCardScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    val cancelButton = cameraView.findViewById<TextView>(R.id.cancelBtn)
                    cancelButton.text = it as String
                }
            }
            // Set Enable Camera explanation text.
            IdCardScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(param) {
                    val cameraPermissionExplanationText =
                        cameraView.findViewById<TextView>(R.id.camera_permission_description)
                    cameraPermissionExplanationText.text = it as String
                }
            }
            // Set Enable Camera text button title
            IdCardScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    val enableCameraAccessBtn = cameraView.findViewById<Button>(R.id.enableCameraBtn)
                    enableCameraAccessBtn.text = it as String
                }
            }
            // Set Clear button title.
            IdCardScannerConfigurationParams.CLEAR_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    val clearBtn = allDataView.findViewById<Button>(R.id.id_card_clear_button)
                    clearBtn.text = it as String
                }
            }
            // Set StartScanning button title.
            IdCardScannerConfigurationParams.START_SCANNING_TITLE -> {
                checkIfValuePresented(param) {
                    // Stored on the list view's configuration rather than set on a view here. The
                    // same applies to the other allDataView.configuration fields below.
                    allDataView.configuration.startScanningTitle = (it as String)
                }
            }
            // Set Submit button title.
            IdCardScannerConfigurationParams.SUBMIT_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    val submitBtn = allDataView.findViewById<Button>(R.id.id_card_submit_button)
                    submitBtn.text = it as String
                }
            }
            // Set detailsBackgroundColor for bottom sheet. Falls back to the details_color_background theme attribute.
            IdCardScannerConfigurationParams.DETAILS_BACKGROUND_COLOR -> {
                // A missing key gives null, and the theme attribute is used instead. Unlike the
                // gated branches, this always sets a background color.
                val backgroundColor = idCardCameraConfiguration[param.key] as Int?
                allDataView.setBottomSheetBackgroundColor(
                    backgroundColor ?: getColor(context, R.attr.details_color_background)
                )
            }
            // Set detailsPrimaryColor for all texts in bottom sheet. Falls back to the details_color_primary theme attribute.
            IdCardScannerConfigurationParams.DETAILS_PRIMARY_COLOR -> {
                val primaryColor = idCardCameraConfiguration[param.key] as Int?
                allDataView.setBottomSheetPrimaryColor(
                    primaryColor ?: getColor(context, R.attr.details_color_primary)
                )
            }
            // Set detailsActionColor for the submit button text, dimmed while the button is disabled.
            // Falls back to the details_color_accent theme attribute.
            IdCardScannerConfigurationParams.DETAILS_ACTION_COLOR -> {
                // Falls back to the details_color_accent theme attribute when the key is absent.
                // The submit button text color is therefore always replaced.
                val actionColor = idCardCameraConfiguration[param.key] as Int? ?:
                getColor(context, R.attr.details_color_accent)
                allDataView.findViewById<Button>(R.id.id_card_submit_button).setTextColor(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(),
                        ),
                        intArrayOf(
                            Color.argb(
                                DISABLED_SUBMIT_ALPHA,
                                Color.red(actionColor),
                                Color.green(actionColor),
                                Color.blue(actionColor),
                            ),
                            actionColor
                        )
                    )
                )
            }
            // Set fieldsCountTextColor for details header.
            IdCardScannerConfigurationParams.FIELDS_COUNT_TEXT_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldsCountTextColor = (it as Int)
                }
            }
            /* Set color for text field that indicates the high confidence of detected field.
               ( Used in all data part of configuration ). */
            IdCardScannerConfigurationParams.FIELD_CONFIDENCE_HIGH_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldConfidenceHighColor = (it as Int)
                }
            }
            IdCardScannerConfigurationParams.FIELD_CONFIDENCE_MODERATE_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldConfidenceModerateColor = (it as Int)
                }
            }
            IdCardScannerConfigurationParams.FIELD_CONFIDENCE_LOW_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldConfidenceLowColor = (it as Int)
                }
            }
            /* Set color for text field that corresponds to data field ( NAME, SURNAME etc..
               and data )*/
            IdCardScannerConfigurationParams.FIELD_CONFIDENCE_TEXT_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldConfidenceTextColor = (it as Int)
                }
            }
            // Set TIP text color.
            IdCardScannerConfigurationParams.TIP_TEXT_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.tipTextColor = (it as Int)
                }
            }
            // Set Tip background color
            IdCardScannerConfigurationParams.TIP_BACKGROUND_COLOR -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.tipBackgroundColor = (it as Int)
                }
            }
            // Set fields count text string
            IdCardScannerConfigurationParams.FIELDS_COUNT_TEXT -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.fieldsCountText = it as String
                }
            }
            // Set confidence value text
            IdCardScannerConfigurationParams.CONFIDENCE_VALUE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.confidenceValue = it as String
                }
            }
            // Set back side of card title
            IdCardScannerConfigurationParams.SCAN_BACK_SIDE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.scanBackSideTitle = it as String
                }
            }
            // Set front side of card title
            IdCardScannerConfigurationParams.SCAN_FRONT_SIDE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.scanFrontSideTitle = it as String
                }
            }
            // Set scanned everything title
            IdCardScannerConfigurationParams.SCANNED_EVERYTHING_TITLE -> {
                checkIfValuePresented(param) {
                   allDataView.configuration.scannedEverythingTitle = it as String
                }
            }
            // Set image title
            IdCardScannerConfigurationParams.IMAGE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.imageTitle = it as String
                }
            }
            // Set text when no data is available.
            IdCardScannerConfigurationParams.NO_DATA_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.noDataTitle = it as String
                }
            }
            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_ISSUE_DATE_TITLE -> {
                checkIfValuePresented(param) {
                    // Every FIELD_*_TITLE branch writes a label into customTranslationMap under
                    // its field type. Applying the same param again overwrites the earlier label.
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.IssueDate] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_HEIGHT_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Height] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_EYE_COLOR_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.EyeColor] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_PIN_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.PIN] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_EXPIRY_DATE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.ExpiryDate] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_BIRTH_PLACE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Birthplace] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_NATIONALITY_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Nationality] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_BIRTH_DATE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.BirthDate] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_GIVEN_NAMES_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.GivenNames] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_SURNAME_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Surname] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_ID_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.ID] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_ISSUING_AUTHORITY_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.IssuingAuthority] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_ADDRESS_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Address] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_PSEUDONYM_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Pseudonym] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_MRZ_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.MRZ] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_SIGNATURE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Signature] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_PHOTO_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Photo] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_GENDER_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.Gender] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_COUNTRY_CODE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.CountryCode] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_PASSPORT_TYPE_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.PassportType] =
                        (it as String)
                }
            }

            // Set text for field that is displayed next to the mapped data field.(NAME, SURNAME etc..)
            IdCardScannerConfigurationParams.FIELD_MAIDEN_NAME_TITLE -> {
                checkIfValuePresented(param) {
                    allDataView.configuration.customTranslationMap[IdScanResult.Field.Type.MaidenName] =
                        (it as String)
                }
            }

            // Set should savePhotoImage In Storage.
            IdCardScannerConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE -> {
                checkIfValuePresented(param) {
                    // The flag goes to the presenter, not to a view. It is read from there rather
                    // than from this map.
                    cardFieldPresenter.setSavePhotoImageAllowed(it as Boolean)
                }
            }
            // Set should saveSignatureImage In Storage.
            IdCardScannerConfigurationParams.SHOULD_SAVE_SIGNATURE_IMAGE_IN_STORAGE -> {
                checkIfValuePresented(param) {
                    cardFieldPresenter.setSaveSignatureImageAllowed(it as Boolean)
                }
            }
            // Should use all caps for buttons.
            IdCardScannerConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                checkIfValuePresented(param) {
                    // One flag covers the buttons on both the field list and the camera screen, so
                    // they cannot be set to different cases here.
                    val allCaps = it as Boolean
                    val clearBtn = allDataView.findViewById<Button>(R.id.id_card_clear_button)
                    clearBtn.isAllCaps = allCaps
                    val submitBtn = allDataView.findViewById<Button>(R.id.id_card_submit_button)
                    submitBtn.isAllCaps = allCaps
                    val enableCameraBtn = cameraView.findViewById<Button>(R.id.enableCameraBtn)
                    enableCameraBtn.isAllCaps = allCaps
                    val cancelBtn = cameraView.findViewById<TextView>(R.id.cancelBtn)
                    cancelBtn.isAllCaps = allCaps
                }
            }
            else -> {}
        }
    }

    @SuppressLint("ResourceType")
    private fun getColor(context: Context, @AttrRes attr: Int): Int {
        val typedArray = context.obtainStyledAttributes(
            intArrayOf(
                attr
            )
        )
        // getColor takes a literal colour as well as a colour resource the theme points to
        try { return typedArray.getColor(0, 0) }
        finally { typedArray.recycle() }
    }

    /**
     * Runs the block only when the key is present in the map. An absent key leaves the target view
     * or setting unchanged. The expression evaluates to null in that case, and the caller ignores
     * it.
     */
    private fun checkIfValuePresented(param: IdCardScannerConfigurationParams, block: (it: Any) -> Unit) =
        idCardCameraConfiguration.containsKey(param.key).takeIf { it } ?.also {
            // The value is passed in as Any, and each caller casts it to the type its param
            // expects.
            block(idCardCameraConfiguration[param.key] as Any)
        }
}

/*
 * Inflates the field list layout and renders scanned fields into it. Each showFields call rebuilds
 * the whole list and rereads the nested Configuration, so changes to it appear at the next call.
 * primaryColor, set through setBottomSheetPrimaryColor, colours the field rows, the no-data text
 * and the clear button.
 */
package io.gallero.sdk.ui.view.idcard.list

import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.idcard.R

/**
 * The bottom sheet listing the scanned fields of an ID card, with a clear and a submit button.
 */
class IdCardFieldListView(context: Context) : FrameLayout(context) {

    /** Texts and colours of the list, read each time it is shown. */
    class Configuration {
        var startScanningTitle = "Start scanning"
        /**
         * Its placeholder receives the field count, so the default turns 3 into "3 fields".
         */
        var fieldsCountText = "%d fields"
        var fieldsCountTextColor = Color.DKGRAY
        var fieldConfidenceHighColor = Color.rgb(46, 125, 50)
        var fieldConfidenceModerateColor = Color.rgb(239, 108, 0)
        var fieldConfidenceLowColor = Color.rgb(198, 40, 40)
        var fieldConfidenceTextColor = Color.WHITE
        var tipTextColor = Color.WHITE
        var tipBackgroundColor = Color.DKGRAY
        var confidenceValue = "Confidence"
        var scanFrontSideTitle = "Scan the front side"
        var scanBackSideTitle = "Scan the back side"
        var scannedEverythingTitle = "Everything scanned"
        var imageTitle = "Image"
        var noDataTitle = "No data"
        /**
         * Maps each field type to a display name; a type missing here is shown by its enum name.
         */
        val customTranslationMap = HashMap<IdScanResult.Field.Type, String>()
    }

    val configuration = Configuration()
    /**
     * Stays black until setBottomSheetPrimaryColor is called.
     */
    private var primaryColor = Color.BLACK

    init {
        inflate(context, R.layout.gallero_idcard_field_list, this)
    }

    fun setBottomSheetBackgroundColor(color: Int) {
        findViewById<LinearLayout>(R.id.id_card_sheet).setBackgroundColor(color)
    }

    fun setBottomSheetPrimaryColor(color: Int) {
        primaryColor = color
        findViewById<TextView>(R.id.id_card_clear_button).setTextColor(color)
    }

    /**
     * Shows the fields under their titles, each with its confidence in its colour; with none,
     * the no-data title.
     */
    fun showFields(fields: List<IdScanResult.Field>) {
        findViewById<TextView>(R.id.id_card_fields_count).apply {
            text = String.format(configuration.fieldsCountText, fields.size)
            setTextColor(configuration.fieldsCountTextColor)
        }
        findViewById<TextView>(R.id.id_card_tip).apply {
            // Any field at all switches the tip from the front-side title to the
            // everything-scanned title.
            text = if (fields.isEmpty()) configuration.scanFrontSideTitle else configuration.scannedEverythingTitle
            setTextColor(configuration.tipTextColor)
            setBackgroundColor(configuration.tipBackgroundColor)
        }
        val list = findViewById<LinearLayout>(R.id.id_card_fields)
        // Old rows are removed first, so repeated calls replace the list instead of appending to
        // it.
        list.removeAllViews()
        if (fields.isEmpty()) {
            list.addView(TextView(context).apply { text = configuration.noDataTitle; setTextColor(primaryColor) })
        }
        fields.forEach { field ->
            list.addView(TextView(context).apply {
                text = "${configuration.customTranslationMap[field.type] ?: field.type.name}: ${field.value}"
                setTextColor(primaryColor)
            })
            list.addView(TextView(context).apply {
                // The percentage is truncated, so 0.876 shows 87%.
                text = "${configuration.confidenceValue} ${(field.confidence * 100).toInt()}%"
                setTextColor(configuration.fieldConfidenceTextColor)
                // Each band includes its lower bound: 0.8 and above is high, 0.5 up to 0.8 is
                // moderate, and anything below 0.5 is low.
                setBackgroundColor(when {
                    field.confidence >= 0.8 -> configuration.fieldConfidenceHighColor
                    field.confidence >= 0.5 -> configuration.fieldConfidenceModerateColor
                    else -> configuration.fieldConfidenceLowColor
                })
            })
        }
        // Submitting needs at least one field.
        findViewById<Button>(R.id.id_card_submit_button).isEnabled = fields.isNotEmpty()
    }
}

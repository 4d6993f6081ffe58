package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet

/**
 * A finder overlay shaped like an ID card (85.60 x 53.98 mm).
 */
class AdaptiveFinderOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FinderOverlayView(context, attrs) {

    init {
        requiredAspectRatios = listOf(FinderAspectRatio(85.60, 53.98))
    }
}

package io.gallero.sdk.ui.view.base.configuration

import android.content.pm.ActivityInfo

/**
 * The orientation a camera screen is locked to.
 */
enum class CameraOrientationMode(val screenOrientation: Int) {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
}

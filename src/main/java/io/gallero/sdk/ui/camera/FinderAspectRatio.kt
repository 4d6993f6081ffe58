package io.gallero.sdk.ui.camera

import java.io.Serializable

/**
 * The shape of the finder, as width to height.
 */
data class FinderAspectRatio(val width: Double, val height: Double) : Serializable {
    fun ratio() = width / height
}

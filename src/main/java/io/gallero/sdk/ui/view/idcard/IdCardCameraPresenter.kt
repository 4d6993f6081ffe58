/*
 * Keeps the flash state and mirrors each change onto the camera view.
 */
package io.gallero.sdk.ui.view.idcard

class IdCardCameraPresenter(private val view: IdCardCameraView) {

    var flashEnabled = false
        private set

    fun setFlashEnabled(enabled: Boolean) {
        flashEnabled = enabled
        view.showFlash(enabled)
    }
}

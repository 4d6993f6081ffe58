package io.gallero.sdk.ui.view.idcard.list

import io.gallero.sdk.idcardscanner.IdScanResult

/**
 * Holds the scanned fields for the field list, and whether the photo and signature images may be
 * saved with them.
 */
class IdCardFieldListPresenter(private val view: IdCardFieldListView) {

    var isSavePhotoImageAllowed = false
        private set
    var isSaveSignatureImageAllowed = false
        private set
    var fields: List<IdScanResult.Field> = emptyList()
        private set

    fun setSavePhotoImageAllowed(allowed: Boolean) {
        isSavePhotoImageAllowed = allowed
    }

    fun setSaveSignatureImageAllowed(allowed: Boolean) {
        isSaveSignatureImageAllowed = allowed
    }

    fun clear() {
        fields = emptyList()
        view.showFields(fields)
    }
}

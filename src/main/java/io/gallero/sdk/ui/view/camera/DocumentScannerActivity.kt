/*
 * Runs on a DocumentScannerConfiguration taken from the start intent. onCreate styles the layout
 * from it and registers onFrame with the camera. onFrame runs each frame through DocumentDetector,
 * draws the polygon, sets the hint and counts consecutive OK frames. Once that count reaches a
 * threshold derived from autoSnappingSensitivity, onFrame calls snap. snap stores the frame and a
 * cropped, size-limited document image in PageFileStorage. It then finishes at once, unless
 * multi-page is enabled, in which case the multi-page button finishes.
 */
package io.gallero.sdk.ui.view.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.contourdetector.DetectionStatus
import io.gallero.sdk.contourdetector.DocumentDetector
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.R
import io.gallero.sdk.ui.view.base.BaseCameraActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import kotlin.math.roundToInt

/**
 * The document scanner screen: finds the document in each camera frame, guides the user, snaps
 * the page (by itself once the detection stays OK) and returns the stored pages.
 */
class DocumentScannerActivity : BaseCameraActivity() {

    companion object {
        private const val CONFIGURATION = "io.gallero.sdk.DOCUMENT_SCANNER_CONFIGURATION"
        private const val PAGES = "io.gallero.sdk.PAGES"

        @JvmStatic
        fun newIntent(context: Context, configuration: DocumentScannerConfiguration): Intent =
            Intent(context, DocumentScannerActivity::class.java).putExtra(CONFIGURATION, configuration)

        /** The pages of a result intent. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun pagesOf(result: Intent): List<Page> = result.getSerializableExtra(PAGES) as ArrayList<Page>
    }

    override lateinit var cameraScreen: View
    private lateinit var configuration: DocumentScannerConfiguration
    private lateinit var pageFileStorage: PageFileStorage
    private val detector = DocumentDetector()
    private val pages = ArrayList<Page>()
    private var autoSnapping = true
    /**
     * Counts consecutive frames whose detection is OK; any other status resets it to 0.
     */
    private var steadyFrames = 0
    /**
     * Holds the newest frame and its polygon for the shutter button. It stays null until the first
     * frame arrives, so an early press does nothing.
     */
    private var lastFrame: Bitmap? = null
    private var lastPolygon: List<PointF> = emptyList()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallero_document_scanner)
        // This must be set before anything reads cameraView, whose getter searches cameraScreen.
        // It must also be set before BaseCameraActivity's onPostCreate wires the permission and
        // cancel buttons inside it.
        cameraScreen = findViewById(R.id.documentScannerRoot)!!
        configuration = intent.getSerializableExtra(CONFIGURATION) as DocumentScannerConfiguration
        pageFileStorage = GalleroSDK(this).pageFileStorage()
        requestedOrientation = configuration.orientationLockMode.screenOrientation

        cameraScreen.setBackgroundColor(configuration.cameraBackgroundColor)
        cameraView.previewMode = configuration.cameraPreviewMode
        cameraView.flashEnabled = configuration.flashEnabled
        cameraView.addFrameHandler(::onFrame)
        findViewById<TextView>(R.id.userGuidanceHint).apply {
            setBackgroundColor(configuration.userGuidanceBackgroundColor)
            setTextColor(configuration.userGuidanceTextColor)
        }
        findViewById<TextView>(R.id.cancelBtn).apply {
            text = configuration.cancelButtonTitle
            setTextColor(configuration.topBarButtonsActiveColor)
        }
        findViewById<TextView>(R.id.flashBtn).apply {
            text = configuration.flashButtonTitle
            setTextColor(configuration.topBarButtonsActiveColor)
            isSelected = cameraView.flashEnabled
            setOnClickListener {
                cameraView.flashEnabled = !cameraView.flashEnabled
                isSelected = cameraView.flashEnabled
            }
        }
        findViewById<TextView>(R.id.camera_permission_description).text = configuration.enableCameraExplanationText
        findViewById<Button>(R.id.enableCameraBtn).text = configuration.enableCameraButtonTitle
        findViewById<View>(R.id.bottomBar).setBackgroundColor(configuration.bottomBarBackgroundColor)
        bottomBarButton(R.id.shutterBtn, configuration.shutterButtonHidden) { lastFrame?.let { snap(it, lastPolygon) } }
        // The button's selected state mirrors autoSnapping. It starts true through the returned
        // Button and flips with the flag on each click.
        bottomBarButton(R.id.autoSnapBtn, configuration.autoSnappingButtonHidden) {
            autoSnapping = !autoSnapping
            it.isSelected = autoSnapping
        }.isSelected = autoSnapping
        // The button is hidden when multi-page is off, since snap then finishes by itself. A click
        // finishes with the pages collected so far, possibly none.
        bottomBarButton(R.id.multiPageBtn, configuration.multiPageButtonHidden || !configuration.multiPageEnabled) {
            finishWithPages()
        }
    }

    /**
     * Returns the button so the caller can adjust it further.
     */
    private fun bottomBarButton(id: Int, hidden: Boolean, onClick: (View) -> Unit): Button =
        findViewById<Button>(id)!!.apply {
            visibility = if (hidden) View.GONE else View.VISIBLE
            setTextColor(configuration.bottomBarButtonsColor)
            setOnClickListener(onClick)
        }

    private fun onFrame(frame: Bitmap) {
        val detection = detector.detect(frame, configuration.acceptedSizeScore, configuration.ignoreBadAspectRatio)
        val ok = detection.status == DetectionStatus.OK
        findViewById<PolygonView>(R.id.polygonView).setPolygon(
            detection.polygon, if (ok) configuration.polygonColorOK else configuration.polygonColor
        )
        // The when has no else branch, so every DetectionStatus value needs a hint here.
        findViewById<TextView>(R.id.userGuidanceHint).text = when (detection.status) {
            DetectionStatus.OK -> configuration.textHintOK
            DetectionStatus.BAD_ANGLES -> configuration.textHintBadAngles
            DetectionStatus.BAD_ASPECT_RATIO -> configuration.textHintBadAspectRatio
            DetectionStatus.TOO_SMALL -> configuration.textHintTooSmall
            DetectionStatus.NOTHING_DETECTED -> configuration.textHintNothingDetected
            DetectionStatus.TOO_DARK -> configuration.textHintTooDark
        }
        lastFrame = frame
        lastPolygon = detection.polygon
        steadyFrames = if (ok) steadyFrames + 1 else 0
        // Higher sensitivity means fewer steady frames. A sensitivity of 0.66 gives round(3.4) = 3
        // frames, 0 gives 10, and 1 or more gives 1 through maxOf.
        val framesToWait = maxOf(1, ((1 - configuration.autoSnappingSensitivity) * 10).roundToInt())
        if (autoSnapping && steadyFrames >= framesToWait) {
            // The count is reset so that, in multi-page mode, the next automatic snap needs a
            // fresh run of OK frames.
            steadyFrames = 0
            snap(frame, detection.polygon)
        }
    }

    /**
     * Stores the frame as a page whose document image is the part inside the polygon, within the
     * size limit.
     */
    private fun snap(frame: Bitmap, polygon: List<PointF>) {
        // The id returned by add names the page. Both document file types then receive the same
        // cropped image.
        val pageId = pageFileStorage.add(frame)
        val document = limitSize(crop(frame, polygon))
        pageFileStorage.setImageForId(document, pageId, PageFileStorage.PageFileType.DOCUMENT)
        pageFileStorage.setImageForId(document, pageId, PageFileStorage.PageFileType.UNFILTERED_DOCUMENT)
        pages += Page(pageId)
        if (configuration.multiPageEnabled) {
            // In multi-page mode the button shows the count, for example the pages string followed
            // by (2) after two snaps.
            findViewById<Button>(R.id.multiPageBtn).text = getString(R.string.gallero_pages) + " (" + pages.size + ")"
        } else {
            finishWithPages()
        }
    }

    /**
     * Takes the polygon's bounding box, with corners given as fractions of the frame. For example,
     * x from 0.2 to 0.5 on a 300-wide frame gives left 60 and right 150 + 1 = 151, a width of 91.
     * The +1 keeps the last covered pixel, and minOf caps right and bottom at the frame edge when
     * a corner lies at 1.0. An empty polygon returns the frame itself.
     */
    private fun crop(frame: Bitmap, polygon: List<PointF>): Bitmap {
        if (polygon.isEmpty()) return frame
        val left = (polygon.minOf { it.x } * frame.width).toInt()
        val top = (polygon.minOf { it.y } * frame.height).toInt()
        val right = (polygon.maxOf { it.x } * frame.width).toInt() + 1
        val bottom = (polygon.maxOf { it.y } * frame.height).toInt() + 1
        return Bitmap.createBitmap(frame, left, top, minOf(right, frame.width) - left, minOf(bottom, frame.height) - top)
    }

    private fun limitSize(document: Bitmap): Bitmap {
        // A limit of 0 or less falls back to the image's own size, which means no limit on that
        // side.
        val maxWidth = configuration.documentImageMaxWidth.takeIf { it > 0 } ?: document.width
        val maxHeight = configuration.documentImageMaxHeight.takeIf { it > 0 } ?: document.height
        // The smaller ratio wins and the image is never enlarged. For example, 2000x1000 with a
        // 1000 width limit and no height limit gives a scale of 0.5 and a 1000x500 image.
        val scale = minOf(1f, maxWidth.toFloat() / document.width, maxHeight.toFloat() / document.height)
        if (scale >= 1f) return document
        return Bitmap.createScaledBitmap(
            document, maxOf(1, (document.width * scale).toInt()), maxOf(1, (document.height * scale).toInt()), true
        )
    }

    private fun finishWithPages() {
        // The result is OK even when pages is empty.
        setResult(Activity.RESULT_OK, Intent().putExtra(PAGES, pages))
        finish()
    }
}

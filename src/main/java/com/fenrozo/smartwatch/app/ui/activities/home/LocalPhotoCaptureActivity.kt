/*
 * The activity gets an image either from the back camera (through the on-screen shutter or a
 * remote TAKE_PHOTO event) or from the gallery, then decodes it, applies its EXIF rotation and
 * shows it under a crop overlay. On confirm, it writes the cropped region to a cache JPEG and
 * starts LocalPhotoResultActivity with the file path, the mode and the target language. The screen
 * has two states. In camera mode the preview is visible and the camera is bound; in crop mode the
 * captured image and the overlay are visible and the camera is unbound. switchToCropMode and
 * switchToCameraMode move between them, and capturedBitmap holds the image only while cropping. In
 * TRANSLATION mode the target language is seeded synchronously, then may be replaced by an async
 * lookup or by a pick from the popup menu.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.DeviceControlAppEnum
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceControlAppEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityLocalPhotoCaptureBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.GlassLanguageDisplayFormatter
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.AudioFocusManager
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Photo capture activity: back camera or gallery image -> crop -> result.
 * QA: crop -> result. Translation: crop -> result with target language.
 */
class LocalPhotoCaptureActivity :
    BaseActivity<ActivityLocalPhotoCaptureBinding>(R.layout.activity_local_photo_capture) {

    companion object {
        /** Requested capture target; device may choose a supported resolution closest to this. */
        private val CAPTURE_TARGET_SIZE = Size(1920, 1080)
    }

    /**
     * imageCapture and camera are non-null only while use cases are bound; releaseCamera nulls
     * both, so takePhoto and toggleFlash do nothing in crop mode.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Mirrors the last state passed to enableTorch; switchToCropMode turns it off so the flash
     * icon and the torch agree when the camera restarts.
     */
    private var torchOn = false
    private lateinit var cameraExecutor: ExecutorService

    /**
     * The decoded, rotated image shown in crop mode; cropAndContinue maps the overlay onto its
     * pixel size; it is null while in camera mode.
     */
    private var capturedBitmap: Bitmap? = null

    /**
     * Time in milliseconds of the last accepted remote shutter event, used for the 1500 ms
     * debounce.
     */
    private var lastShutterTime = 0L

    /**
     * Any value other than "TRANSLATION" gets the QA title and no language selector, but the
     * string is still forwarded unchanged to the result screen.
     */
    private var mode: String = "QA"
    /**
     * Stays empty in QA mode and is still sent as EXTRA_TARGET_LANG.
     */
    private var targetLangCode: String = ""
    private var targetLangLabel: String = ""

    override val skinEnabled: Boolean = false

    /**
     * Registered as a field initializer so registration happens before the activity is started; a
     * cancelled pick delivers a null uri and nothing happens.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? -> uri?.let { loadGalleryImageForCrop(it) } }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A missing extra falls back to QA.
        mode = intent.getStringExtra("EXTRA_MODE") ?: "QA"

        mBinding.tvTitle.setText(
            if (mode == "TRANSLATION") R.string.home_func_photo_translation else R.string.home_func_visual_qa
        )
        mBinding.tvSourceLang.setText(R.string.local_photo_auto_detect)

        // The crop overlay's visibility serves as the state flag: in crop mode, back returns to
        // the camera and rebinds it instead of closing the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mBinding.cropOverlay.visibility == View.VISIBLE) {
                    switchToCameraMode()
                } else {
                    finish()
                }
            }
        })

        if (mode == "TRANSLATION") {
            mBinding.layoutLanguageSelector.visibility = View.VISIBLE
            // Seed the target language, then refine it asynchronously.
            loadDefaultTargetLang()
        } else {
            mBinding.layoutLanguageSelector.visibility = View.GONE
        }

        // Routed through the dispatcher so the on-screen button follows the same crop-or-finish
        // rule as the system back.
        mBinding.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        mBinding.btnShutter.setOnClickListener { takePhoto() }
        mBinding.btnGallery.setOnClickListener { pickImageLauncher.launch("image/*") }
        mBinding.btnFlash.setOnClickListener { toggleFlash() }
        mBinding.btnConfirm.setOnClickListener { cropAndContinue() }

        mBinding.tvTargetLang.setOnClickListener { showLanguagePicker(it) }

        // COMPATIBLE makes PreviewView render through a TextureView rather than a SurfaceView.
        mBinding.viewFinder.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        setupPinchZoom()
        // Called last, after the listeners and zoom handler exist; the camera starts only after
        // permission is granted.
        requestCameraPermission()
    }

    /**
     * Seeds the default target language from the local fallback immediately so the
     * pill displays something, then asynchronously overrides it with the resolved user language.
     */
    private fun loadDefaultTargetLang() {
        targetLangCode = AiAccessUserLangResolver.configurationFallbackUserLang(this)
        targetLangLabel = formatLangLabel(targetLangCode)
        refreshTargetLangText()

        // Runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            // An exception, null or blank result leaves the fallback language in place.
            val resolved = runCatching { AiAccessUserLangResolver.resolveUserLang(this@LocalPhotoCaptureActivity) }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: return@launch
            // If this finishes after the user already picked a language from the popup, the
            // resolved code replaces that pick unless the two codes are equal.
            if (resolved == targetLangCode) return@launch
            targetLangCode = resolved
            targetLangLabel = formatLangLabel(resolved)
            refreshTargetLangText()
            AppLog.i(TAG, "photo translation default targetLang=$targetLangCode (from glasses settings)")
        }
    }

    // --- Pinch-to-zoom ---

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPinchZoom() {
        val scaleDetector =
            ScaleGestureDetector(
                this,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    // Scales the current ratio by the gesture factor, e.g. ratio 2.0 × factor 1.1
                    // = 2.2, then clamps; with maxZoomRatio 2.0 the result is 2.0. Returning false
                    // while no camera or zoom state exists lets the detector keep accumulating the
                    // factor.
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        val cam = camera ?: return false
                        val zoomState = cam.cameraInfo.zoomState.value ?: return false
                        val newRatio = zoomState.zoomRatio * detector.scaleFactor
                        val clamped = newRatio.coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
                        cam.cameraControl.setZoomRatio(clamped)
                        return true
                    }
                }
            )

        // Returning true consumes every touch on the viewfinder, so only the pinch gesture acts on
        // it.
        mBinding.viewFinder.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            true
        }
    }

    // --- Camera mode (back camera) ---

    private fun requestCameraPermission() {
        // Fast path: when permission is already held, no request is shown.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA,
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
            return
        }
        PermissionUtils.permission(Manifest.permission.CAMERA)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    startCamera()
                }

                // A denial closes the whole screen, so the gallery path is unavailable as well.
                override fun onDenied() {
                    ToastUtils.showShort(getString(R.string.local_photo_camera_permission_required))
                    finish()
                }
            })
            .request()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The listener runs on the main executor because it sets the view's surface provider and
        // binds to this activity's lifecycle.
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()

                val preview =
                    Preview.Builder().build().also {
                        it.setSurfaceProvider(mBinding.viewFinder.surfaceProvider)
                    }

                // Requested capture target only; CameraX falls back to a supported size near it.
                val captureResolutionSelector = ResolutionSelector.Builder()
                    .setResolutionStrategy(
                        ResolutionStrategy(
                            CAPTURE_TARGET_SIZE,
                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER,
                        ),
                    )
                    .build()

                // A new ImageCapture is built on every start; MAXIMIZE_QUALITY favours image
                // quality over capture latency.
                imageCapture =
                    ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                        .setResolutionSelector(captureResolutionSelector)
                        .build()

                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

                try {
                    // Unbinding first makes a restart from switchToCameraMode replace the earlier
                    // use cases instead of adding to them.
                    cameraProvider?.unbindAll()
                    // Binding to this activity lets CameraX open and close the camera with its
                    // lifecycle.
                    camera =
                        cameraProvider?.bindToLifecycle(
                            this,
                            cameraSelector,
                            preview,
                            imageCapture,
                        )
                    AppLog.i(
                        TAG,
                        "Camera bound with capture target=${CAPTURE_TARGET_SIZE.width}x${CAPTURE_TARGET_SIZE.height}",
                    )
                } catch (exc: Exception) {
                    // A failed bind is only logged; the user gets no message.
                    AppLog.e(TAG, "Camera binding failed: ${exc.message}")
                }
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    /**
     * Called when entering crop mode and in onDestroy; a failed unbind is logged, and the
     * references are still cleared.
     */
    private fun releaseCamera() {
        try {
            cameraProvider?.unbindAll()
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to unbind camera: ${e.message}")
        }
        camera = null
        imageCapture = null
    }

    private fun takePhoto() {
        val imageCapture = this.imageCapture ?: return
        // The millisecond timestamp gives each capture its own cache file name.
        val photoFile = File(cacheDir, "temp_capture_${System.currentTimeMillis()}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // The callback runs on the main thread because onImageSaved goes on to update views
        // through showCropPreview.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    AppLog.e(TAG, "Photo capture failed: ${exc.message}")
                    ToastUtils.showShort(getString(R.string.local_photo_capture_failed))
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    loadCapturedFileForCrop(photoFile)
                }
            },
        )
    }

    private fun toggleFlash() {
        // Taps are ignored while no camera is bound.
        val cam = camera ?: return
        torchOn = !torchOn
        cam.cameraControl.enableTorch(torchOn)
        mBinding.btnFlash.setImageResource(
            if (torchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off,
        )
    }

    // --- Gallery mode -> enters crop flow ---

    private fun loadGalleryImageForCrop(uri: Uri) {
        try {
            // A null decode is turned into an exception so decode failures and other errors share
            // one log line and toast.
            val bitmap = decodeGalleryUri(uri)
                ?: throw IllegalArgumentException("Bitmap decode failed")
            AppLog.i(
                TAG,
                "Gallery image loaded for crop: uri=$uri bitmap=${bitmap.width}x${bitmap.height}",
            )
            showCropPreview(bitmap)
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to load image for cropping: ${e.message}")
            ToastUtils.showShort(getString(R.string.local_photo_load_image_failed))
        }
    }

    private fun loadCapturedFileForCrop(file: File) {
        try {
            // Guards against a missing or zero-length file before decoding.
            if (!file.isFile || file.length() <= 0L) {
                throw IllegalArgumentException("Capture file missing or empty: ${file.absolutePath}")
            }
            val bitmap = decodeCaptureFile(file)
                ?: throw IllegalArgumentException("Bitmap decode failed")
            AppLog.i(
                TAG,
                "Photo loaded for crop: path=${file.absolutePath} size=${file.length()} " +
                    "bitmap=${bitmap.width}x${bitmap.height}",
            )
            showCropPreview(bitmap)
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to load capture file for cropping: ${e.message}")
            ToastUtils.showShort(getString(R.string.local_photo_load_image_failed))
        }
    }

    /**
     * Decodes a captured JPEG via Blankj [ImageUtils] (downsampled toward 2048x2048),
     * then applies its EXIF rotation.
     */
    private fun decodeCaptureFile(file: File): Bitmap? {
        val decoded =
            ImageUtils.getBitmap(file, 2048, 2048)
                ?: run {
                    AppLog.e(TAG, "ImageUtils.getBitmap failed: ${file.absolutePath}")
                    return null
                }
        AppLog.i(
            TAG,
            "decodeFile via ImageUtils: path=${file.absolutePath} -> ${decoded.width}x${decoded.height}" +
                " bytes≈${decoded.byteCount}",
        )
        // Rotation reads EXIF from the same file path after decoding.
        return rotateBitmapIfNeeded(decoded, file.absolutePath)
    }

    /**
     * Gallery [Uri] decode: [UriUtils.uri2File] → [ImageUtils.getBitmap], then EXIF rotation.
     */
    private fun decodeGalleryUri(uri: Uri): Bitmap? {
        val imageFile = UriUtils.uri2File(uri)
        // A null result, a non-file or a zero-length file all return null, which the caller
        // reports with the load-failure toast.
        if (imageFile == null || !imageFile.isFile || imageFile.length() <= 0L) {
            AppLog.e(TAG, "UriUtils.uri2File failed or empty: uri=$uri file=$imageFile")
            return null
        }
        AppLog.i(
            TAG,
            "uri2File ok: uri=$uri -> ${imageFile.absolutePath} size=${imageFile.length()}",
        )
        val decoded =
            ImageUtils.getBitmap(imageFile, 2048, 2048)
                ?: run {
                    AppLog.e(
                        TAG,
                        "ImageUtils.getBitmap failed after uri2File: path=${imageFile.absolutePath} " +
                            "size=${imageFile.length()} uri=$uri",
                    )
                    return null
                }
        AppLog.i(
            TAG,
            "decodeUri via ImageUtils: ${decoded.width}x${decoded.height} bytes≈${decoded.byteCount}",
        )
        return rotateBitmapIfNeeded(decoded, imageFile.absolutePath)
    }

    private fun rotateBitmapIfNeeded(bitmap: Bitmap, filePath: String): Bitmap {
        // EXIF degree from the file; zero or negative means the bitmap is returned untouched.
        val degree = ImageUtils.getRotateDegree(filePath)
        if (degree <= 0) return bitmap
        // Rotates about the centre, e.g. a 2048×1536 bitmap with a 90° tag becomes 1536×2048; the
        // trailing true asks ImageUtils to recycle the source, and a null or failed rotation falls
        // back to the input bitmap.
        return try {
            ImageUtils.rotate(
                bitmap,
                degree,
                bitmap.width / 2f,
                bitmap.height / 2f,
                true,
            ) ?: bitmap
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to rotate bitmap: ${e.message}")
            bitmap
        }
    }

    // --- Crop mode ---

    private fun showCropPreview(bitmap: Bitmap) {
        // The bitmap must be stored before the mode switch because cropAndContinue reads it later.
        capturedBitmap = bitmap
        mBinding.ivCaptured.setImageBitmap(bitmap)
        switchToCropMode()
    }

    private fun switchToCropMode() {
        // The torch is switched off before releaseCamera clears camera, since the camera control
        // is unreachable afterwards.
        if (torchOn) {
            camera?.cameraControl?.enableTorch(false)
            torchOn = false
            mBinding.btnFlash.setImageResource(R.drawable.ic_flash_off)
        }
        releaseCamera()

        mBinding.viewFinder.visibility = View.GONE
        mBinding.ivCaptured.visibility = View.VISIBLE
        mBinding.cropOverlay.visibility = View.VISIBLE
        mBinding.layoutCameraControls.visibility = View.GONE
        mBinding.layoutCropControls.visibility = View.VISIBLE
    }

    /**
     * Clears the bitmap reference and the ImageView, then rebinds through startCamera.
     */
    private fun switchToCameraMode() {
        mBinding.viewFinder.visibility = View.VISIBLE
        mBinding.ivCaptured.visibility = View.GONE
        mBinding.cropOverlay.visibility = View.GONE
        mBinding.layoutCameraControls.visibility = View.VISIBLE
        mBinding.layoutCropControls.visibility = View.GONE
        capturedBitmap = null
        mBinding.ivCaptured.setImageBitmap(null)
        startCamera()
    }

    /**
     * Map crop overlay selection back to bitmap pixel coordinates, crop, then continue.
     */
    private fun cropAndContinue() {
        val bitmap = capturedBitmap ?: return
        mBinding.cropOverlay.getNormalizedCropRect()

        // When the drawable or the view has no measured size yet, the whole view bounds stand in
        // for the image area.
        val imageDisplayRect =
            computeDisplayedImageRect(mBinding.ivCaptured)
                ?: RectF(
                    0f,
                    0f,
                    mBinding.ivCaptured.width.toFloat(),
                    mBinding.ivCaptured.height.toFloat(),
                )
        // Copied because intersect changes the rect in place; the intersection trims the crop to
        // the visible image, excluding letterbox bars, and returns false when they do not overlap.
        val visibleCropRect = RectF(mBinding.cropOverlay.getCropRect())
        if (!visibleCropRect.intersect(imageDisplayRect)) {
            ToastUtils.showShort(getString(R.string.local_photo_crop_out_of_bounds))
            return
        }

        // Despite the names, these hold the displayed image's size in view pixels; the ratios
        // below are the crop's position and size as fractions of it.
        val imageWidthRatio = imageDisplayRect.width()
        val imageHeightRatio = imageDisplayRect.height()

        // Example: view 1080×1920, bitmap 2048×1536 → scale 0.527, shown 1080×810 at top 555; a
        // crop of (0,555)-(540,960) gives fractions 0, 0, 0.5, 0.5 and a bitmap region of
        // 0,0,1024×768.
        val visibleLeftRatio = (visibleCropRect.left - imageDisplayRect.left) / imageWidthRatio
        val visibleTopRatio = (visibleCropRect.top - imageDisplayRect.top) / imageHeightRatio
        val visibleWidthRatio = visibleCropRect.width() / imageWidthRatio
        val visibleHeightRatio = visibleCropRect.height() / imageHeightRatio

        // Left and top are kept within [0, size−1], and width and height within [1, remaining], so
        // createBitmap never reads past the bitmap edge.
        val bitmapLeft =
            (visibleLeftRatio * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val bitmapTop =
            (visibleTopRatio * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val bitmapWidth =
            (visibleWidthRatio * bitmap.width).toInt().coerceIn(1, bitmap.width - bitmapLeft)
        val bitmapHeight =
            (visibleHeightRatio * bitmap.height).toInt().coerceIn(1, bitmap.height - bitmapTop)

        try {
            val croppedBitmap =
                Bitmap.createBitmap(
                    bitmap,
                    bitmapLeft,
                    bitmapTop,
                    bitmapWidth,
                    bitmapHeight,
                )

            // JPEG quality 90, written to the cache directory under a timestamped name; the path
            // is what the result screen receives.
            val croppedFile = File(cacheDir, "cropped_photo_${System.currentTimeMillis()}.jpg")
            FileOutputStream(croppedFile).use { fos ->
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            }

            val intent =
                Intent(this, LocalPhotoResultActivity::class.java).apply {
                    putExtra("EXTRA_IMAGE_PATH", croppedFile.absolutePath)
                    putExtra("EXTRA_MODE", mode)
                    putExtra("EXTRA_TARGET_LANG", targetLangCode)
                }
            startActivity(intent)
            // Finishing here means back from the result screen does not return to this capture
            // screen.
            finish()
        } catch (e: Exception) {
            AppLog.e(TAG, "Crop failed: ${e.message}")
            ToastUtils.showShort(getString(R.string.local_photo_crop_failed))
        }
    }

    /**
     * Computes where a uniform fit-and-centre scale would place the drawable inside the view;
     * returns null when there is no drawable or any dimension is zero, as before layout.
     */
    private fun computeDisplayedImageRect(imageView: ImageView): RectF? {
        val drawable = imageView.drawable ?: return null
        val intrinsicWidth = drawable.intrinsicWidth.toFloat()
        val intrinsicHeight = drawable.intrinsicHeight.toFloat()
        val viewWidth = imageView.width.toFloat()
        val viewHeight = imageView.height.toFloat()
        if (intrinsicWidth <= 0f || intrinsicHeight <= 0f || viewWidth <= 0f || viewHeight <= 0f) {
            return null
        }
        // The smaller axis ratio wins so the whole image fits; the leftover space is split evenly
        // on both sides.
        val scale = min(viewWidth / intrinsicWidth, viewHeight / intrinsicHeight)
        val displayedWidth = intrinsicWidth * scale
        val displayedHeight = intrinsicHeight * scale
        val left = (viewWidth - displayedWidth) / 2f
        val top = (viewHeight - displayedHeight) / 2f
        return RectF(left, top, left + displayedWidth, top + displayedHeight)
    }

    private fun refreshTargetLangText() {
        mBinding.tvTargetLang.text = targetLangLabel
    }

    /**
     * The label is formatted against the cached language list, or the default list when no cache
     * exists.
     */
    private fun formatLangLabel(code: String): String =
        GlassLanguageDisplayFormatter.formatByCode(code, loadLanguageList())

    private fun loadLanguageList(): List<GlassLanguageResponse> {
        // Languages come from JSON cached under "glass_languages"; bad JSON, an empty list or no
        // entry all fall back to the default list.
        val json = SPManager.getString("glass_languages", "")
        if (json.isNotEmpty()) {
            val cached = runCatching {
                Gson().fromJson<List<GlassLanguageResponse>>(
                    json,
                    object : TypeToken<List<GlassLanguageResponse>>() {}.type,
                )
            }.getOrNull()
            if (!cached.isNullOrEmpty()) {
                return cached
            }
        }
        return GlassLanguageDisplayFormatter.defaultLanguageList()
    }

    private fun showLanguagePicker(anchor: View) {
        val popup = PopupMenu(this, anchor)
        // Entries with an empty value are dropped before indexing, so each menu item id is the
        // entry's index in this filtered list.
        val langList = loadLanguageList().map { code ->
            code.value to GlassLanguageDisplayFormatter.format(code)
        }.filter { it.first.isNotEmpty() }

        langList.forEachIndexed { index, (_, label) ->
            popup.menu.add(0, index, 0, label)
        }

        popup.setOnMenuItemClickListener { menuItem ->
            val idx = menuItem.itemId
            // Ids outside the list are ignored; the click is reported as handled either way.
            if (idx in langList.indices) {
                val (code, label) = langList[idx]
                targetLangCode = code
                targetLangLabel = label
                refreshTargetLangText()
            }
            true
        }
        popup.show()
    }

    override fun onDestroy() {
        // The camera is unbound and the executor stopped before the base class tears down.
        releaseCamera()
        cameraExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so it can read view visibility and call takePhoto directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceControlAppEvent(event: DeviceControlAppEvent) {
        if (event.deviceControlAppEnum == DeviceControlAppEnum.TAKE_PHOTO) {
            val now = System.currentTimeMillis()
            // Events within 1500 ms of the last accepted one are dropped: at t=0, 1000 and 1600,
            // the event at 1000 is skipped and the one at 1600 is taken.
            if (now - lastShutterTime < 1500) {
                AppLog.d(TAG, "Remote shutter debounced")
                return
            }
            // Updated before the mode check, so an event that arrives during cropping still starts
            // a new debounce window.
            lastShutterTime = now
            AppLog.i(TAG, "Received TAKE_PHOTO event from wearable device")
            // A photo is taken only in camera mode; in crop mode the event is logged and otherwise
            // ignored.
            if (mBinding.viewFinder.visibility == View.VISIBLE &&
                mBinding.cropOverlay.visibility != View.VISIBLE
            ) {
                takePhoto()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Transient audio focus is held only while the screen is in the foreground and is given up
        // on pause.
        AudioFocusManager.abandonFocus()
    }

    override fun onResume() {
        super.onResume()
        AudioFocusManager.requestTransientFocus()
    }
}

/*
 * Debug screen that runs a picked photo through upscaling, USM sharpening and colour tuning, then
 * shows the result, saves it to the sandbox and shares it. Decoding, upscaling and sharpening run
 * on Dispatchers.IO, and every result is written back to the fields on the main thread. The fields
 * form a chain: originalBitmap feeds runSuperResolution, upscaledBitmap keeps the unsharpened
 * upscale, sharpenedBitmap holds its sharpened copy, and colour previews and saves are built from
 * whichever of the last two exists. Dragging the sharpen slider re-sharpens in a cancellable
 * runningJob, while the other three sliders recolour on the main thread. Releasing any slider
 * saves a recoloured copy, first waiting for that job.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugSuperResolutionBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.utils.ImageSuperResolutionManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.ShareUtils
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片超分辨率调试 Activity
 *
 * 功能：
 * 1. 从系统相册选取图片。
 * 2. 从 10 档目标分辨率中选择输出分辨率。
 * 3. 调用 ImageSuperResolutionManager 对图片进行超分放大。
 * 4. 调节锐化、对比度、饱和度和亮度，对比展示超分前后的图片及尺寸、耗时、保存路径，并可分享保存的图片。
 */
class DebugSuperResolutionActivity :
    BaseActivity<ActivityDebugSuperResolutionBinding>(R.layout.activity_debug_super_resolution) {

    companion object

    private var originalBitmap: Bitmap? = null
    /**
     * Raw upscale output before sharpening; startSharpenPreview always re-sharpens from it, so
     * repeated sharpening never stacks.
     */
    private var upscaledBitmap: Bitmap? = null
    /**
     * Upscale after USM sharpening but before colour tuning; it is the preferred base for colour
     * previews and saves.
     */
    private var sharpenedBitmap: Bitmap? = null
    private var savedFile: File? = null
    /**
     * Only startSharpenPreview assigns this job; it is cancelled when a new preview starts, when a
     * new image loads and in onDestroy.
     */
    private var runningJob: Job? = null
    /**
     * Latest picked Uri; a decode that finishes after a newer pick compares against it and is
     * dropped.
     */
    private var pickedUri: Uri? = null

    /**
     * Slider progress p maps to contrast 0.5 + p/100, so the default 50 gives 1.00. These formulas
     * must match the update*Label methods and the inverse mapping used when an image loads.
     */
    private fun getContrast(): Float = 0.5f + (mBinding.sbContrast.progress / 100f) * 1.0f
    /**
     * Saturation is 1 + p·0.003, so 0 gives 1.00 and 100 gives 1.30.
     */
    private fun getSaturation(): Float = 1.0f + (mBinding.sbSaturation.progress / 100f) * 0.3f
    /**
     * Sharpen strength is p/100, so 50 gives 0.50; any value of 0 or below skips USM entirely.
     */
    private fun getSharpenStrength(): Double = mBinding.sbSharpen.progress / 100.0
    /**
     * Brightness is 1 + p·0.002, so 0 gives 1.00 and 100 gives 1.20.
     */
    private fun getBrightness(): Float = 1.0f + (mBinding.sbBrightness.progress / 100f) * 0.2f

    /**
     * A null megapixels value is passed unchanged as targetMegapixels; the first entry's title
     * labels this as the default 2x upscale.
     */
    data class ResolutionOption(
        val title: String,
        val megapixels: Double?
    )

    /**
     * A NumberPicker value is used directly as an index here, so the order of this list is the
     * order shown in the picker.
     */
    private val resolutionOptions = listOf(
        ResolutionOption("默认 (2x 放大)", null),
        ResolutionOption("200万 (2.0 MP)", 2.0),
        ResolutionOption("300万 (3.0 MP)", 3.0),
        ResolutionOption("400万 (4.0 MP)", 4.0),
        ResolutionOption("500万 (5.0 MP)", 5.0),
        ResolutionOption("600万 (6.0 MP)", 6.0),
        ResolutionOption("800万 (8.0 MP)", 8.0),
        ResolutionOption("1000万 (10.0 MP)", 10.0),
        ResolutionOption("1200万 (12.0 MP)", 12.0),
        ResolutionOption("1600万 (16.0 MP)", 16.0)
    )

    private fun setupResolutionPicker() {
        val titles = resolutionOptions.map { it.title }.toTypedArray()
        mBinding.npResolution.apply {
            minValue = 0
            // The picker value runs over 0..size-1 (0..9 for ten options), so getOrNull(value) in
            // runSuperResolution always finds an entry.
            maxValue = resolutionOptions.size - 1
            displayedValues = titles
            value = 0
            wrapSelectorWheel = false
            // 禁用滑动时弹出键盘
            descendantFocusability = android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS

            setOnValueChangedListener { _, _, newVal ->
                updateSelectedResolution(newVal)
            }

            // 触摸时阻止父布局拦截滑动事件
            setOnTouchListener { v, _ ->
                v.parent?.requestDisallowInterceptTouchEvent(true)
                // Returning false leaves the touch unconsumed, so the NumberPicker still scrolls
                // itself.
                false
            }
        }
        /**
         * The change listener fires only on changes, so the label for the initial value 0 is set
         * explicitly.
         */
        updateSelectedResolution(0) // 初始状态设置
    }

    /**
     * 以 ARGB_8888 格式从 Uri 解码图片，失败时返回 null
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        var inputStream: InputStream? = null
        return try {
            inputStream = contentResolver.openInputStream(uri)
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val decoded = BitmapFactory.decodeStream(inputStream, null, options)
            decoded?.let {
                // inPreferredConfig is only a preference, so a bitmap decoded in another config is
                // copied into a mutable ARGB_8888 one.
                if (it.config != Bitmap.Config.ARGB_8888) {
                    it.copy(Bitmap.Config.ARGB_8888, true)
                } else {
                    it
                }
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "Failed to load bitmap from uri: ${e.message}", e)
            null
        } catch (e: OutOfMemoryError) {
            AppLog.e(TAG, "Failed to load bitmap from uri: ${e.message}", e)
            null
        } finally {
            // Errors from closing the stream are swallowed so they cannot replace the decoded
            // result.
            try {
                inputStream?.close()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires; a cancelled pick delivers a null uri and does nothing.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            pickedUri = it
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = loadBitmap(it)
                withContext(Dispatchers.Main) {
                    // A newer pick has replaced pickedUri while this decode ran, so this stale
                    // result is ignored.
                    if (pickedUri != it) return@withContext
                    if (bitmap != null) {
                        originalBitmap = bitmap
                        // The old sharpen job is cancelled so that no sharpened bitmap of the
                        // previous image is written into sharpenedBitmap after the reset below.
                        runningJob?.cancel()
                        upscaledBitmap = null
                        sharpenedBitmap = null
                        savedFile = null
                        mBinding.btnShareImage.visibility = View.GONE
                        mBinding.ivOriginal.setImageBitmap(bitmap)
                        mBinding.ivUpscaled.setImageDrawable(null)
                        mBinding.btnRunSr.isEnabled = true
                        mBinding.tvMetrics.text = "原图大小: ${bitmap.width}x${bitmap.height}\n超分图大小: —\n运行耗时: —"

                        // 按当前设备 MAC 读取已保存的饱和度和亮度，并换算为进度 (0~100)
                        val mac = MySPUtils.getDeviceMac()
                        val saturation = PreferenceHelper.getDeviceSuperResolutionSaturation(mac)
                        val brightness = PreferenceHelper.getDeviceSuperResolutionBrightness(mac)

                        // Inverse of getSaturation and getBrightness: a stored saturation of 1.15
                        // gives round((0.15/0.3)·100) = 50, and out-of-range values are clamped to
                        // 0..100.
                        val satProgress = Math.round(((saturation - 1.0f) / 0.3f) * 100f).coerceIn(0, 100)
                        val briProgress = Math.round(((brightness - 1.0f) / 0.2f) * 100f).coerceIn(0, 100)

                        // Setting progress from code reports fromUser = false, so no preview or
                        // sharpen job starts here.
                        mBinding.sbSharpen.progress = 50
                        mBinding.sbContrast.progress = 50
                        mBinding.sbSaturation.progress = satProgress
                        mBinding.sbBrightness.progress = briProgress

                        // onProgressChanged does not fire when progress is unchanged, so the
                        // labels are refreshed explicitly.
                        updateSharpenLabel(50)
                        updateContrastLabel(50)
                        updateSaturationLabel(satProgress)
                        updateBrightnessLabel(briProgress)
                        ToastUtils.showShort("图片加载成功！")
                    } else {
                        ToastUtils.showShort("加载图片失败，请重试！")
                    }
                }
            }
        }
    }

    private fun runSuperResolution() {
        val original = originalBitmap ?: return
        // Both buttons stay disabled until the main-thread block below re-enables them, on failure
        // as well as on success.
        mBinding.btnPickImage.isEnabled = false
        mBinding.btnRunSr.isEnabled = false

        val megapixels = resolutionOptions.getOrNull(mBinding.npResolution.value)?.megapixels

        showWaitingDialog("相机超分算法处理中...")

        lifecycleScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()

            // 第一步：超分放大原图
            val upscaled = ImageSuperResolutionManager.upscale(
                context = this@DebugSuperResolutionActivity,
                inputBitmap = original,
                targetMegapixels = megapixels,
                sharpenAmount = 0.0
            )

            if (upscaled == null) {
                withContext(Dispatchers.Main) {
                    hideWaitingDialog()
                    mBinding.btnPickImage.isEnabled = true
                    mBinding.btnRunSr.isEnabled = true
                    ToastUtils.showShort("超分处理失败，请查看日志！")
                }
                return@launch
            }

            // 第二步：按当前锐化强度进行 USM 锐化
            val sharpenStrength = getSharpenStrength()
            // A strength of 0 reuses the upscaled bitmap itself as the sharpened result.
            val sharpened = if (sharpenStrength > 0.0) {
                ImageSuperResolutionManager.applyUsmSharpening(
                    inputBitmap = upscaled,
                    sigma = 1.0,
                    amount = sharpenStrength
                )
            } else {
                upscaled
            }

            // 第三步：按当前亮度、对比度和饱和度调色
            val brightnessValue = getBrightness()
            val contrast = getContrast()
            val satVal = getSaturation()
            val adjustedBitmap = ImageSuperResolutionManager.adjustColorTuning(
                src = sharpened,
                brightness = brightnessValue,
                contrast = contrast,
                saturation = satVal
            )

            // The measured time covers upscaling, sharpening and colour tuning, but not saving.
            val endTime = System.currentTimeMillis()
            val costTime = endTime - startTime
            val sharedFile = ImageSuperResolutionManager.saveBitmapToSandbox(
                context = this@DebugSuperResolutionActivity,
                bitmap = adjustedBitmap
            )

            withContext(Dispatchers.Main) {
                hideWaitingDialog()
                mBinding.btnPickImage.isEnabled = true
                mBinding.btnRunSr.isEnabled = true

                // The fields are set only on the main thread, after the work is done, so slider
                // handlers never see a half-finished result.
                upscaledBitmap = upscaled
                sharpenedBitmap = sharpened
                savedFile = sharedFile
                mBinding.btnShareImage.visibility = if (sharedFile != null) View.VISIBLE else View.GONE
                mBinding.ivUpscaled.setImageBitmap(adjustedBitmap)

                mBinding.tvMetrics.text = "原图大小: ${original.width}x${original.height}\n" +
                        "超分图大小: ${adjustedBitmap.width}x${adjustedBitmap.height}\n" +
                        "运行耗时: ${costTime}ms\n" +
                        "保存路径: ${sharedFile?.absolutePath ?: "保存失败"}"

                ToastUtils.showShort("超分重构完成，已应用当前画质参数")
            }
        }
    }

    private fun saveAdjustedImage() {
        // 优先使用锐化后的图片，否则使用超分结果
        val base = sharpenedBitmap ?: upscaledBitmap ?: return
        // Slider values and the pending job are captured on the main thread, because the getters
        // read views.
        val pending = runningJob
        val cont = getContrast()
        val bright = getBrightness()
        val satVal = getSaturation()

        lifecycleScope.launch(Dispatchers.IO) {
            // Waits for any sharpen preview to finish; join returns at once if the job has already
            // completed or was cancelled.
            pending?.join()
            val latest = withContext(Dispatchers.Main) {
                // Once a job has existed, the fields are re-read after it ends so the save uses
                // the newest sharpened bitmap; null for both ends the save.
                if (pending == null) base else sharpenedBitmap ?: upscaledBitmap
            } ?: return@launch
            val finalBitmap = ImageSuperResolutionManager.adjustColorTuning(
                src = latest,
                brightness = bright,
                contrast = cont,
                saturation = satVal
            )
            val sharedFile = ImageSuperResolutionManager.saveBitmapToSandbox(
                context = this@DebugSuperResolutionActivity,
                bitmap = finalBitmap
            )
            withContext(Dispatchers.Main) {
                if (sharedFile != null) {
                    savedFile = sharedFile
                    mBinding.btnShareImage.visibility = View.VISIBLE
                    val currentText = mBinding.tvMetrics.text.toString()
                    // Replaces an existing path line: for "…耗时: 120ms\n保存路径: /a.png", the text
                    // before "保存路径:" is kept and the new path is appended after it.
                    val newText = if (currentText.contains("保存路径:")) {
                        val baseText = currentText.substringBefore("保存路径:")
                        "${baseText}保存路径: ${sharedFile.absolutePath}"
                    } else {
                        "$currentText\n保存路径: ${sharedFile.absolutePath}"
                    }
                    mBinding.tvMetrics.text = newText
                }
            }
        }
    }

    /**
     * Sharing failures are logged and reported with a toast instead of propagating to the click
     * handler.
     */
    private fun shareFile(file: File) {
        try {
            ShareUtils.shareFile(listOf(file))
        } catch (e: Exception) {
            AppLog.e(TAG, "分享图片失败: ${e.message}", e)
            ToastUtils.showShort("分享图片失败，请重试")
        }
    }

    override fun initListener() {
        super.initListener()
        mBinding.btnPickImage.setOnClickListener {
            pickImageLauncher.launch("image/*")
        }
        mBinding.btnRunSr.setOnClickListener {
            runSuperResolution()
        }
        mBinding.btnShareImage.setOnClickListener {
            savedFile?.let { shareFile(it) }
        }
        mBinding.btnResetParams.setOnClickListener {
            resetParams()
            // The preview and the save are redone only once an upscale exists; before that, reset
            // changes only the sliders and their labels.
            if (upscaledBitmap != null) {
                startSharpenPreview()
                saveAdjustedImage()
                ToastUtils.showShort("已重置所有画质参数至默认值")
            }
        }

        mBinding.sbSharpen.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateSharpenLabel(progress)
                // Only user drags start re-sharpening; progress set from code changes only the
                // label.
                if (fromUser) {
                    // 仅在用户拖动时在后台重新生成锐化预览
                    startSharpenPreview()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The save on release waits for the sharpen job the drag started, so the saved
                // file includes the final strength.
                saveAdjustedImage()
            }
        })

        mBinding.sbContrast.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateContrastLabel(progress)
                if (fromUser) {
                    // Recolouring runs synchronously on the main thread for every drag event.
                    refreshPreview()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                saveAdjustedImage()
            }
        })

        mBinding.sbSaturation.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateSaturationLabel(progress)
                if (fromUser) {
                    refreshPreview()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                saveAdjustedImage()
            }
        })

        mBinding.sbBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateBrightnessLabel(progress)
                if (fromUser) {
                    refreshPreview()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                saveAdjustedImage()
            }
        })
    }

    /**
     * Defaults are sharpen 0.50, contrast 1.00, saturation 1.00 and brightness 1.00; unlike an
     * image load, this ignores the saturation and brightness stored for the device.
     */
    private fun resetParams() {
        mBinding.sbSharpen.progress = 50
        mBinding.sbContrast.progress = 50
        mBinding.sbSaturation.progress = 0
        mBinding.sbBrightness.progress = 0

        updateSharpenLabel(50)
        updateContrastLabel(50)
        updateSaturationLabel(0)
        updateBrightnessLabel(0)
    }

    private fun updateSharpenLabel(progress: Int) {
        val v = progress / 100.0
        // Uses the default locale, so the decimal separator may differ from the fixed text in the
        // label.
        val formatted = String.format("%.2f", v)
        mBinding.tvSharpenTitle.text = "当前锐化强度: $formatted (默认 0.50, 范围 0.00-2.00)"
    }

    private fun updateContrastLabel(progress: Int) {
        val c = 0.5f + (progress / 100f) * 1.0f
        val formatted = String.format("%.2f", c)
        mBinding.tvContrastTitle.text = "当前对比度: $formatted (默认 1.00, 范围 0.50-1.50)"
    }

    private fun updateSaturationLabel(progress: Int) {
        val s = 1.0f + (progress / 100f) * 0.3f
        val formatted = String.format("%.2f", s)
        // Shows both the raw progress and the derived factor, e.g. 50 becomes "50% (1.15)".
        mBinding.tvSaturationTitle.text = "当前色彩饱和度: $progress% ($formatted)"
    }

    private fun updateBrightnessLabel(progress: Int) {
        val b = 1.0f + (progress / 100f) * 0.2f
        val formatted = String.format("%.2f", b)
        mBinding.tvBrightnessTitle.text = "当前亮度调节: $progress% ($formatted)"
    }

    private fun refreshPreview() {
        // Prefers the sharpened bitmap; with no upscale yet, nothing is drawn.
        val base = sharpenedBitmap ?: upscaledBitmap ?: return
        val cont = getContrast()
        val bright = getBrightness()
        val satVal = getSaturation()

        val finalBitmap = ImageSuperResolutionManager.adjustColorTuning(
            src = base,
            brightness = bright,
            contrast = cont,
            saturation = satVal
        )
        mBinding.ivUpscaled.setImageBitmap(finalBitmap)
    }

    private fun updateSelectedResolution(index: Int) {
        // An out-of-range index leaves the label unchanged.
        val item = resolutionOptions.getOrNull(index) ?: return
        mBinding.tvSelectedResolution.text = "已选: ${item.title}"
    }

    /**
     * Cancelling the previous job means only the last drag position's sharpened result reaches
     * sharpenedBitmap and the preview.
     */
    private fun startSharpenPreview() {
        val base = upscaledBitmap ?: return
        val sharpenStrength = getSharpenStrength()

        runningJob?.cancel()
        runningJob = lifecycleScope.launch(Dispatchers.IO) {
            // Strength 0 keeps the unsharpened upscale as the sharpened result.
            val result = if (sharpenStrength > 0.0) {
                ImageSuperResolutionManager.applyUsmSharpening(
                    inputBitmap = base,
                    sigma = 1.0,
                    amount = sharpenStrength
                )
            } else {
                base
            }
            withContext(Dispatchers.Main) {
                sharpenedBitmap = result
                // Colour tuning is reapplied on top of the new sharpened bitmap so the preview
                // reflects all four sliders.
                refreshPreview()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        logi("DebugSuperResolutionActivity initialized.")
        setupResolutionPicker()
        // Applies the default slider positions and labels before any image is loaded.
        resetParams()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an in-flight sharpen preview when the activity is destroyed.
        runningJob?.cancel()
    }
}

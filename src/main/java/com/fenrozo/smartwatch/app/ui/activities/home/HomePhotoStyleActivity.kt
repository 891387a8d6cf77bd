/*
 * Edits four adjustments on a bitmap (vividness, brightness, sharpening and contrast) in one of
 * two modes chosen from the launch Intent. In global mode every switch and slider change is stored
 * per watch MAC through PreferenceHelper. In single-photo mode nothing is stored, and the save
 * action writes the result over the source file. Each toggle or slider change updates the fields
 * and then calls refreshPreview. refreshPreview reads the gain getters and renders the preview off
 * the main thread. initData and every listener depend on editMode and deviceMac, which initView
 * sets.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomePhotoStyleBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.CameraSettingsViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.ImageSuperResolutionManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * 照片风格（默认/单张编辑）：支持 鲜艳/亮度/锐化/对比度 编辑与保存
 */
class HomePhotoStyleActivity :
    BaseMvvmActivity<ActivityHomePhotoStyleBinding, CameraSettingsViewModel>(R.layout.activity_home_photo_style) {

    /**
     * Any EXTRA_MODE value other than MODE_SINGLE_PHOTO_EDIT, including a missing extra, puts the
     * screen in global mode, because initView compares against 1 only.
     */
    companion object {
        // 启动模式常量
        const val MODE_GLOBAL_SETTINGS = 0      // 全局设置模式
        const val MODE_SINGLE_PHOTO_EDIT = 1    // 单张照片编辑模式

        // Intent参数常量
        const val EXTRA_MODE = "extra_mode"
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        /**
         * saveEditedImage returns the same path it was given under this key, because the edited
         * image overwrites the source file.
         */
        const val EXTRA_EDITED_IMAGE_PATH = "extra_edited_image_path"

        /**
         * 创建单张照片编辑模式的Intent
         */
        fun createEditIntent(context: Context, imagePath: String): Intent {
            // Only this factory sets mode 1, so callers that start the activity with a plain
            // Intent get global mode.
            return Intent(context, HomePhotoStyleActivity::class.java).apply {
                putExtra(EXTRA_MODE, MODE_SINGLE_PHOTO_EDIT)
                putExtra(EXTRA_IMAGE_PATH, imagePath)
            }
        }
    }

    /**
     * When true, every PreferenceHelper write in the toggles, sliders and resetAdjustments is
     * skipped, so edits in single-photo mode last only for this screen.
     */
    private var editMode: Boolean = false
    /**
     * Read once in initView. It is used both to decode the preview and, in saveEditedImage, as the
     * file that gets overwritten.
     */
    private var imagePath: String? = null

    // 设备MAC地址
    private lateinit var deviceMac: String

    // 增益值的固定最大值，不随UI变化
    private val VIVID_MAX = 0.3f        // 鲜艳度最大增益
    /**
     * These caps turn slider percent into a multiplier. For example, brightness at 50 gives 1 +
     * 0.5 × 0.2 = 1.1, and vividness at 100 gives 1.3.
     */
    private val BRIGHT_MAX = 0.2f       // 亮度最大增益
    private val CONTRAST_MAX = 0.2f     // 对比度最大增益

    // 功能开关状态（动态显示）
    private var vividEnabled = false        // 鲜艳度是否启用
    /**
     * The getters check these flags before any progress value. A disabled feature therefore
     * contributes a neutral gain, even though its slider value is kept.
     */
    private var brightEnabled = false       // 亮度是否启用
    private var sharpnessEnabled = false    // 锐化是否启用
    private var contrastEnabled = false     // 对比度是否启用

    // 功能滑块值（0-100，根据SeekBar当前位置）
    private var vividProgress = 20      // 鲜艳度滑块位置（用于显示，范围0-100）
    /**
     * These starting values are replaced in initData, either from preferences by loadSettings or
     * with zeros by resetSettings.
     */
    private var brightProgress = 20     // 亮度滑块位置（用于显示，范围0-100）
    private var sharpnessProgress = 40  // 锐化滑块位置（0-100，用于USM强度显示）
    private var contrastProgress = 20   // 对比度滑块位置（用于显示，范围0-100）

    // 获取实际的增益值（考虑开关状态）
    // 亮度：实际值 = (开关状态 ? 滑块范围(0-100) → 1.0-1.2 : 1.0)
    private val brightGain: Float
        get() {
            // Returning exactly 1f matters. refreshPreview and saveEditedImage compare against 1f
            // to skip the color pass entirely.
            if (!brightEnabled) return 1f
            // coerceIn clamps stored values. A stored 150 behaves like 100 and gives 1.2, and −5
            // behaves like 0 and gives 1.0.
            val r = brightProgress.coerceIn(0, 100) / 100f
            return 1f + r * BRIGHT_MAX
        }
    // 对比度：实际值 = (开关状态 ? 滑块范围(0-100) → 1.0-1.2 : 1.0)
    private val contrastGain: Float
        get() {
            if (!contrastEnabled) return 1f
            val r = contrastProgress.coerceIn(0, 100) / 100f
            return 1f + r * CONTRAST_MAX
        }
    // 鲜艳度：实际值 = (开关状态 ? 滑块范围(0-100) → 1.0-1.3 : 1.0)
    private val vividGain: Float
        get() {
            // Example: the default progress of 20 with the switch on gives 1 + 0.2 × 0.3 = 1.06.
            if (!vividEnabled) return 1f
            val r = vividProgress.coerceIn(0, 100) / 100f
            return 1f + r * VIVID_MAX
        }
    // 锐化：实际值 = (开关状态 ? 滑块范围(0-100) → 0-1.0 : 0)
    private val sharpnessAmount: Double
        get() {
            // Progress 40 gives an amount of 0.4. Both a disabled switch and an enabled switch at
            // 0 yield 0.0, and both skip sharpening.
            if (!sharpnessEnabled) return 0.0
            return sharpnessProgress.coerceIn(0, 100) / 100.0
        }

    // 预览与渲染
    private var renderJob: Job? = null
    /**
     * previewBitmap is the unmodified source that every render starts from. processedBitmap is the
     * last rendered output and stays null while the view shows the source itself.
     */
    private var previewBitmap: Bitmap? = null
    private var processedBitmap: Bitmap? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The mode is decided here before initData runs. initData reads it to choose between
        // loading stored settings and starting neutral.
        editMode = intent.getIntExtra(EXTRA_MODE, MODE_GLOBAL_SETTINGS) == MODE_SINGLE_PHOTO_EDIT
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)

        // 获取当前连接的手表 MAC 地址
        deviceMac = MySPUtils.getDeviceMac()

        if (editMode) {
            setTitle(getString(R.string.photo_edit))
            // The save action exists only in edit mode. Global mode has no save step because its
            // changes are stored as they happen.
            setRightText(getString(R.string.save)) { saveEditedImage() }
            // 加载编辑图片
            try {
                // decodeFile returns null for unreadable images. previewBitmap then stays null,
                // refreshPreview returns early, and no preview is drawn.
                imagePath?.let { path -> if (path.isNotBlank()) previewBitmap = BitmapFactory.decodeFile(path) }
            } catch (e: Exception) { logi("加载待编辑图片失败: ${e.message}") }
        } else {
            setTitle(getString(R.string.photo_style))
            // 加载预览图片
            try {
                // Global mode previews a bundled sample image, looked up through SkinManager.img,
                // rather than a user photo.
                previewBitmap = BitmapFactory.decodeResource(
                    resources,
                    SkinManager.img(R.mipmap.home_photo_style)
                )
            } catch (e: Exception) { logi("加载预览图片失败: ${e.message}") }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // 单张编辑模式：默认不勾选，界面显示原图效果
        // 全局设置模式：加载开关状态和滑块值
        if (editMode) {
            // Single-photo editing always starts with all switches off and sliders at 0, so the
            // preview first shows the untouched photo.
            resetSettings()
        } else {
            loadSettings()
        }
    }

    override fun initListener() {
        super.initListener()

        // 使用LinearLayout点击事件处理整个header区域的点击
        mBinding.llVividHeader.setOnClickListener { toggleVivid() }
        mBinding.llBrightHeader.setOnClickListener { toggleBright() }
        mBinding.llSharpnessHeader.setOnClickListener { toggleSharpness() }
        mBinding.llContrastHeader.setOnClickListener { toggleContrast() }

        // 原图选项点击事件
        mBinding.cardOriginal.setOnClickListener { resetAdjustments() }

        // 设置SeekBar监听器
        mBinding.sbVivid.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This callback also runs for progress set in code, such as in loadSettings, with
            // fromUser false. In that case only the field and label change, with no store and no
            // render.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // SeekBar返回的是0-100的原始进度
                vividProgress = progress
                mBinding.tvVividValue.text = String.format(Locale.getDefault(), "%d%%", progress)
                if (fromUser) {
                    if (!editMode) {
                        // Both values are written on every drag step, and the device's photo style
                        // is marked as user-customized.
                        PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
                        PreferenceHelper.setDeviceVividProgress(deviceMac, progress)
                    }
                    // The slider row is hidden while its switch is off, so a user drag normally
                    // happens with the feature enabled and changes the preview.
                    refreshPreview()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Brightness follows the same pattern as vividness, storing through
        // setDeviceBrightProgress.
        mBinding.sbBright.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // SeekBar返回的是0-100的原始进度
                brightProgress = progress
                mBinding.tvBrightValue.text = String.format(Locale.getDefault(), "%d%%", progress)
                if (fromUser) {
                    if (!editMode) {
                        PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
                        PreferenceHelper.setDeviceBrightProgress(deviceMac, progress)
                    }
                    refreshPreview()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Sharpening follows the same pattern. Its progress feeds sharpnessAmount rather than a
        // multiplier.
        mBinding.sbSharpness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // SeekBar返回的是0-100的原始进度
                sharpnessProgress = progress
                mBinding.tvSharpnessValue.text = String.format(Locale.getDefault(), "%d%%", progress)
                if (fromUser) {
                    if (!editMode) {
                        PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
                        PreferenceHelper.setDeviceSharpnessProgress(deviceMac, progress)
                    }
                    refreshPreview()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Contrast follows the same pattern, storing through setDeviceContrastProgress.
        mBinding.sbContrast.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // SeekBar返回的是0-100的原始进度
                contrastProgress = progress
                mBinding.tvContrastValue.text = String.format(Locale.getDefault(), "%d%%", progress)
                if (fromUser) {
                    if (!editMode) {
                        PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
                        PreferenceHelper.setDeviceContrastProgress(deviceMac, progress)
                    }
                    refreshPreview()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * 切换鲜艳度功能状态
     */
    private fun toggleVivid() {
        // Flipping the flag is enough to change the render, because brightGain, vividGain and the
        // others read it on every call.
        vividEnabled = !vividEnabled
        if (!editMode) {
            PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
            PreferenceHelper.setDeviceVividEnabled(deviceMac, vividEnabled)
        }
        // updateControlVisibility also calls refreshPreview, so toggling never needs a separate
        // render call.
        updateControlVisibility()
    }

    /**
     * 切换亮度功能状态
     */
    private fun toggleBright() {
        brightEnabled = !brightEnabled
        if (!editMode) {
            PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
            PreferenceHelper.setDeviceBrightEnabled(deviceMac, brightEnabled)
        }
        updateControlVisibility()
    }

    /**
     * 切换锐化功能状态
     */
    private fun toggleSharpness() {
        sharpnessEnabled = !sharpnessEnabled
        if (!editMode) {
            PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
            PreferenceHelper.setDeviceSharpnessEnabled(deviceMac, sharpnessEnabled)
        }
        updateControlVisibility()
    }

    /**
     * 切换对比度功能状态
     */
    private fun toggleContrast() {
        contrastEnabled = !contrastEnabled
        if (!editMode) {
            PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
            PreferenceHelper.setDeviceContrastEnabled(deviceMac, contrastEnabled)
        }
        updateControlVisibility()
    }

    /**
     * 重置所有调整（效果显示原图）
     * 注：单张编辑模式下也不修改保存的设置，只在当次生效
     */
    private fun resetAdjustments() {
        vividEnabled = false
        brightEnabled = false
        sharpnessEnabled = false
        contrastEnabled = false
        if (!editMode) {
            // In global mode the reset is stored as four disabled switches plus the customized
            // mark. Stored slider values are left as they were.
            PreferenceHelper.setPhotoStyleUserCustomized(deviceMac, true)
            PreferenceHelper.setDeviceVividEnabled(deviceMac, false)
            PreferenceHelper.setDeviceBrightEnabled(deviceMac, false)
            PreferenceHelper.setDeviceSharpnessEnabled(deviceMac, false)
            PreferenceHelper.setDeviceContrastEnabled(deviceMac, false)
        }
        updateControlVisibility()
    }

    /**
     * 更新控件可见性（动态布局更新）
     */
    private fun updateControlVisibility() {
        // 更新鲜艳度显示
        if (vividEnabled) {
            // The check mark and the slider container are shown or hidden together, so a slider is
            // visible only when its feature is active.
            mBinding.vividCheck.visibility = View.VISIBLE
            mBinding.llVividSeekbarContainer.visibility = View.VISIBLE
        } else {
            mBinding.vividCheck.visibility = View.GONE
            mBinding.llVividSeekbarContainer.visibility = View.GONE
        }

        // 更新亮度显示
        if (brightEnabled) {
            mBinding.brightCheck.visibility = View.VISIBLE
            mBinding.llBrightSeekbarContainer.visibility = View.VISIBLE
        } else {
            mBinding.brightCheck.visibility = View.GONE
            mBinding.llBrightSeekbarContainer.visibility = View.GONE
        }

        // 更新锐化显示
        if (sharpnessEnabled) {
            mBinding.sharpnessCheck.visibility = View.VISIBLE
            mBinding.llSharpnessSeekbarContainer.visibility = View.VISIBLE
        } else {
            mBinding.sharpnessCheck.visibility = View.GONE
            mBinding.llSharpnessSeekbarContainer.visibility = View.GONE
        }

        // 更新对比度显示
        if (contrastEnabled) {
            mBinding.contrastCheck.visibility = View.VISIBLE
            mBinding.llContrastSeekbarContainer.visibility = View.VISIBLE
        } else {
            mBinding.contrastCheck.visibility = View.GONE
            mBinding.llContrastSeekbarContainer.visibility = View.GONE
        }

        // 更新原图选项显示（当没有任何调整选项启用时显示）
        val anyAdjustmentEnabled = vividEnabled || brightEnabled || sharpnessEnabled || contrastEnabled
        // The "original" check mark appears only when all four switches are off, which matches the
        // state where every getter is neutral.
        if (!anyAdjustmentEnabled) {
            mBinding.originalCheck.visibility = View.VISIBLE
        } else {
            mBinding.originalCheck.visibility = View.GONE
        }

        // Every visibility update ends in a render, so loadSettings, resetSettings, toggles and
        // reset all refresh the preview through this one path.
        refreshPreview()
    }

    private fun refreshPreview() {
        // With no decoded preview there is nothing to render, and the ImageView keeps whatever it
        // already shows.
        val src = previewBitmap ?: return

        // The gains are read on the main thread before launching, so the background job works from
        // one consistent snapshot even if sliders keep moving.
        val vg = vividGain

        val bgn = brightGain
        val cg = contrastGain
        val amt = sharpnessAmount
        // Cancelling is cooperative. An older job may finish its current image call, but the
        // isActive checks below stop it from reaching the view.
        renderJob?.cancel()
        renderJob = lifecycleScope.launch(Dispatchers.Default) {
            // 应用颜色调整（鲜艳度、亮度、对比度一次性处理）
            var step = src
            // If all three multipliers are 1f the color pass is skipped. For example, with only
            // sharpening on, step stays src until the USM pass.
            if (vg != 1f || bgn != 1f || cg != 1f) {
                val out = ImageSuperResolutionManager.adjustColorTuning(src, bgn, cg, vg)
                if (step !== src) step.recycle()
                step = out
            }
            // Any intermediate bitmap is recycled before bailing out. src is never recycled here
            // because it is shared with later renders and with onDestroy.
            if (!isActive) {
                if (step !== src) step.recycle()
                return@launch
            }
            if (amt > 0.0) {
                val out = ImageSuperResolutionManager.applyUsmSharpening(step, 1.0, amt)
                // applyUsmSharpening may hand back its own input. A new bitmap is adopted, and the
                // previous one recycled, only when the identity differs.
                if (out !== step) {
                    if (step !== src) step.recycle()
                    step = out
                }
            }
            if (!isActive) {
                if (step !== src) step.recycle()
                return@launch
            }
            // The ImageView update and the processedBitmap swap both happen on the main thread.
            // The old output is recycled only after the view has been given the new one.
            withContext(Dispatchers.Main) {
                mBinding.ivPreview.setImageBitmap(step)
                processedBitmap?.let { if (it !== src) it.recycle() }
                // Storing null when step is src keeps processedBitmap from ever pointing at
                // previewBitmap, so recycling one never frees the other.
                processedBitmap = if (step !== src) step else null
            }
        }
    }

    private fun loadSettings() {
        // This runs before any read, so anything it writes for this MAC is picked up by the
        // getters below.
        PreferenceHelper.applyGeneralDeviceParamsToPhotoStyleIfNeeded(deviceMac)

        // 从 SharedPreferences 读取开关状态（按MAC地址区分）
        vividEnabled = PreferenceHelper.getDeviceVividEnabled(deviceMac)
        brightEnabled = PreferenceHelper.getDeviceBrightEnabled(deviceMac)
        sharpnessEnabled = PreferenceHelper.getDeviceSharpnessEnabled(deviceMac)
        contrastEnabled = PreferenceHelper.getDeviceContrastEnabled(deviceMac)

        // 从 SharedPreferences 读取滑块值（按MAC地址区分）
        vividProgress = PreferenceHelper.getDeviceVividProgress(deviceMac)
        brightProgress = PreferenceHelper.getDeviceBrightProgress(deviceMac)
        sharpnessProgress = PreferenceHelper.getDeviceSharpnessProgress(deviceMac)
        contrastProgress = PreferenceHelper.getDeviceContrastProgress(deviceMac)

        // 应用到 UI SeekBar 与文本
        mBinding.sbVivid.progress = vividProgress
        // Setting progress here fires the listener with fromUser false. That listener then repeats
        // the field and label update without storing or rendering.
        mBinding.tvVividValue.text = String.format(Locale.getDefault(), "%d%%", vividProgress)

        mBinding.sbBright.progress = brightProgress
        mBinding.tvBrightValue.text = String.format(Locale.getDefault(), "%d%%", brightProgress)

        mBinding.sbSharpness.progress = sharpnessProgress
        mBinding.tvSharpnessValue.text = String.format(Locale.getDefault(), "%d%%", sharpnessProgress)

        mBinding.sbContrast.progress = contrastProgress
        mBinding.tvContrastValue.text = String.format(Locale.getDefault(), "%d%%", contrastProgress)

        // 根据开关状态更新控件可见性
        updateControlVisibility()
    }

    /**
     * 重置所有设置（单张编辑模式默认配置）
     */
    private fun resetSettings() {
        // 所有功能开关关闭
        vividEnabled = false
        brightEnabled = false
        sharpnessEnabled = false
        contrastEnabled = false

        // 所有滑块重置为0
        vividProgress = 0
        // With sliders at 0, turning a feature on in edit mode still produces a neutral gain until
        // the slider is moved. For example, vividness on at 0 gives 1.0.
        brightProgress = 0
        sharpnessProgress = 0
        contrastProgress = 0

        // 应用到 UI SeekBar 与文本
        mBinding.sbVivid.progress = 0
        mBinding.tvVividValue.text = "0%"

        mBinding.sbBright.progress = 0
        mBinding.tvBrightValue.text = "0%"

        mBinding.sbSharpness.progress = 0
        mBinding.tvSharpnessValue.text = "0%"

        mBinding.sbContrast.progress = 0
        mBinding.tvContrastValue.text = "0%"

        // 更新控件可见性（全部隐藏）
        updateControlVisibility()
    }

    /**
     * 保存编辑后的图片
     */
    private fun saveEditedImage() {
        val srcPath = imagePath
        // A missing path closes the screen without setting a result.
        if (srcPath.isNullOrBlank()) {
            finish()
            return
        }

        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            ToastUtils.showShort(getString(R.string.save_failed))
            finish()
            return
        }

        // 检查是否有任何调整需要应用
        val vg = vividGain
        val bgn = brightGain
        val cg = contrastGain
        val amt = sharpnessAmount
        // With every gain neutral nothing is written and the screen closes without RESULT_OK, so
        // the caller sees the default cancelled result.
        if (vg == 1f && bgn == 1f && cg == 1f && amt == 0.0) {
            // 无调整，直接返回
            finish()
            return
        }

        // 显示保存中对话框
        DialogHelper.showCustomWaitingDialog(this@HomePhotoStyleActivity, getString(R.string.saving))

        // The full file is decoded again here instead of reusing previewBitmap, so the saved image
        // is rendered from the source file.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 加载原图
                val srcBitmap = BitmapFactory.decodeFile(srcPath) ?: run {
                    withContext(Dispatchers.Main) {
                        DialogHelper.hideCustomWaitingDialog()
                        ToastUtils.showShort(getString(R.string.save_failed))
                    }
                    return@launch
                }

                // 应用所有调整
                var step = srcBitmap

                // 颜色调整（鲜艳度、亮度、对比度）
                if (vg != 1f || bgn != 1f || cg != 1f) {
                    // This is the same order as the preview, color first and then sharpening, so
                    // the saved file matches what was shown.
                    val adjusted = ImageSuperResolutionManager.adjustColorTuning(step, bgn, cg, vg)
                    if (step !== srcBitmap) step.recycle()
                    step = adjusted
                }

                // 锐化
                if (amt > 0.0) {
                    // The same identity check as in refreshPreview applies, so a returned input is
                    // neither recycled nor replaced.
                    val sharpened = ImageSuperResolutionManager.applyUsmSharpening(step, 1.0, amt)
                    if (sharpened !== step) {
                        if (step !== srcBitmap) step.recycle()
                        step = sharpened
                    }
                }

                // 保存到原文件（覆盖）
                val tempFile = File(srcFile.parentFile, "${srcFile.name}.tmp")
                // Writing to a sibling ".tmp" file first means a failed compress leaves the
                // original untouched. The output is always JPEG at quality 95, whatever the source
                // format.
                val compressed = FileOutputStream(tempFile).use { fos ->
                    val ok = step.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    fos.flush()
                    ok
                }

                // 替换原文件
                if (compressed && tempFile.exists() && tempFile.length() > 0) {
                    // 删除原文件
                    if (srcFile.delete()) {
                        // The temp file replaces the source by delete and rename. If the delete
                        // fails, the bytes are copied over the source instead and the temp file is
                        // removed.
                        tempFile.renameTo(srcFile)
                    } else {
                        // 如果无法删除，尝试覆盖
                        tempFile.copyTo(srcFile, overwrite = true)
                        tempFile.delete()
                    }
                    // 更新文件修改时间
                    srcFile.setLastModified(System.currentTimeMillis())
                } else {
                    // On a failed or empty write, the temp file and both bitmaps are released and
                    // the source file is left as it was.
                    tempFile.delete()
                    if (step !== srcBitmap) step.recycle()
                    srcBitmap.recycle()
                    withContext(Dispatchers.Main) {
                        DialogHelper.hideCustomWaitingDialog()
                        ToastUtils.showShort(getString(R.string.save_failed))
                    }
                    return@launch
                }

                // 清理
                if (step !== srcBitmap) step.recycle()
                // srcBitmap is local to this job and never shown, so it can always be recycled
                // once the file is written.
                srcBitmap.recycle()

                // 返回结果
                withContext(Dispatchers.Main) {
                    DialogHelper.hideCustomWaitingDialog()
                    ToastUtils.showShort(getString(R.string.photo_edit_saved))
                    // The returned extra is the input path, since the edited image now lives at
                    // the same location.
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_EDITED_IMAGE_PATH, srcPath))
                    finish()
                }

            } catch (e: Exception) {
                // Any exception from decoding, processing or file I/O ends here. The dialog is
                // hidden, a failure toast is shown, and the screen stays open.
                AppLog.e("HomePhotoStyleActivity", "保存编辑图片失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    DialogHelper.hideCustomWaitingDialog()
                    ToastUtils.showShort(getString(R.string.save_failed))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Both bitmaps are recycled on destroy. The swap rule in refreshPreview keeps
            // processedBitmap from ever being previewBitmap.
            // A render still running keeps reading previewBitmap, so it is recycled once that job ends.
            val job = renderJob
            val preview = previewBitmap
            // Clearing the field first makes any later refreshPreview call return at its null
            // check instead of starting a render on a bitmap about to be freed.
            previewBitmap = null
            job?.cancel()
            if (job != null && !job.isCompleted) job.invokeOnCompletion { preview?.recycle() } else preview?.recycle()
            // The last rendered output is recycled right away and the field cleared, so a second
            // destroy path cannot free it twice.
            processedBitmap?.recycle(); processedBitmap = null
        } catch (e: Exception) { logi("清理预览图片资源失败: ${e.message}") }
    }
}

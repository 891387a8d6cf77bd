/*
 * Shows the camera settings of the current device: video recording duration, resolution, quality,
 * a per-device auto-save switch and an entry to photo styles. On creation, resume and reconnect,
 * the activity asks CameraSettingsViewModel for the device's duration, resolution and quality, and
 * LiveData observers turn the answers into status texts. Section visibility comes from flags in
 * CurrentDevicePreferenceHelper and is recomputed on resume, on connection changes and on device
 * config events. Changing the duration goes status tap → bottom sheet → onDurationRadioSelected →
 * ViewModel request → setDurationResult observer. The shared selectedRadioId and previousRadioId
 * let that observer either keep the new choice or roll back to the old one.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeCameraSettingsBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.CameraSettingsViewModel
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.TextUtils

class HomeCameraSettingsActivity :
    BaseMvvmActivity<ActivityHomeCameraSettingsBinding, CameraSettingsViewModel>(R.layout.activity_home_camera_settings) {

    /**
     * Holds the open duration bottom sheet so that the result observer and onDestroy can close it;
     * it is null when no sheet is showing.
     */
    private var durationDialog: BottomSheetDialog? = null

    /**
     * Set before the device confirms a change, so during a request it holds the pending choice.
     * Defaults to 30 s to match the initial status text set in initData.
     */
    private var selectedRadioId = R.id.rb_30s  // 记录当前选中的RadioButton
    /**
     * The selection in force before the latest tap. The Failure branch shows it again to roll the
     * label back.
     */
    private var previousRadioId = R.id.rb_30s
    /**
     * Covers only the six buttons from the layout. The generated unlimited id is absent, so
     * durationSecondsForRadio handles it separately.
     */
    private val radioIdToSeconds = mapOf(
        R.id.rb_15s to 15,
        R.id.rb_30s to 30,
        R.id.rb_1min to 60,
        R.id.rb_2min to 120,
        R.id.rb_3min to 180,
        R.id.rb_5min to 300
    )
    /**
     * Supplies the value sent to the device as a Short. Strings are resolved once, when the
     * activity instance is constructed.
     */
    private val radioIdToOption = mapOf(
        R.id.rb_15s to DurationConfig(R.id.rb_15s, 15, StringUtils.getString(R.string.video_recording_duration_tip)),
        R.id.rb_30s to DurationConfig(
            R.id.rb_30s,
            30,
            StringUtils.getString(R.string.video_recording_duration_tip2)
        ),
        R.id.rb_1min to DurationConfig(
            R.id.rb_1min,
            60,
            StringUtils.getString(R.string.video_recording_duration_tip3)
        ),
        R.id.rb_2min to DurationConfig(
            R.id.rb_2min,
            120,
            StringUtils.getString(R.string.video_recording_duration_tip4)
        ),
        R.id.rb_3min to DurationConfig(
            R.id.rb_3min,
            180,
            StringUtils.getString(R.string.video_recording_duration_tip5)
        ),
        R.id.rb_5min to DurationConfig(
            R.id.rb_5min,
            300,
            StringUtils.getString(R.string.video_recording_duration_tip6)
        )
    )
    /**
     * Generated once per activity instance. The unlimited button, rebuilt each time the dialog
     * opens, therefore keeps the same id, and selectedRadioId can still match it later.
     */
    private val unlimitedRadioId = View.generateViewId()

    /**
     * Seconds is a Short because setVideoRecordingDuration is called with option.seconds.
     */
    private data class DurationConfig(val radioId: Int, val seconds: Short, val displayText: String)

    /**
     * 更新Dialog中的时长标签，如果是默认值则添加标记
     */
    private fun updateDurationLabels(dialogView: View) {
        // The default is read once and compared with each option. For example, with a default of
        // 60 only the 1 min button gets the default-marked text.
        val defaultDuration = CurrentDevicePreferenceHelper.getDefaultRecordingDuration()

        radioIdToSeconds.forEach { (radioId, seconds) ->
            val radioButton = dialogView.findViewById<RadioButton>(radioId)
            // Buttons hidden because the device does not list that duration keep their layout
            // text.
            if (radioButton.visibility == View.VISIBLE) {
                radioButton.text = formatDurationWithDefault(seconds, defaultDuration)
            }
        }

        // The unlimited button exists only when the device listed 0. Otherwise findViewById
        // returns null and the safe call skips the assignment.
        dialogView.findViewById<RadioButton>(unlimitedRadioId)?.text =
            formatDurationWithDefault(0, defaultDuration)
    }

    private fun dismissDurationDialog() {
        // Nulling after dismiss makes repeated calls harmless. The radio listener, the result
        // observer and onDestroy can all reach this.
        durationDialog?.dismiss()
        durationDialog = null
    }

    /**
     * 将秒数转换为用户友好的格式化文本
     */
    private fun formatDuration(seconds: Int): String {
        // 0 means unlimited. Any value outside the six known ones shows the 30 s text, e.g. 45 →
        // "30s".
        return when (seconds) {
            0 -> getString(R.string.video_recording_unlimited)
            15 -> getString(R.string._15s)
            30 -> getString(R.string._30s)
            60 -> getString(R.string.one_minute)
            120 -> getString(R.string.two_minute)
            180 -> getString(R.string.three_minute)
            300 -> getString(R.string.five_minute)
            else -> getString(R.string._30s)
        }
    }

    /**
     * 将秒数转换为用户友好的格式化文本，如果是默认值则添加标记
     */
    private fun formatDurationWithDefault(seconds: Int, defaultSeconds: Int): String {
        val durationText = formatDuration(seconds)
        // For example, seconds 30 and default 30 format video_duration_with_default with the 30 s
        // text as its argument. Seconds 60 with default 30 returns the plain text.
        return if (seconds == defaultSeconds) {
            getString(R.string.video_duration_with_default, durationText)
        } else {
            durationText
        }
    }

    private fun durationSecondsForRadio(radioId: Int): Int {
        // Known ids come from the map; the unlimited id gives 0 and any other id falls back to 30.
        return radioIdToSeconds[radioId] ?: if (radioId == unlimitedRadioId) 0 else 30
    }

    private fun onDurationRadioSelected(radioId: Int) {
        // The old value must be saved before it is overwritten, or the Failure rollback would
        // restore the new choice.
        previousRadioId = selectedRadioId
        selectedRadioId = radioId
        // Unlimited is handled first because radioIdToOption has no entry for it and the lookup
        // below would return without sending anything.
        if (radioId == unlimitedRadioId) {
            showWaitingDialog(getString(R.string.setting_video_duration))
            mViewModel.setVideoRecordingDuration(0)
            return
        }
        // Ids missing from the map end here, with no waiting dialog and no request.
        val option = radioIdToOption[radioId] ?: return
        showWaitingDialog(getString(R.string.setting_video_duration))
        mViewModel.setVideoRecordingDuration(option.seconds)
    }

    private fun showDurationSelection(radioId: Int) {
        // Changes only the label and selectedRadioId. previousRadioId stays as it was.
        selectedRadioId = radioId
        mBinding.tvVideoDurationStatus.text = formatDuration(durationSecondsForRadio(radioId))
    }

    private fun selectDurationRadio(duration: Int) {
        // Maps a device value back to a radio id. Unknown values select 30 s, so a reported 90 is
        // shown as 30 s.
        showDurationSelection(
            when (duration) {
                0 -> unlimitedRadioId
                15 -> R.id.rb_15s
                30 -> R.id.rb_30s
                60 -> R.id.rb_1min
                120 -> R.id.rb_2min
                180 -> R.id.rb_3min
                300 -> R.id.rb_5min
                else -> R.id.rb_30s
            },
        )
    }

    private fun updatePhotoStyleVisibility() {
        // Reads a stored capability flag; nothing is queried from the device here.
        val supported = CurrentDevicePreferenceHelper.getPhotoPostProcessingCapabilitySupported()
        mBinding.cardPhotoStyle.visibility = if (supported) View.VISIBLE else View.GONE
    }

    /**
     * 根据画质等级更新画质状态文本
     */
    private fun updateQualityStatus(quality: Int) {
        // Level 0 is high, 1 is medium and 2 is low. Any other level is shown as high.
        val qualityText = when (quality) {
            0 -> getString(R.string.high_quality)
            1 -> getString(R.string.medium_quality)
            2 -> getString(R.string.low_quality)
            else -> getString(R.string.high_quality)
        }
        mBinding.tvQualityStatus.text = qualityText
    }

    /**
     * 控制影像录制参数区域的显示状态
     * - 支持分辨率和画质都支持：显示外层容器和两个子项
     * - 支持分辨率但不支持画质：显示外层容器和分辨率子项，隐藏画质子项
     * - 支持画质但不支持分辨率：显示外层容器和画质子项，隐藏分辨率子项
     * - 都不支持：隐藏影像录制参数外层容器
     */
    private fun updateRecordingParamsVisibility() {
        val preferenceHelper = CurrentDevicePreferenceHelper
        val resolutionSupported = preferenceHelper.getVideoResolutionSettingVisible()
        val qualitySupported = preferenceHelper.getVideoQualitySettingVisible()

        // 根据支持情况控制子项显示
        mBinding.llResolution.visibility = if (resolutionSupported) View.VISIBLE else View.GONE
        mBinding.llQuality.visibility = if (qualitySupported) View.VISIBLE else View.GONE

        // 外层容器：只要有一个子项显示，就显示外层容器；如果都不支持，则隐藏外层容器
        mBinding.llRecordingParameters.visibility =
            if (resolutionSupported || qualitySupported) View.VISIBLE else View.GONE
    }

    /**
     * Adds nothing beyond the base handling.
     */
    override fun handleMsg(msg: Message?) {
        super.handleMsg(msg)
    }

    public override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 从偏好设置中加载自动保存状态
        val deviceMac = MySPUtils.getDeviceMac()
        // Auto-save is stored per device, keyed by the MAC address of the current device.
        val autoSaveEnabled = PreferenceHelper.getDeviceAutoSave(deviceMac)
        mBinding.cameraSettingSwitchAutoSave.isChecked = autoSaveEnabled

        // 监听设置时长结果
        mViewModel.setDurationResult.observe(this) { result ->
            when (result) {
                is CameraSettingsViewModel.DurationSetResult.Success -> {
                    // The new selection was already put in selectedRadioId by
                    // onDurationRadioSelected, so the label shows it now that the device has
                    // accepted it.
                    hideWaitingDialog()
                    // 设置成功，更新选中状态并更新UI显示的时长
                    showDurationSelection(selectedRadioId)

                    // 关闭Dialog
                    dismissDurationDialog()

                    logi("设置视频录制时长成功: ${result.duration}秒")
                }

                is CameraSettingsViewModel.DurationSetResult.Failure -> {
                    hideWaitingDialog()
                    // 设置失败，回退到之前的选中状态
                    showDurationSelection(previousRadioId)
                    // 关闭dialog
                    dismissDurationDialog()
                    ToastUtils.showShort(getString(R.string.setting_failed))
                    logi("设置视频录制时长失败: ${result.message}")
                }
            }
        }

        // 监听查询时长结果
        mViewModel.queryDurationResult.observe(this) { result ->
            when (result) {
                is CameraSettingsViewModel.DurationQueryResult.Success -> {
                    // 处理查询结果
                    logi("查询视频录制时长成功: ${result.duration}秒")
                }

                is CameraSettingsViewModel.DurationQueryResult.Timeout -> {
                    // 处理查询超时
                    logi("查询视频录制时长超时")
                }

                is CameraSettingsViewModel.DurationQueryResult.Failure -> {
                    // 处理查询失败
                    logi("查询视频录制时长失败: ${result.message}")
                }
            }
        }

        // 监听当前视频时长的变化
        mViewModel.currentVideoDuration.observe(this) { duration ->
            logi("当前视频时长变化: $duration 秒")
            // Null durations are ignored, and the label keeps its current value.
            duration?.let {
                // 根据新的时长更新UI显示
                selectDurationRadio(duration)
            }
        }

        // 监听当前分辨率的变化
        mViewModel.currentResolution.observe(this) { resolution ->
            logi("当前分辨率变化: ${resolution.first}x${resolution.second}")
            updateResolutionStatus(resolution)
        }

        // 监听当前画质的变化
        mViewModel.currentQuality.observe(this) { quality ->
            logi("当前画质变化: $quality")
            quality?.let {
                updateQualityStatus(it)
            }
        }

        // First live queries. onResume issues them again, and the observers above handle every
        // answer.
        mViewModel.queryVideoRecordingDuration()
        mViewModel.queryVideoResolution()
        mViewModel.queryVideoQuality()
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.tvVideoDuration,
            getString(R.string.video_recording_duration)
        )
        // Placeholder until the device reports its duration. It matches the rb_30s default of
        // selectedRadioId.
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.tvVideoDurationStatus,
            formatDuration(30)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.tvResolution,
            getString(R.string.recording_resolution)
        )
        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.tvQuality,
            getString(R.string.recording_quality)
        )
    }

    override fun initListener() {
        super.initListener()
        // 点击录制时长文本时切换跑马灯
        mBinding.tvVideoDuration.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.tvVideoDuration)
        }

        // 点击分辨率文本时切换跑马灯
        mBinding.tvResolution.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.tvResolution)
        }

        // 点击画质文本时切换跑马灯
        mBinding.tvQuality.setOnClickListener {
            TextUtils.toggleMarquee(mBinding.tvQuality)
        }

        mBinding.tvVideoDurationStatus.setOnClickListener {
            // 点击录制时长状态文本时切换跑马灯
            TextUtils.toggleMarquee(mBinding.tvVideoDurationStatus)
            // The dialog opens only for a connected device, since any selection immediately sends
            // a request to it.
            val mac = MySPUtils.getDeviceMac()
            if (GadgetsBleManager.isDeviceConnected(mac)) {
                showVideoDurationDialog()
            } else {
                ToastUtils.showShort(getString(R.string.please_connect_device))
            }
        }

        // 点击分辨率设置项时打开设置界面
        mBinding.llResolution.setOnClickListener {
            val mac = MySPUtils.getDeviceMac()
            if (GadgetsBleManager.isDeviceConnected(mac)) {
                ActivityUtils.startActivity(CameraSettingResolutionActivity::class.java)
            } else {
                ToastUtils.showShort(getString(R.string.please_connect_device))
            }
        }

        // 点击画质设置项时打开设置界面
        mBinding.llQuality.setOnClickListener {
            val mac = MySPUtils.getDeviceMac()
            if (GadgetsBleManager.isDeviceConnected(mac)) {
                ActivityUtils.startActivity(CameraSettingQualityActivity::class.java)
            } else {
                ToastUtils.showShort(getString(R.string.please_connect_device))
            }
        }

        // Writes the per-device value on each change. When refreshSettings assigns isChecked, the
        // listener fires only if the value actually changes, and it writes back the stored value.
        mBinding.cameraSettingSwitchAutoSave.setOnCheckedChangeListener { _, isChecked ->
            // 保存按设备隔离
            val deviceMac = MySPUtils.getDeviceMac()
            PreferenceHelper.setDeviceAutoSave(deviceMac, isChecked)
            AppLog.i(TAG, "设置设备($deviceMac)自动保存状态: $isChecked")
        }

        mBinding.cardPhotoStyle.setOnClickListener {
            ActivityUtils.startActivity(HomePhotoStyleActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        title = getString(R.string.album_settings)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a sheet still showing so its window is not left attached to a destroyed activity.
        dismissDurationDialog()
    }

    /**
 * 处理设备连接状态变化
 */
override fun onDeviceConnectionChanged(isConnected: Boolean, macAddress: String?, status: Int) {
        // Visibility is recomputed on every change, but device queries are sent only when
        // connected.
        super.onDeviceConnectionChanged(isConnected, macAddress, status)
        // 设备连接状态变化后重新判断按钮可见性
        updatePhotoStyleVisibility()
        updateRecordingParamsVisibility()
        updateVideoDurationVisibility()
        if (isConnected) {
            // 设备连接成功后查询视频录制时长
            mViewModel.queryVideoRecordingDuration()
            mViewModel.queryVideoResolution()
            mViewModel.queryVideoQuality()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity directly. Other keys return false without passing through the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    /**
     * 处理设备配置相关事件
     */
    override fun onMessageEvent(event: Any?) {
        super.onMessageEvent(event)
        // Both event types can change the stored capability flags, so all three visibility checks
        // run again.
        when (event) {
            is AIGlassesDeviceConfigEvent,
            is AIGlassesPhotoPostProcessingCapabilityEvent -> {
                updatePhotoStyleVisibility()
                updateRecordingParamsVisibility()
                updateVideoDurationVisibility()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cached preference values are shown first. The queries that follow then replace them
        // through the observers once the device answers.
        refreshSettings()
        mViewModel.queryVideoRecordingDuration()
        mViewModel.queryVideoResolution()
        mViewModel.queryVideoQuality()
    }

    /**
     * 刷新所有设置项的显示状态
     */
    private fun refreshSettings() {
        // 从偏好设置中重新读取自动保存状态
        val deviceMac = MySPUtils.getDeviceMac()
        val autoSaveEnabled = PreferenceHelper.getDeviceAutoSave(deviceMac)
        mBinding.cameraSettingSwitchAutoSave.isChecked = autoSaveEnabled

        // 刷新分辨率显示
        val preferenceHelper = CurrentDevicePreferenceHelper
        // Resolution and quality come from preferences here. The ViewModel LiveData overwrites
        // them when a query returns.
        updateResolutionStatus(preferenceHelper.getResolution())
        updateQualityStatus(preferenceHelper.getQuality())

        // 根据规则更新影像录制参数区域的显示状态
        updatePhotoStyleVisibility()
        updateRecordingParamsVisibility()
        updateVideoDurationVisibility()
    }

    /**
     * 根据分辨率更新分辨率状态文本
     */
    private fun updateResolutionStatus(resolution: Pair<Int, Int>) {
        val resolutionText = when {
            // Only 1280×720 and 640×480 have localized texts. Any other pair is shown raw, e.g.
            // (1920, 1080) → "1920*1080".
            resolution.first == 1280 && resolution.second == 720 -> {
                getString(R.string.resolution_1280_720)
            }

            resolution.first == 640 && resolution.second == 480 -> {
                getString(R.string.resolution_640_480)
            }

            else -> {
                "${resolution.first}*${resolution.second}"
            }
        }
        mBinding.tvResolutionStatus.text = resolutionText
    }
    /**
     * 控制视频录制时长区域的显示状态
     * - 支持设置视频录制时长：显示时长区域
     * - 不支持设置视频录制时长：隐藏时长区域
     */
    private fun updateVideoDurationVisibility() {
        val preferenceHelper = CurrentDevicePreferenceHelper
        // Stored flag; when it is false the whole duration card is hidden.
        val durationSupported = preferenceHelper.getVideoDurationSettingVisible()

        // 根据视频录制时长功能支持情况控制显示
        mBinding.cardVideoDuration.visibility = if (durationSupported) View.VISIBLE else View.GONE

    }

    /**
     * 显示视频原片时长选择对话框
     */
    fun showVideoDurationDialog() {
        // A new sheet is built on every open, and the field is overwritten with it.
        durationDialog = BottomSheetDialog(this)
        // Local non-null alias of the sheet just assigned to the field.
        val bottomSheetDialog = durationDialog!!
        val dialogView = layoutInflater.inflate(R.layout.dialog_video_duration_select, null)

        // 设置 Sheet 内容
        bottomSheetDialog.setContentView(dialogView)

        // 时长选项 RadioGroup
        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.rg_duration)
        val preferenceHelper = CurrentDevicePreferenceHelper
        val paramsSupported = preferenceHelper.getRecordingParamsSupported()
        val durationOptions = preferenceHelper.getRecordingDurations()
        // If recording params are unsupported or no list is stored, all six layout buttons keep
        // their layout visibility and no unlimited option is added.
        if (paramsSupported && durationOptions != null) {
            dialogView.findViewById<View>(R.id.rb_15s).visibility =
                if (durationOptions.contains(15)) View.VISIBLE else View.GONE
            dialogView.findViewById<View>(R.id.rb_30s).visibility =
                if (durationOptions.contains(30)) View.VISIBLE else View.GONE
            dialogView.findViewById<View>(R.id.rb_1min).visibility =
                if (durationOptions.contains(60)) View.VISIBLE else View.GONE
            dialogView.findViewById<View>(R.id.rb_2min).visibility =
                if (durationOptions.contains(120)) View.VISIBLE else View.GONE
            dialogView.findViewById<View>(R.id.rb_3min).visibility =
                if (durationOptions.contains(180)) View.VISIBLE else View.GONE
            dialogView.findViewById<View>(R.id.rb_5min).visibility =
                if (durationOptions.contains(300)) View.VISIBLE else View.GONE
            // Unlimited is not in the layout, so it is created in code with the generated id, the
            // skin's primary text color and locale-based direction.
            if (durationOptions.contains(0)) {
                val unlimited = RadioButton(this)
                unlimited.id = unlimitedRadioId
                unlimited.text = formatDurationWithDefault(0, preferenceHelper.getDefaultRecordingDuration())
                unlimited.setTextColor(SkinManager.resolveColor(this, R.attr.skinTextPrimary))
                unlimited.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                unlimited.textDirection = View.TEXT_DIRECTION_LOCALE
                unlimited.layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                radioGroup.addView(unlimited)
            }
        }
        // 更新默认标记
        updateDurationLabels(dialogView)
        // The button is checked before the listener is attached, so the initial check does not
        // send a request.
        radioGroup.check(selectedRadioId)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            dismissDurationDialog()
            onDurationRadioSelected(checkedId)
        }
        // The sheet is shown only after its buttons, labels and listener are all set up.
        bottomSheetDialog.show()
    }

}

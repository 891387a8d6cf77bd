/*
 * Shows the recording resolutions the device reports, or a fixed pair when it reports none, and
 * lets the user apply one. initView builds one row per resolution and records each row's check
 * icon in resolutionViews, keyed by width and height, then highlights the saved resolution.
 * initData watches the set and query results and asks the device for its current value when it is
 * connected. Every highlight goes through that map, so it works only after the rows have been
 * built.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.CameraSettingResolutionBinding
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.CameraSettingsViewModel
import com.fenrozo.smartwatch.app.utils.MySPUtils

class CameraSettingResolutionActivity :
    BaseMvvmActivity<CameraSettingResolutionBinding, CameraSettingsViewModel>(R.layout.camera_setting_resolution) {

    // 存储分辨率选项View的映射关系，用于快速查找和更新选中状态
    private val resolutionViews = mutableMapOf<Pair<Int, Int>, ImageView>()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 观察分辨率设置结果
        mViewModel.setResolutionResult.observe(this) { result ->
            when (result) {
                is CameraSettingsViewModel.ResolutionSetResult.Success -> {
                    hideWaitingDialog()
                    // The checkmark follows the width and height carried in the result, not the
                    // row that was tapped.
                    highlightResolution(Pair(result.width, result.height))
                    ToastUtils.showShort(getString(R.string.setting_success))
                    logi("设置分辨率成功: ${result.width}x${result.height}")
                }

                is CameraSettingsViewModel.ResolutionSetResult.Failure -> {
                    hideWaitingDialog()
                    ToastUtils.showShort(getString(R.string.setting_failed))
                    logi("设置分辨率失败: ${result.message}")
                }
            }
        }

        // 观察分辨率查询结果
        mViewModel.queryResolutionResult.observe(this) { result ->
            if (result is CameraSettingsViewModel.ResolutionQueryResult.Success) {
                // Only a successful query moves the checkmark; a failed query leaves the
                // preference-based selection in place.
                highlightResolution(Pair(result.width, result.height))
            }
        }


        // 页面初始化时查询当前分辨率
        queryCurrentResolution()
    }

    /**
     * 查询当前视频分辨率
     * 只在设备已连接时查询
     */
    private fun queryCurrentResolution() {
        if (GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())) {
            mViewModel.queryVideoResolution()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.recording_resolution))

        // 根据设备返回的分辨率参数动态生成分辨率选项
        populateResolutionOptions()

        // 根据当前保存的分辨率设置选中状态
        val savedResolution = CurrentDevicePreferenceHelper.getResolution()
        // Must run after populateResolutionOptions, because highlightResolution looks up icons in
        // the map that method fills; if the saved pair is not among the rows, no icon is shown.
        highlightResolution(savedResolution)
    }

    /**
     * 根据设备返回的分辨率列表动态生成选项
     */
    private fun populateResolutionOptions() {
        val container = mBinding.resolutionContainer
        // Clearing both the views and the map first keeps rows and icons in step if the options
        // are rebuilt.
        container.removeAllViews()
        resolutionViews.clear()

        // 获取支持的分辨率列表
            val resolutions =
                if (CurrentDevicePreferenceHelper.getRecordingParamsSupported()) {
                    // The stored list is used only when the device has reported recording
                    // parameter support; otherwise null selects the defaults in
                    // buildResolutionList.
                    CurrentDevicePreferenceHelper.getRecordingResolutions()
                } else {
                    null
                }
            val resolutionList = buildResolutionList(resolutions)
            // 动态生成分辨率选项
            resolutionList.forEach { (width, height) ->
                val itemView =
                    layoutInflater.inflate(R.layout.item_resolution_option, container, false)
                // The label puts an asterisk between width and height, for example 1280*720.
                itemView.findViewById<TextView>(R.id.tv_resolution).text = "$width*$height"
                val checkIcon = itemView.findViewById<ImageView>(R.id.iv_check)

                itemView.setOnClickListener {
                    handleResolutionClick(Pair(width, height), it)
                }
                // 存储映射关系
                resolutionViews[Pair(width, height)] = checkIcon
                container.addView(itemView)
            }
    }

    /**
     * 构建分辨率列表
     * @param deviceResolutions 设备返回的分辨率列表（可为 null）
     * @return 分辨率列表（如果设备列表为空，则返回默认的双分辨率）
     */
    private fun buildResolutionList(deviceResolutions: List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>?): List<Pair<Int, Int>> {
        // For example, entries with targets 1920x1080, 1920x1080 and 1280x720 give two rows in
        // that order, while null or an empty list gives the 1280x720 and 640x480 defaults.
        return when {
            // 情况1：如果设备返回了有效的分辨率列表，使用设备返回的值
            !deviceResolutions.isNullOrEmpty() -> {
                deviceResolutions
                    .map { resolution ->
                        Pair(
                            resolution.targetWidth,
                            resolution.targetHeight
                        )
                    }
                    .distinct() // 去重，避免重复的分辨率
            }
            // 情况2：如果设备返回的列表为空或 null，使用默认的双分辨率
            else -> {
                listOf(
                    Pair(1280, 720),  // HD 分辨率
                    Pair(640, 480)    // VGA 分辨率
                )
            }
        }
    }

    /**
     * Without a connection only a toast is shown and no dialog is opened; with a connection, the
     * dialog stays until setResolutionResult delivers a Success or a Failure.
     */
    private fun handleResolutionClick(resolution: Pair<Int, Int>, view: View) {
        // 检查设备连接状态
        if (GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())) {
            // 显示等待对话框
            showWaitingDialog(getString(R.string.setting_resolution))

            // 调用 ViewModel 方法设置分辨率
            mViewModel.setVideoResolution(resolution.first, resolution.second)
        } else {
            ToastUtils.showShort(getString(R.string.please_connect_device))
        }
    }


    /**
     * 高亮显示指定的分辨率，隐藏其他分辨率的选中标识
     *
     * @param targetResolution 要高亮的分辨率（宽度，高度）
     */
    private fun highlightResolution(targetResolution: Pair<Int, Int>) {
        // 隐藏所有分辨率选项的选中标识
        resolutionViews.values.forEach { checkIcon ->
            checkIcon.visibility = View.GONE
        }

        // 查找并显示目标分辨率的选中标识
        val targetView = resolutionViews[targetResolution]
        // A resolution missing from the map leaves every icon hidden rather than failing.
        targetView?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here and closes the page; any other key returns false, marking it as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()  // 系统返回键 -> 返回上一页
            return true  // 已处理，不向下传递
        }
        return false  // 其他按键交给系统处理
    }
}

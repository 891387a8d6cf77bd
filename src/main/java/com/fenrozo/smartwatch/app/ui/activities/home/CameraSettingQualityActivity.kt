/*
 * Lets the user choose between two recording quality levels, which are sent to the connected
 * device as byte 0 or byte 2. The checkmark first shows the value saved in device preferences, and
 * a device query is then issued if the device is connected. Tapping either option checks the
 * connection, shows a waiting dialog and asks the view model to apply the value. The
 * setQualityResult observer closes the dialog, and it moves the checkmark only on success.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.CameraSettingQualityBinding
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.CameraSettingsViewModel
import com.fenrozo.smartwatch.app.utils.MySPUtils

class CameraSettingQualityActivity :
    BaseMvvmActivity<CameraSettingQualityBinding, CameraSettingsViewModel>(R.layout.camera_setting_quality) {

    /**
     * Byte sent for the low option; updateQualityCheck matches the same value as the Int 0.
     */
    private val qualityLow: Byte = 0

    /**
     * Byte sent for the high option; it is matched as the Int 2 when the result comes back.
     */
    private val qualityHigh: Byte = 2

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 观察画质设置结果
        mViewModel.setQualityResult.observe(this) { result ->
            when (result) {
                is CameraSettingsViewModel.QualitySetResult.Success -> {
                    // The dialog opened in requestVideoQuality is closed only here and in the
                    // Failure branch, so a request that produces neither result leaves the dialog
                    // showing.
                    hideWaitingDialog()
                    updateQualityCheck(result.quality)
                    ToastUtils.showShort(getString(R.string.setting_success))
                    logi("设置画质成功: ${result.quality}")
                }

                is CameraSettingsViewModel.QualitySetResult.Failure -> {
                    hideWaitingDialog()
                    ToastUtils.showShort(getString(R.string.setting_failed))
                    logi("设置画质失败: ${result.message}")
                }
            }
        }

        // 页面初始化时查询当前画质
        queryCurrentQuality()
    }

    override fun initListener() {
        super.initListener()
        mBinding.cdQuality1.setOnClickListener {
            // 直接进行设置，不返回上一页
            if (GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())) {
                requestVideoQuality(qualityLow)
            } else {
                // Without a connection nothing is sent, no dialog is opened, and the checkmark
                // stays where it was.
                ToastUtils.showShort(getString(R.string.please_connect_device))
            }
        }
        mBinding.cdQuality2.setOnClickListener {
            // 直接进行设置，不返回上一页
            if (GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())) {
                requestVideoQuality(qualityHigh)
            } else {
                ToastUtils.showShort(getString(R.string.please_connect_device))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.recording_quality))
        // 根据当前保存的画质值设置选中状态
        val savedQuality = CurrentDevicePreferenceHelper.getQuality()
        // Shows the stored value before any device reply, so the page has a selection even when
        // offline.
        updateQualityCheck(savedQuality)
    }

    /**
     * 查询当前画质值
     */
    private fun queryCurrentQuality() {
        if (GadgetsBleManager.isDeviceConnected(MySPUtils.getDeviceMac())) {
            mViewModel.queryVideoQuality()
        }
    }

    /**
     * 更新画质选中状态
     */
    private fun updateQualityCheck(quality: Int) {
        // Any value other than 0 or 2 falls back to the low checkmark; for example, a stored 1
        // shows the first option as selected.
        when (quality) {
            0 -> {
                // 低画质
                mBinding.qualityCheck.visibility = View.VISIBLE
                mBinding.qualityCheck2.visibility = View.GONE
            }

            2 -> {
                // 高画质
                mBinding.qualityCheck.visibility = View.GONE
                mBinding.qualityCheck2.visibility = View.VISIBLE
            }

            else -> {
                // 默认显示低画质
                mBinding.qualityCheck.visibility = View.VISIBLE
                mBinding.qualityCheck2.visibility = View.GONE
            }
        }
    }

    /**
     * 请求设置视频画质
     */
    private fun requestVideoQuality(quality: Byte) {
        // 显示等待对话框
        showWaitingDialog(getString(R.string.setting_quality))

        // 调用 ViewModel 方法
        mViewModel.setVideoQuality(quality)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/*
 * Drives a debug screen for server requests. Button taps read the text fields and call the view
 * model, and four observed view-model streams write back into the layout: the status text, the
 * response text, the error text and the enabled state of every button. initView hides the AI
 * access config section unless advanced mode is on. It then wires the click listeners and the
 * observers, and makes the response and error views scrollable.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugServerBinding
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugServerViewModel

/**
 * 调试服务器测试界面
 * 用于测试服务器相关接口
 */
class DebugServerActivity : BaseMvvmActivity<ActivityDebugServerBinding, DebugServerViewModel>(R.layout.activity_debug_server) {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Only the visibility changes here. The AI buttons still get their listeners below, so
        // this section is hidden but not disabled.
        if (!DebugSecurityManager.isAdvancedModeEnabled()) {
            mBinding.layoutAiAccessConfig.visibility = View.GONE
        }

        setupClickListeners()
        observeViewModel()

        // 设置响应数据和错误信息的滚动
        mBinding.tvResponseData.movementMethod = ScrollingMovementMethod()
        mBinding.tvErrorMessage.movementMethod = ScrollingMovementMethod()
    }

    private fun setupClickListeners() {
        mBinding.apply {
            // OTA 升级检查，输入为空时使用默认参数
            btnCheckOtaUpgrade.setOnClickListener {
                val appName = etAppName.text.toString()
                val currentVersion = etCurrentVersion.text.toString()

                // Both fields must be non-empty to send custom values. Text is not trimmed, so a
                // field holding only spaces counts as filled and is passed on unchanged.
                if (appName.isNotEmpty() && currentVersion.isNotEmpty()) {
                    mViewModel.checkOTAUpgrade(appName, currentVersion)
                } else {
                    mViewModel.checkOTAUpgrade()
                }
            }
            // Follows the same filled-or-default rule as the first button, but calls
            // checkOTAUpgrade2.
            btnCheckOtaUpgrade2.setOnClickListener {
                val appName = etAppName.text.toString()
                val currentVersion = etCurrentVersion.text.toString()

                if (appName.isNotEmpty() && currentVersion.isNotEmpty()) {
                    mViewModel.checkOTAUpgrade2(appName, currentVersion)
                } else {
                    mViewModel.checkOTAUpgrade2()
                }
            }
            // AI 接入配置
            btnAiAccessConfig.setOnClickListener {
                // The plain and decrypt buttons differ only in the boolean flag, false here and
                // true below. The language text is sent even when it is empty.
                mViewModel.testAiAccessConfig(etUserLang.text.toString(), false)
            }

            btnAiAccessConfigDecrypt.setOnClickListener {
                mViewModel.testAiAccessConfig(etUserLang.text.toString(), true)
            }

            btnClearResults.setOnClickListener {
                mViewModel.clearResults()
            }
        }
    }

    private fun observeViewModel() {
        // The activity is the lifecycle owner, so LiveData delivers updates only while the screen
        // is active and drops these observers when it is destroyed.
        mViewModel.requestStatus.observe(this, ::showRequestStatus)
        mViewModel.responseData.observe(this, ::showResponseData)
        mViewModel.errorMessage.observe(this, ::showErrorMessage)
        mViewModel.isRequesting.observe(this, ::updateButtonsEnabled)
    }

    /**
     * All five buttons, including clear, are disabled while isRequesting is true. No second
     * request or clear can start until the view model posts false.
     */
    private fun updateButtonsEnabled(requesting: Boolean) {
        mBinding.apply {
            btnCheckOtaUpgrade.isEnabled = !requesting
            btnCheckOtaUpgrade2.isEnabled = !requesting
            btnAiAccessConfig.isEnabled = !requesting
            btnAiAccessConfigDecrypt.isEnabled = !requesting
            btnClearResults.isEnabled = !requesting
        }
    }

    private fun showRequestStatus(status: String) {
        mBinding.tvRequestStatus.text = status
    }

    private fun showResponseData(data: String) {
        mBinding.tvResponseData.text = data
    }

    private fun showErrorMessage(message: String) {
        mBinding.tvErrorMessage.text = message
    }
}

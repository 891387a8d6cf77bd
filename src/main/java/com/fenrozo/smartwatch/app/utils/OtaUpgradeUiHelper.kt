/*
 * Drives the over-the-air firmware upgrade flow on screen. A version check goes out through the
 * WiFi view model, and results come back on its otaUpgradeResult LiveData, where each result type
 * becomes a waiting dialog, toast, new-version prompt or completion notice. Confirming the prompt
 * sends the upgrade through validateAndSendOtaUpgrade. When WiFi is missing, a non-cancelable
 * dialog is shown and the pending check or upgrade is remembered, so the isWifiConnected observer
 * can resume it. One main-looper timer stays armed while waiting on the device and is reset by
 * each progress result, and destroy clears the shared flags and stored fields.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGlassesSettingsGlassesWifiActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel.OTAUpgradeResult

/**
 * OTA 升级弹窗与「连 WiFi 再继续升级」流程辅助类。
 */
class OtaUpgradeUiHelper(
    private val host: OtaHost,
    private val wifiViewModel: WiFiViewModel,
    private val lifecycleOwner: LifecycleOwner
) {

    companion object

    /**
     * Supplies the screen the helper runs on: entry points, the result observer and the WiFi
     * dialogs return early when isHostActive is false, and getOtaContext is used both to build
     * dialogs and to look up strings.
     */
    interface OtaHost {
        fun isHostActive(): Boolean
        fun getOtaContext(): Context
        fun showToast(message: String)
    }

    // OTA状态标志
    private var isWaitingOtaReconnect = false
    /**
     * Set just before an upgrade request is sent, and cleared on send failure, ERROR,
     * UPGRADE_SUCCESS, UPGRADE_FAILED, UPGRADE_TIMEOUT, the no-response timeout and destroy.
     * While it is set, new checks are ignored and ERROR results are shown even during a silent
     * check.
     */
    private var isOtaUpgrading = false
    
    // 存储设备信息用于WiFi连接后继续升级
    private var storedDeviceMac: String = ""
    /**
     * MAC and name come from the last accepted check, and every later upgrade send uses them, so a
     * check must run before any upgrade.
     */
    private var storedDeviceName: String = ""
    /**
     * Non-empty only while an upgrade waits for WiFi. The WiFi observer resends with it and
     * storedVersion, and the cancel button of the WiFi settings dialog empties it.
     */
    private var storedDownloadUrl: String = ""
    private var storedVersion: String = ""
    
    // 弹窗引用
    private var otaNoWifiDialog: AppCompatDialog? = null
    /**
     * Set by showNoWifiDialog when a visible check failed for lack of WiFi. A later connected
     * event then reruns the check with the stored device.
     */
    private var isWaitingWifiForOtaCheck: Boolean = false
    
    // 超时机制
    private var otaTimeoutHandler: android.os.Handler? = null
    private var otaTimeoutRunnable: Runnable? = null
    /**
     * Decides whether check results hide the waiting dialog and show toasts. Each check call
     * overwrites it, so results that arrive after a newer call follow the newer mode.
     */
    private var isSilentCheck = false

    /**
     * Refuses to start while an upgrade runs or waits for WiFi, whether that state is held here or
     * in the view model. It resets the consumed-version marker so the next result can prompt
     * again, and it shows a waiting dialog only for non-silent checks.
     */
    fun checkOtaUpdate(deviceMac: String, deviceName: String, silent: Boolean) {
        if (!host.isHostActive()) return
        if (isOtaUpgrading || isWaitingOtaReconnect || wifiViewModel.isWaitingOtaReconnect) {
            AppLog.i("OtaUpgradeUiHelper", "checkOtaUpdate ignored: upgrading is in progress. isUpgradeExecution=$isOtaUpgrading, isWaitingWifiForUpgrade=$isWaitingOtaReconnect")
            return
        }
        isSilentCheck = silent

        storedDeviceMac = deviceMac
        storedDeviceName = deviceName
        consumedOtaVersion = false
        consumedOtaVersionName = ""

        if (!silent) {
            DialogHelper.showWaitingDialog(
                host.getOtaContext(),
                host.getOtaContext().getString(R.string.ota_checking)
            )
        }

        wifiViewModel.checkForOTAUpdate(deviceMac, deviceName)
    }

    /**
     * Uses the same guards and state reset as checkOtaUpdate, but is always silent and goes
     * through the view model's home-screen check. No waiting dialog appears, and NO_UPDATE
     * produces no UI.
     */
    fun checkOtaUpdateSilentHome(deviceMac: String, deviceName: String) {
        if (!host.isHostActive()) return
        if (isOtaUpgrading || isWaitingOtaReconnect || wifiViewModel.isWaitingOtaReconnect) {
            AppLog.i("OtaUpgradeUiHelper", "checkOtaUpdateSilentHome ignored: upgrading is in progress. isUpgradeExecution=$isOtaUpgrading, isWaitingWifiForUpgrade=$isWaitingOtaReconnect")
            return
        }
        isSilentCheck = true

        storedDeviceMac = deviceMac
        storedDeviceName = deviceName
        consumedOtaVersion = false
        consumedOtaVersionName = ""

        wifiViewModel.checkForOTAUpdateSilentHome(deviceMac, deviceName)
    }

    /**
     * Marks the version the user just confirmed, so a SUCCESS result with that same version is
     * skipped instead of prompting again. It is declared above the init block, so it is
     * initialized before the observers are registered.
     */
    private var consumedOtaVersion = false
    private var consumedOtaVersionName = ""

    /**
     * Both observers are bound to lifecycleOwner, so they stop when it is destroyed. LiveData also
     * delivers its current value on registration if one was already set.
     */
    init {
        observeOtaUpgradeResult()
        observeWifiConnection()
    }

    // WiFi连接状态观察
    private fun observeWifiConnection() {
        // Only a true value acts. A pending upgrade takes precedence: if both wait flags are set,
        // only the upgrade resumes and isWaitingWifiForOtaCheck stays set.
        wifiViewModel.isWifiConnected.observe(lifecycleOwner) { isConnected ->
            AppLog.i("OtaUpgradeUiHelper", "setupWifiConnectionObserver: isConnected=$isConnected, isWaitingWifiForUpgrade=$isWaitingOtaReconnect, isWaitingWifiForCheck=$isWaitingWifiForOtaCheck")
            if (isConnected) {
                // WiFi已连接
                if (isWaitingOtaReconnect) {
                    isWaitingOtaReconnect = false
                    dismissOtaNoWifiDialog()
                    // If no URL is stored, the flag is still cleared and the dialog closed, but
                    // nothing is resent.
                    if (storedDownloadUrl.isNotEmpty()) {
                        AppLog.i("OtaUpgradeUiHelper", "WiFi connected, resuming pending OTA upgrade: $storedDownloadUrl")
                        sendOtaUpgradeRequest(storedVersion, storedDownloadUrl)
                    }
                } else if (isWaitingWifiForOtaCheck) {
                    isWaitingWifiForOtaCheck = false
                    dismissOtaNoWifiDialog()
                    AppLog.i("OtaUpgradeUiHelper", "WiFi connected, resuming OTA update check")
                    // Reruns as a non-silent check, matching the visible check that opened the
                    // dialog.
                    checkOtaUpdate(storedDeviceMac, storedDeviceName, false)
                }
            }
        }
    }

    /**
     * 显示新版本通知弹窗
     */
    private fun showNewVersionDialog(version: String, versionDesc: String, downloadUrl: String) {
        // Confirm records the version as consumed before sending, so a repeated SUCCESS for it
        // does not reopen this prompt. Cancel changes no state, so the next check offers the
        // version again.
        DialogHelper.showConfirmCancelDialog(
            host.getOtaContext(),
            host.getOtaContext().getString(R.string.ota_new_version_found2),
            versionDesc,
            host.getOtaContext().getString(R.string.ota_update_button),
            host.getOtaContext().getString(R.string.cancel_txt),
            object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    consumedOtaVersion = true
                    consumedOtaVersionName = version
                    sendOtaUpgradeRequest(version, downloadUrl)
                }

                override fun onCancel() {
                    // 用户取消，不做处理
                }
            }
        )
    }

    /**
     * 发送OTA升级请求
     */
    private fun sendOtaUpgradeRequest(version: String, downloadUrl: String) {
        // A blank stored MAC aborts before any flag or dialog changes.
        if (!host.isHostActive()) return
        if (storedDeviceMac.isNullOrBlank()) {
            AppLog.e("OtaUpgradeUiHelper", "sendOTAUpgradeRequest: deviceMac is null or blank")
            return
        }

        isOtaUpgrading = true
        // 统一显示等待弹窗，调用前统一校验WiFi状态
        DialogHelper.showWaitingDialog(
            host.getOtaContext(),
            host.getOtaContext().getString(R.string.ota_checking)
        )
        // The view model reports through two callbacks. The first receives a failure message, and
        // the second runs once the request has been sent.
        wifiViewModel.validateAndSendOtaUpgrade(
            version,
            downloadUrl,
            storedDeviceMac,
            storedDeviceName,
            { message ->
                // 校验未通过或请求发送失败
                isOtaUpgrading = false
                DialogHelper.hideWaitingDialog()
                // The WiFi case is recognized by comparing the message text with the
                // ota_wifi_not_connected string, so the view model must use that exact resource.
                // storedVersion is saved so the reconnect path resends the same version.
                if (message == host.getOtaContext().getString(R.string.ota_wifi_not_connected)) {
                    // WiFi未连接的特殊处理
                    storedVersion = version
                    showWifiSettingsDialog(downloadUrl)
                } else {
                    // 请求发送失败，允许重试
                    consumedOtaVersion = false
                    // Clearing the consumed marker lets the next check offer this version again.
                    consumedOtaVersionName = ""
                    // 显示具体的错误信息
                    host.showToast(message)
                }
            },
            {
                // 校验通过，升级请求已成功发送
                DialogHelper.hideWaitingDialog()
                // 升级请求已成功发送，显示升级中状态
                showUpgradingDialog()
                // 启动无响应超时机制
                startDefaultTimeout()
            }
        )
    }

    /**
     * 处理OTA更新结果
     */
    private fun observeOtaUpgradeResult() {
        // Check results (SUCCESS, NO_UPDATE and ERROR) respect isSilentCheck. Progress results
        // always show result.message in the waiting dialog and rearm the timer. Terminal results
        // close the dialog, cancel the timer and clear isOtaUpgrading.
        wifiViewModel.otaUpgradeResult.observe(lifecycleOwner) { result ->
            if (!host.isHostActive()) return@observe
            
            when (result.type) {
                OTAUpgradeResult.ResultType.SUCCESS -> {
                    // 请求新版本号成功
                    // 检查结果：如果有 upgradeData，说明有新版本；如果没有，说明无需更新
                    
                    // 隐藏等待弹窗
                    if (!isSilentCheck) {
                        DialogHelper.hideWaitingDialog()
                    }
                    
                    val versionData = result.upgradeData
                    // A SUCCESS without upgradeData shows nothing, even for a visible check.
                    // Suppose the user confirmed version X: a later SUCCESS for X is only logged,
                    // while a SUCCESS for version Y still prompts.
                    if (versionData != null) {
                        // 有新版本，显示更新弹窗
                        if (consumedOtaVersion && versionData.version == consumedOtaVersionName) {
                            AppLog.d("OtaUpgradeUiHelper", "SUCCESS state skipped due to consumption. version=${versionData.version}")
                        } else {
                            showNewVersionDialog(
                                versionData.version,
                                versionData.content,
                                versionData.appDownUrl
                            )
                        }
                    }
                }
                
                OTAUpgradeResult.ResultType.NO_UPDATE -> {
                    // 当前已是最新版本
                    if (!isSilentCheck) {
                        DialogHelper.hideWaitingDialog()
                        host.showToast(result.message)
                    }
                }
                
                // The error is shown when the check was visible or an upgrade is in flight, so
                // send-time errors surface even after a silent check. The no-WiFi dialog is
                // offered only for visible checks; otherwise the error becomes a toast.
                // isOtaUpgrading is cleared in every case.
                OTAUpgradeResult.ResultType.ERROR -> {
                    // 请求新版本号失败
                    if (!isSilentCheck || isOtaUpgrading) {
                        DialogHelper.hideWaitingDialog()
                        if (result.message == host.getOtaContext().getString(R.string.ota_wifi_not_connected) && !isSilentCheck) {
                            showNoWifiDialog()
                        } else {
                            host.showToast(result.message)
                        }
                    }
                    isOtaUpgrading = false
                    cancelTimeout()
                }
                
                // Each progress step replaces the waiting text and restarts the timer, so the
                // timeout measures the silence since the last step, not the total time. The limit
                // is 3 minutes here and 5 minutes for the completed, installing and reinstalling
                // steps.
                OTAUpgradeResult.ResultType.UPGRADING -> {
                    // 升级中（请求已发送）
                    AppLog.i("OtaUpgradeUiHelper", result.message)
                    DialogHelper.showWaitingDialog(
                        host.getOtaContext(),
                        result.message
                    )
                    startUpgradingTimeout()
                }
                
                OTAUpgradeResult.ResultType.UPGRADE_COMPLETED -> {
                    AppLog.i("OtaUpgradeUiHelper", result.message)
                    DialogHelper.showWaitingDialog(
                        host.getOtaContext(),
                        result.message
                    )
                    // 升级中状态，启动5分钟超时兜底机制
                    startInstallTimeout()
                }
                
                OTAUpgradeResult.ResultType.UPGRADE_INSTALLING -> {
                    AppLog.i("OtaUpgradeUiHelper", result.message)
                    DialogHelper.showWaitingDialog(
                        host.getOtaContext(),
                        result.message
                    )
                    startInstallTimeout()
                }
                
                OTAUpgradeResult.ResultType.UPGRADE_REINSTALLING -> {
                    AppLog.i("OtaUpgradeUiHelper", result.message)
                    DialogHelper.showWaitingDialog(
                        host.getOtaContext(),
                        result.message
                    )
                    startInstallTimeout()
                }
                
                OTAUpgradeResult.ResultType.UPGRADE_SUCCESS -> {
                    // 升级成功
                    dismissWaitingDialog()
                    isOtaUpgrading = false
                    
                    if (host.isHostActive()) {
                        // Shows result.message with a single confirm button. Both listener methods
                        // are empty, so closing the notice changes no state here.
                        DialogHelper.showConfirmCancelDialog(
                            host.getOtaContext(),
                            host.getOtaContext().getString(R.string.dialog_tips_title),
                            result.message,
                            host.getOtaContext().getString(R.string.dialog_confirm_button),
                            null,
                            object : DialogHelper.OnDialogActionListener {
                                override fun onConfirm() {
                                }

                                override fun onCancel() {
                                }
                            },
                            null,
                            false
                        )
                    }
                }
                
                // Failure and timeout results both end the upgrade: dialog closed, timer
                // cancelled, message toasted, and the flag cleared so checks are accepted again.
                OTAUpgradeResult.ResultType.UPGRADE_FAILED -> {
                    // 升级失败
                    dismissWaitingDialog()
                    host.showToast(result.message)
                    isOtaUpgrading = false
                }
                
                OTAUpgradeResult.ResultType.UPGRADE_TIMEOUT -> {
                    // 升级超时
                    dismissWaitingDialog()
                    host.showToast(result.message)
                    isOtaUpgrading = false
                }
            }
        }
    }
    
    // ==================== OTA 超时机制 ====================
    
    private fun startTimeout(delayMillis: Long) {
        // Cancelling first keeps at most one timeout pending. Posting on the main looper lets
        // onTimeout touch dialogs directly.
        cancelTimeout()
        otaTimeoutHandler = android.os.Handler(android.os.Looper.getMainLooper())
        otaTimeoutRunnable = Runnable { onTimeout() }
        otaTimeoutHandler?.postDelayed(otaTimeoutRunnable!!, delayMillis)
    }
    
    /**
     * 180_000 ms is 3 minutes, armed right after the request is sent.
     */
    private fun startDefaultTimeout() = startTimeout(180_000L)
    
    private fun startUpgradingTimeout() = startTimeout(180_000L)
    
    /**
     * 300_000 ms is 5 minutes, for the install-related steps.
     */
    private fun startInstallTimeout() = startTimeout(300_000L)
    
    private fun cancelTimeout() {
        // Removes the pending runnable and drops both references, so calling this again is
        // harmless.
        otaTimeoutRunnable?.let {
            otaTimeoutHandler?.removeCallbacks(it)
        }
        otaTimeoutRunnable = null
        otaTimeoutHandler = null
    }
    
    private fun onTimeout() {
        // The dialog, the timer and the upgrade flag are cleared here. The wait flags change only
        // on result events or destroy.
        isOtaUpgrading = false
        if (!host.isHostActive()) return
        dismissWaitingDialog()
        host.showToast(host.getOtaContext().getString(R.string.ota_timeout))
    }

    /**
     * 显示升级中等待弹窗
     */
    private fun showUpgradingDialog() {
        // This call goes through dismissWaitingDialog, which also cancels the timer, so callers
        // must start any timeout after it, as the send-success callback does.
        dismissWaitingDialog()
        // 显示等待弹窗
        DialogHelper.showWaitingDialog(
            host.getOtaContext(),
            host.getOtaContext().getString(R.string.ota_upgrading)
        )
    }
    
    /**
     * 隐藏等待弹窗
     */
    private fun dismissWaitingDialog() {
        // Every dialog close through this path also cancels the timer, so a stale timeout cannot
        // fire after a terminal result.
        DialogHelper.hideWaitingDialog()
        cancelTimeout()
    }

    /**
     * 显示WiFi设置对话框（选择跳转设置或取消）
     * @param downloadUrl 下载地址
     */
    private fun showWifiSettingsDialog(downloadUrl: String) {
        // Sets isWaitingOtaReconnect and stores the URL so the WiFi observer can resend the
        // upgrade once connected. The settings button leaves both the dialog and the wait armed;
        // only cancel drops them.
        if (!host.isHostActive()) return
        
        isWaitingOtaReconnect = true
        storedDownloadUrl = downloadUrl
        
        // Both WiFi dialogs share otaNoWifiDialog, so any previous one is closed first.
        dismissOtaNoWifiDialog()

        otaNoWifiDialog = AppCompatDialog(host.getOtaContext())
        otaNoWifiDialog!!.setContentView(R.layout.dialog_confirm_cancel)
        // Not cancelable, so the wait ends only through a button or a WiFi connection.
        otaNoWifiDialog!!.setCancelable(false)

        otaNoWifiDialog!!.findViewById<TextView>(R.id.dialog_title)?.apply {
            text = host.getOtaContext().getString(R.string.dialog_tips_title)
            visibility = View.VISIBLE
        }

        otaNoWifiDialog!!.findViewById<TextView>(R.id.dialog_message)?.apply {
            text = host.getOtaContext().getString(R.string.ota_wifi_not_connected)
            visibility = View.VISIBLE
        }

        otaNoWifiDialog!!.findViewById<AppCompatButton>(R.id.dialog_cancel)?.apply {
            text = host.getOtaContext().getString(R.string.cancel_txt)
            setOnClickListener {
                isWaitingOtaReconnect = false
                storedDownloadUrl = ""
                otaNoWifiDialog?.dismiss()
            }
        }

        otaNoWifiDialog!!.findViewById<AppCompatButton>(R.id.dialog_confirm)?.apply {
            text = host.getOtaContext().getString(R.string.go_to_settings)
            setOnClickListener {
                ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
            }
        }

        otaNoWifiDialog!!.show()
        otaNoWifiDialog!!.window?.apply {
            // The width is 85% of the screen; for example, a screen 1080 pixels wide gives a
            // dialog 918 pixels wide.
            val width = (host.getOtaContext().resources.displayMetrics.widthPixels * 0.85).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.dialog_bg)
        }
    }

    /**
     * 显示WiFi未连接提示对话框（更新检查失败时）
     */
    private fun showNoWifiDialog() {
        // Same layout as the upgrade variant, but it arms isWaitingWifiForOtaCheck, so
        // reconnecting reruns the check instead of sending an upgrade. Cancel clears only that
        // flag.
        if (!host.isHostActive()) return
        isWaitingWifiForOtaCheck = true
        
        dismissOtaNoWifiDialog()

        otaNoWifiDialog = AppCompatDialog(host.getOtaContext())
        otaNoWifiDialog!!.setContentView(R.layout.dialog_confirm_cancel)
        otaNoWifiDialog!!.setCancelable(false)

        otaNoWifiDialog!!.findViewById<TextView>(R.id.dialog_title)?.apply {
            text = host.getOtaContext().getString(R.string.dialog_tips_title)
            visibility = View.VISIBLE
        }

        otaNoWifiDialog!!.findViewById<TextView>(R.id.dialog_message)?.apply {
            text = host.getOtaContext().getString(R.string.ota_wifi_not_connected)
            visibility = View.VISIBLE
        }

        otaNoWifiDialog!!.findViewById<AppCompatButton>(R.id.dialog_cancel)?.apply {
            text = host.getOtaContext().getString(R.string.cancel_txt)
            setOnClickListener {
                isWaitingWifiForOtaCheck = false
                otaNoWifiDialog?.dismiss()
            }
        }

        otaNoWifiDialog!!.findViewById<AppCompatButton>(R.id.dialog_confirm)?.apply {
            text = host.getOtaContext().getString(R.string.go_to_settings)
            setOnClickListener {
                ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
            }
        }

        otaNoWifiDialog!!.show()
        otaNoWifiDialog!!.window?.apply {
            val width = (host.getOtaContext().resources.displayMetrics.widthPixels * 0.85).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(R.drawable.dialog_bg)
        }
    }
    
    private fun dismissOtaNoWifiDialog() {
        // The dialog is dismissed only if showing, but the reference is always dropped, so a later
        // call does nothing.
        otaNoWifiDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            otaNoWifiDialog = null
        }
    }

    /**
     * 销毁时调用，重置状态并关闭弹窗
     */
    fun destroy() {
        // 取消超时机制
        cancelTimeout()
        
        // 重置状态
        isOtaUpgrading = false
        // The MAC, name and isSilentCheck are kept, and the observers stay registered until
        // lifecycleOwner is destroyed.
        isWaitingOtaReconnect = false
        isWaitingWifiForOtaCheck = false
        consumedOtaVersion = false
        consumedOtaVersionName = ""
        storedDownloadUrl = ""
        storedVersion = ""
        
        // 关闭弹窗
        dismissOtaNoWifiDialog()
        
        // 关闭等待弹窗
        DialogHelper.hideWaitingDialog()
    }
}

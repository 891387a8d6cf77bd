/*
 * Applies a chosen assistant language to the glasses. start stops with a toast when the device is
 * not connected. Otherwise it shows a waiting dialog and asks the coordinator to push the value,
 * posting the result back to the UI thread. On success, appLanguage, the label and the assistant
 * view model are updated with the new value and the previous one; on failure only a log and a
 * toast follow.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse

internal object LanguageApplyFlow {
    fun start(
        activity: HomeGlassesSettingsActivity,
        languageResponse: GlassLanguageResponse,
        previousAiVoiceLanguage: String?,
    ) {
        val isConnected = GadgetsBleManager.isDeviceConnected(activity.deviceMac)
        if (!isConnected) {
            ToastUtils.showShort(activity.getString(R.string.please_connect_device))
            return
        }

        DialogHelper.showWaitingDialog(activity, activity.getString(R.string.language_settings))
        GlassesAppLanguageCoordinator.pushLanguageIfNeeded(
            activity.deviceMac,
            languageResponse.value,
        ) { success, error ->
            activity.runOnUiThread {
                onLanguagePushed(
                    activity,
                    languageResponse,
                    previousAiVoiceLanguage,
                    success,
                    error,
                )
            }
        }
    }

    private fun onLanguagePushed(
        activity: HomeGlassesSettingsActivity,
        languageResponse: GlassLanguageResponse,
        previousAiVoiceLanguage: String?,
        success: Boolean,
        error: String?,
    ) {
        // The dialog is hidden before the branch, so neither outcome leaves it showing.
        DialogHelper.hideWaitingDialog()
        if (success) {
            AppLog.i(
                activity.TAG,
                "setVoiceAssistantLanguageDialog: 语言设置成功:${languageResponse.value}"
            )
            ToastUtils.showShort(activity.getString(R.string.setting_success))
            // appLanguage changes only after a confirmed push, so a failed push keeps the earlier
            // value.
            activity.appLanguage = languageResponse.value
            activity.mBinding.voiceAssistantLanguageSelect.text =
                activity.formatAiVoiceLanguage(languageResponse.value)
            // previousAiVoiceLanguage is the stored value read before this change, and the empty
            // trailing lambda ignores the completion.
            activity.getVoiceAssistantViewModel().onManualAssistantLanguageChanged(
                activity.deviceMac,
                languageResponse.value,
                previousAiVoiceLanguage,
                activity,
            ) { }
        } else {
            // A null error falls back to a fixed message for the log.
            val errorMsg = error ?: "未知错误"
            AppLog.i(activity.TAG, "setVoiceAssistantLanguageDialog: 语言设置失败:$errorMsg")
            ToastUtils.showShort(activity.getString(R.string.setting_failed))
        }
    }
}

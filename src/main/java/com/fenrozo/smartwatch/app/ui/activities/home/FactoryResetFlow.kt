/*
 * Handles a glasses reset from the settings screen. start calls the service's factoryReset, and
 * its callback either shows a failure toast or, on success, forces the sleep switch on and clears
 * app data. Once clearing reports back, the phone language is saved as the snapshot only if
 * clearing succeeded. The assistant language UI is refreshed in either case. The progress dialog
 * is dismissed for both reset outcomes.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DataClearManager
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator
import com.fenrozo.smartwatch.app.utils.DialogHelper

internal object FactoryResetFlow {
    fun start(activity: HomeGlassesSettingsActivity) {
        activity.mViewModel.aiGlassesService.factoryReset { success ->
            handleFactoryResetResult(activity, success)
        }
    }

    private fun handleFactoryResetResult(activity: HomeGlassesSettingsActivity, success: Boolean) {
        if (success) {
            ToastUtils.showShort(activity.getString(R.string.factory_reset_success))
            AppLog.i(activity.TAG, "恢复出厂设置成功，强制设置摘下休眠开关为true")
            // The on-screen switch and the view model's status for this MAC are both set to true,
            // so the screen and the stored state agree after the reset.
            activity.setSleepModeChecked(true)
            activity.mViewModel.updateSleepStatus(activity.deviceMac, true)
            AppLog.i(activity.TAG, "恢复出厂设置后已更新数据库中的摘下休眠开关状态为true")
            AppLog.i(activity.TAG, "恢复出厂设置成功，开始清除所有数据")
            DataClearManager.clearAllData(activity.lifecycleScope) { clearSuccess ->
                refreshLanguageAfterClear(activity, clearSuccess)
            }
        } else {
            ToastUtils.showShort(activity.getString(R.string.factory_reset_failed))
        }
        DialogHelper.dismissProgressDialog()
    }

    private fun refreshLanguageAfterClear(
        activity: HomeGlassesSettingsActivity,
        success: Boolean,
    ) {
        // The language is resolved before the branch because the failure path still logs it; only
        // a successful clear saves it.
        val phoneLang = GlassesAppLanguageCoordinator.resolveAppLangCode(activity)
        if (success) {
            GlassesAppLanguageCoordinator.saveAppLangSnapshot(phoneLang)
            AppLog.i(activity.TAG, "所有数据清除完成，刷新语言设置为手机语言 appLang=$phoneLang")
        } else {
            AppLog.e(activity.TAG, "数据清除失败，仍按手机语言刷新设置页展示 appLang=$phoneLang")
        }
        // This runs on both branches, so the settings page shows the app-derived language even
        // when clearing failed.
        activity.getVoiceAssistantViewModel().refreshAssistantLanguageUiFromAppLang()
    }
}

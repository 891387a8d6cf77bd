/*
 * Keeps a switch in step with whether the system ignores battery optimizations for the app, and
 * opens a device keep-alive guide. The switch is read back from the system state on every onResume
 * and after each user change. ignoreSwitchChange silences the listener while refreshBatteryStatus
 * sets the switch. Turning the switch on asks the system for the exemption. Turning it off can
 * only send the user to system settings through a confirm dialog.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityKeepAliveSettingsBinding
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.KeepAliveGuideUrlResolver
import com.fenrozo.smartwatch.app.utils.KeepLiveUtils

class KeepAliveSettingsActivity : BaseActivity<ActivityKeepAliveSettingsBinding>(R.layout.activity_keep_alive_settings) {

    /**
     * Set only around the programmatic isChecked write in refreshBatteryStatus. Without it, that
     * write would run the listener again.
     */
    private var ignoreSwitchChange: Boolean = false

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
        mBinding.toolbar.toolbarBack.setOnClickListener { finish() }
        // batterySwitchListener is a property, so it is set up during construction and is ready
        // before initListener attaches it.
        mBinding.switchBatteryOptimization.setOnCheckedChangeListener(batterySwitchListener)
        mBinding.layoutKeepAliveGuide.setOnClickListener { openKeepAliveGuide() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.keep_alive_settings_title))
        mBinding.toolbar.toolbarTitle.text = getString(R.string.keep_alive_settings_title)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here picks up any change the user made in system settings or in the exemption
        // dialog while away from this screen.
        refreshBatteryStatus()
    }

    /**
     * Each change ends with the switch showing the real system state. A requested exemption is the
     * exception: it is reflected on the next onResume.
     */
    private val batterySwitchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (ignoreSwitchChange) {
            return@OnCheckedChangeListener
        }
        // The app cannot drop the exemption itself, so turning the switch off while exempt
        // explains the system-settings route. The text differs when an OEM power manager hint
        // applies.
        if (!isChecked) {
            if (KeepLiveUtils.isIgnoringBatteryOptimizations(this)) {
                val message = if (KeepLiveUtils.hasOemPowerManagementHint()) {
                    getString(R.string.keep_alive_disable_in_system_settings_oem)
                } else {
                    getString(R.string.keep_alive_disable_in_system_settings)
                }
                DialogHelper.showConfirmCancelDialog(
                    this,
                    getString(R.string.tips_txt),
                    message,
                    getString(R.string.dialog_confirm_button),
                    getString(R.string.dialog_cancel_button),
                    object : DialogHelper.OnDialogActionListener {
                        override fun onConfirm() {
                            KeepLiveUtils.openAppPowerAndBatterySettings(this@KeepAliveSettingsActivity)
                        }

                        override fun onCancel() {
                            refreshBatteryStatus()
                        }
                    }
                )
            }
            // Runs even while the dialog is open, so the switch snaps back to the actual state
            // until the user changes it in settings.
            refreshBatteryStatus()
            return@OnCheckedChangeListener
        }

        // If the app is already exempt, turning the switch on just resyncs it.
        if (KeepLiveUtils.isIgnoringBatteryOptimizations(this)) {
            refreshBatteryStatus()
            return@OnCheckedChangeListener
        }

        // The result of this request is not read here. The switch updates through
        // refreshBatteryStatus when onResume runs again.
        KeepLiveUtils.requestIgnoreBatteryOptimizations(this)
        if (KeepLiveUtils.hasOemPowerManagementHint()) {
            ToastUtils.showShort(R.string.keep_alive_enable_oem_followup)
        }
    }

    private fun openKeepAliveGuide() {
        val url = KeepAliveGuideUrlResolver.buildGuideUrl()
        // With no guide URL for the device, the screen falls back to the system app-details page
        // so the user can still change power settings.
        if (url.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.keep_alive_unknown_device_guide)
            ActivityUtils.startActivity(IntentUtils.getLaunchAppDetailsSettingsIntent(AppUtils.getAppPackageName()))
            return
        }
        val intent = Intent(this, KeepAliveGuideWebActivity::class.java)
        intent.putExtra(KeepAliveGuideWebActivity.EXTRA_URL, url)
        startActivity(intent)
    }

    fun refreshBatteryStatus() {
        val ignoring = KeepLiveUtils.isIgnoringBatteryOptimizations(this)
        ignoreSwitchChange = true
        mBinding.switchBatteryOptimization.isChecked = ignoring
        ignoreSwitchChange = false
        mBinding.tvBatteryHint.text = if (KeepLiveUtils.hasOemPowerManagementHint()) {
            getString(R.string.keep_alive_battery_optimization_hint_oem)
        } else {
            getString(R.string.keep_alive_battery_optimization_hint)
        }
    }
}

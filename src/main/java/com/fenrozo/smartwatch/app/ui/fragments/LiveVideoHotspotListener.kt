/*
 * Handles the glasses hotspot controller's callbacks for the home screen's live video flow. Once
 * the hotspot connects, it stores the controller in ActiveHotspotSession and starts a stream
 * preconnect; if that succeeds, the live video activity opens. A preconnect failure, a hotspot
 * failure and an exhausted physical connect each do the same cleanup first: they clear the
 * fragment's hotspotFlowStarted flag, release the controller and dismiss the progress dialog. The
 * user then sees a toast when phone Wi-Fi is on, or a dialog leading to Wi-Fi settings when it is
 * off.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Intent
import android.provider.Settings
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.live.LiveVideoPreconnectHelper
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.activities.live.AiLiveVideoActivity
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.ActiveHotspotSession
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotFailReason
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotState

internal class LiveVideoHotspotListener(
    private val controller: GlassesHotspotController,
    private val fragment: HomeDeterminationFragment,
    private val helper: WifiManagerHelper,
) : GlassesHotspotController.HotspotControllerListener {

    /**
     * Only logs; progress and cleanup happen in the outcome callbacks below.
     */
    override fun onStateChanged(state: GlassesHotspotState) {
        AppLog.d(TAG, "Hotspot state changed: $state")
    }

    override fun onConnectionSuccess() {
        AppLog.i(TAG, "Hotspot connected! Starting preconnect for BLE 0x07 & TCP 7150 stream...")
        // Put into the shared session object before preconnect starts.
        ActiveHotspotSession.controller = controller
        
        // Passes true plus a success lambda and a failure lambda that receives an error string;
        // each one routes to a private handler here.
        LiveVideoPreconnectHelper.startPreconnect(
            true,
            { onPreconnectSuccess() },
            { error -> onPreconnectFailed(controller, helper, error) }
        )
    }

    private fun onPreconnectSuccess() {
        AppLog.i(TAG, "Preconnect success! Entering live video with stream ready.")
        // The flag is cleared on success as on every failure path, so the fragment sees the
        // attempt as finished whatever its outcome.
        fragment.hotspotFlowStarted = false
        DialogHelper.dismissProgressDialog()
        AiLiveVideoActivity.start(fragment.requireContext(), true)
    }

    /**
     * The parameters are the same controller and helper this class holds, passed in from
     * onConnectionSuccess.
     */
    private fun onPreconnectFailed(controller: GlassesHotspotController, helper: WifiManagerHelper, error: String) {
        AppLog.w(TAG, "Preconnect failed: $error")
        fragment.hotspotFlowStarted = false
        controller.release()
        DialogHelper.dismissProgressDialog()

        // The Wi-Fi check chooses the message: a toast when Wi-Fi is on, because the link dropped
        // anyway, or the settings prompt when Wi-Fi is off.
        if (helper.isWifiEnabled()) {
            AppToast.normal(fragment.getString(R.string.live_video_interrupted))
        } else {
            val cancelText = fragment.getString(R.string.cancel)
            val goToSettingsText = fragment.getString(R.string.go_to_settings)
            DialogHelper.showConfirmCancelDialog(
                fragment.requireContext(),
                fragment.getString(R.string.live_video_title),
                fragment.getString(R.string.live_video_phone_wifi_not_open),
                goToSettingsText,
                cancelText,
                ConnectionFailedListener(fragment)
            )
        }
    }

    /**
     * Same cleanup and messages as a preconnect failure, with the branches written in the opposite
     * order; the reason is only logged.
     */
    override fun onConnectionFailed(reason: GlassesHotspotFailReason) {
        AppLog.w(TAG, "Hotspot failed: $reason")
        fragment.hotspotFlowStarted = false
        controller.release()
        DialogHelper.dismissProgressDialog()

        // 手机未开启 WiFi，弹窗引导
        if (!helper.isWifiEnabled()) {
            val cancelText = fragment.getString(R.string.cancel)
            val goToSettingsText = fragment.getString(R.string.go_to_settings)
            DialogHelper.showConfirmCancelDialog(
                fragment.requireContext(),
                fragment.getString(R.string.live_video_title),
                fragment.getString(R.string.live_video_phone_wifi_not_open),
                goToSettingsText,
                cancelText,
                ConnectionFailedListener(fragment)
            )
        } else {
            AppToast.normal(fragment.getString(R.string.live_video_interrupted))
        }
    }

    /**
     * Same cleanup as the other failures, but the settings dialog uses an inline listener instead
     * of ConnectionFailedListener; the ssid and password are not read.
     */
    override fun onPhysicalConnectExhausted(ssid: String, password: String) {
        AppLog.w(TAG, "Hotspot physical connect exhausted")
        fragment.hotspotFlowStarted = false
        controller.release()
        DialogHelper.dismissProgressDialog()
        if (helper.isWifiEnabled()) {
            AppToast.normal(fragment.getString(R.string.live_video_interrupted))
        } else {
            val cancelText = fragment.getString(R.string.cancel)
            val goToSettingsText = fragment.getString(R.string.go_to_settings)
            DialogHelper.showConfirmCancelDialog(
                fragment.requireContext(),
                fragment.getString(R.string.live_video_title),
                fragment.getString(R.string.live_video_phone_wifi_not_open),
                goToSettingsText,
                cancelText,
                object : DialogHelper.OnDialogActionListener {
                    override fun onConfirm() {
                        // startActivity throws if no activity handles the Wi-Fi settings intent;
                        // the catch logs the error so that confirming the dialog cannot crash the
                        // app.
                        try {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            fragment.startActivity(intent)
                        } catch (e: Exception) {
                            AppLog.e(TAG, "Failed to open wifi settings", e)
                        }
                    }

                    override fun onCancel() {}
                }
            )
        }
    }

    /**
     * One tag shared by every log line in this listener.
     */
    private companion object {
        const val TAG = "HomeLiveVideo"
    }
}

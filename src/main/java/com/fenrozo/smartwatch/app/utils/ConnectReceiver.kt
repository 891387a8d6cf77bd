/*
 * Broadcast receiver that settles a suspended WiFi connect attempt for one SSID. When a
 * network-connected broadcast reports the target SSID, it hands off to ConnectVerifyCoroutine on
 * the helper's scope, and that coroutine decides the outcome. A supplicant DISCONNECTED state ends
 * the attempt as a failure at once. The done flag, result holder and continuation are shared with
 * the timeout tasks and cancel handlers. Each path sets done before resuming and does nothing when
 * done is already set.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch

class ConnectReceiver(private val done: Ref.BooleanRef, private val wifiManagerHelper: WifiManagerHelper, private val ssid: String, private val resultHolder: Ref.ObjectRef<Boolean?>, private val continuation: CancellableContinuation<Boolean?>, private val password: String?) : BroadcastReceiver() {
    
    override fun onReceive(context: Context?, intent: Intent?) {
        // Once any path has finished, later broadcasts are ignored, so this receiver never resumes
        // an already settled continuation.
        if (done.element) return
        
        when (intent?.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                val networkInfo = intent?.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (networkInfo?.isConnected == true) {
                    // 检查连接的是否是目标网络
                    val currentSsid = wifiManagerHelper.wifiManager.getConnectionInfo().getSSID()
                    // getSSID usually returns the name wrapped in double quotes: "Home" with
                    // quotes becomes Home before the comparison. A connection to any other network
                    // is ignored.
                    if (currentSsid.removeSurrounding("\"") == ssid) {
                        AppLog.i(wifiManagerHelper.tag, "WiFi连接成功: $ssid")
                        
                        // 额外验证连接真实性 - 使用协程
                        wifiManagerHelper.scope.launch {
                            // done is not set here, so a DISCONNECTED broadcast or a timeout can
                            // still settle the attempt while verification is running.
                            ConnectVerifyCoroutine(wifiManagerHelper, ssid, done, resultHolder, continuation, password).run()
                        }
                    }
                }
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                val newState = intent?.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
                if (newState == SupplicantState.DISCONNECTED) {
                    AppLog.e(wifiManagerHelper.tag, "WiFi连接失败: $ssid")
                    // Checked again because the verification coroutine or a timeout may have
                    // finished after the check at the top of onReceive.
                    if (!done.element) {
                        done.element = true
                        resultHolder.element = false
                        wifiManagerHelper.unregisterWifiReceiver()
                        continuation.resume(false)
                    }
                }
            }
        }
    }
}

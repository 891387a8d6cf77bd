/*
 * Waits on the older broadcast path for Wi-Fi network state changes. Once a broadcast reports
 * connected and the current SSID equals the target, it marks the attempt finished, unregisters
 * itself through the connector and resumes true. Broadcasts for other states, actions or networks
 * are ignored, and this receiver itself never resumes false.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class LegacyWifiStateReceiver(
    private val finished: Ref.BooleanRef,
    private val connector: GlassesHotspotConnector,
    private val targetSsid: String,
    private val continuation: CancellableContinuation<Boolean>
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (finished.element) return
        if (intent != null && WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo?>(WifiManager.EXTRA_NETWORK_INFO)
            // A null NetworkInfo extra counts as not connected.
            if (networkInfo?.isConnected == true) {
                val wifiInfo = connector.wifiManager.connectionInfo
                // The SSID is usually reported in quotes, so "\"Glasses\"" becomes Glasses; a
                // value without quotes is left unchanged.
                val ssid = wifiInfo.ssid.removeSurrounding("\"")
                if (ssid == targetSsid) {
                    AppLog.i(connector.tag, "Android Legacy 物理连接眼镜热点成功: $targetSsid")
                    // Setting the flag before unregistering keeps any further broadcast from
                    // resuming again.
                    finished.element = true
                    connector.unregisterReceiver()
                    continuation.resume(true)
                }
            }
        }
    }
}

/*
 * Receiver for Wi-Fi scan broadcasts during a BSSID lookup for one SSID. On each broadcast it
 * finishes the scan through finishScanForBssid with the connector's result, sharing the flag,
 * receiver holder and continuation with the cancel handler and timeout task.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ScanBssidReceiver internal constructor(
  private val connector: GlassesHotspotConnector,
  private val ssid: String,
  private val cancelled: Ref.BooleanRef,
  private val receiverRef: Ref.ObjectRef<BroadcastReceiver?>,
  private val continuation: CancellableContinuation<String?>,
) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // The lookup runs only after a scan broadcast arrives, so it reads the connector's freshly
    // scanned results for this SSID.
    val bssid = connector.getStrongestBssid(ssid)
    AppLog.d(connector.tag, "收到 Wi-Fi 扫描广播，SSID=$ssid 对应 BSSID: $bssid")
    finishScanForBssid(cancelled, receiverRef, continuation, connector, bssid)
  }
}

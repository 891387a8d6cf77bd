/*
 * Timeout side of the BSSID scan. After the delay it checks the shared flag, and if the scan is
 * still open it finishes the scan through finishScanForBssid with null.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.BroadcastReceiver
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

internal suspend fun GlassesHotspotConnector.ScanBssidTimeoutTask(
  timeoutMs: Long,
  cancelled: Ref.BooleanRef,
  receiverRef: Ref.ObjectRef<BroadcastReceiver?>,
  continuation: CancellableContinuation<String?>,
) {
  delay(timeoutMs)
  // The step is skipped when the flag is already set, so a scan ended elsewhere is not finished a
  // second time here.
  if (!cancelled.element) {
    AppLog.w(tag, "Wi-Fi 扫描超时 (${timeoutMs}ms)，未找到目标 BSSID")
    finishScanForBssid(cancelled, receiverRef, continuation, this, null)
  }
}

/*
 * Cancellation callback for a BSSID scan. It hands null to finishScanForBssid with the shared
 * flag, receiver holder and continuation, so a cancelled scan ends with no BSSID.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.BroadcastReceiver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class ScanBssidCancelHandler(
  private val cancelled: Ref.BooleanRef,
  private val receiverRef: Ref.ObjectRef<BroadcastReceiver?>,
  private val continuation: CancellableContinuation<String?>,
  private val connector: GlassesHotspotConnector,
) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) {
    finishScanForBssid(cancelled, receiverRef, continuation, connector, null)
  }
}

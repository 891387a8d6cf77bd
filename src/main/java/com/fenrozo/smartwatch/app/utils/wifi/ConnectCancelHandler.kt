/*
 * Cancel callback for a hotspot connect attempt: it sets the shared cancelled flag, then
 * unregisters the connector's receiver.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import kotlin.jvm.internal.Ref

internal class ConnectCancelHandler(
  private val cancelled: Ref.BooleanRef,
  private val connector: GlassesHotspotConnector,
) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) {
    cancelled.element = true
    connector.unregisterReceiver()
  }
}

/*
 * Receives data-sync events and only logs the event type and device MAC.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

internal class InitSyncEventListener : DeviceDataSyncManager.OnSyncEventListener {
    override fun onSyncEvent(eventType: String, macAddress: String) {
        HostLoggerRegistry.get().d("GadgetsBluetoothManager", "收到同步事件: $eventType, 设备: $macAddress")
    }
}

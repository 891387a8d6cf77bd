/*
 * Checks whether an address is in GadgetsBleManager's device list, logging the error and returning
 * false whenever the lookup throws.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

suspend fun isDeviceInListSafely(address: String): Boolean {
    try {
        return GadgetsBleManager.isDeviceInList(address)
    } catch (e: Exception) {
        HostLoggerRegistry.get().e("GadgetsBluetoothManager", "检查设备是否在列表中失败: ${e.message}")
        return false
    }
}

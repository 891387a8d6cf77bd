/*
 * Removes what is stored about a device's classic Bluetooth link: its WAN WiFi records, the last
 * connected SSID, the system bond and the bind record. The steps run in order inside a single try.
 * An exception therefore skips the remaining steps and is only logged under the service's tag;
 * nothing is rethrown.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.utils.BleUtils

/** 解绑经典蓝牙：删 WiFi 信息、解绑配对、删绑定记录；异常仅打日志。 */
internal suspend fun classicBluetoothUnbindCoroutine(mac: String, service: AiGlassesService) {
    try {
        AIGlassesWanWifiListInfoRepository.instance.deleteByMacAddress(mac)
        // 清除该设备记录的最后连接 SSID
        AIGlassesWanWifiListInfoRepository.instance.updateLastConnectedSsid(mac, null)

        // The record is looked up by the given MAC, but unpairing and deletion use the MAC stored
        // in that record.
        val btInfo = ClassicBluetoothBindInfoRepository.instance.getByMacAddress(mac)
        val btMac = btInfo?.macAddress
        // With no record or an empty stored MAC, only the WiFi cleanup above takes effect.
        if (!btMac.isNullOrEmpty()) {
            BleUtils.unPairBRDevice(btMac)
            BluetoothPairingManager.getInstance().confirmSystemBondCleared(btMac)
            ClassicBluetoothBindInfoRepository.instance.deleteByMacAddress(btMac)
        }
    } catch (e: Exception) {
        AppLog.e(service.tag, "解绑经典蓝牙失败: ${e.message}")
    }
}

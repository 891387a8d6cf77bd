/*
 * Connects to a device after disconnecting every other address that BleDeviceManager reports as
 * connected. It then rebuilds the device's entry in GadgetsBleManager with the serialized
 * advertised record, connect time and display name. Only after that does it ask BleDeviceManager
 * to connect.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.bluetooth.BluetoothDevice
import com.blankj.utilcode.util.GsonUtils
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.RecordInfoModel
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

suspend fun connectDeviceTask(device: BluetoothDevice, recordInfo: RecordInfoModel?, displayName: String?) {
    val connectedAddresses = BleDeviceManager.getConnectedDeviceAddresses()
    for (addr in connectedAddresses) {
        // The match ignores case, so the target device is not disconnected when the same MAC
        // appears in a different letter case.
        if (!addr.equals(device.address, ignoreCase = true)) {
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "连接新设备 ${device.address}，自动断开已连接的老设备 $addr")
            BleDeviceManager.disconnectDevice(addr)
        }
    }

    val macAddress = device.address
    // An existing entry is removed first, so it is rebuilt with a fresh connect time and record
    // info.
    if (GadgetsBleManager.isDeviceInList(macAddress)) {
        GadgetsBleManager.removeConnectedDevice(macAddress)
    }

    val connectTime = System.currentTimeMillis()
    var readModelJson: String? = null
    var deviceType: Int? = null
    var protocolVersion: Int? = null

    // Without record info, the JSON, device type and protocol version all stay null.
    if (recordInfo != null) {
        try {
            readModelJson = GsonUtils.toJson(recordInfo)
            deviceType = recordInfo.deviceType
            protocolVersion = recordInfo.version
            HostLoggerRegistry.get().d("GadgetsBluetoothManager", "解析到设备广播信息: $readModelJson")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("GadgetsBluetoothManager", "解析设备广播信息失败: ${e.message}")
        }
    }

    GadgetsBleManager.addConnectedDevice(device, readModelJson, deviceType, protocolVersion, connectTime, displayName)

    BleDeviceManager.connectDevice(device)
}

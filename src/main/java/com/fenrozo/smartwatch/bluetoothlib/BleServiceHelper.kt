/*
 * Reads service UUIDs from the shared BleDeviceManager configuration and picks the device's main
 * service out of the discovered GATT services. In fuzzy mode a service matches when its
 * upper-cased UUID text starts with the configured header flag and ends with the trail flag.
 * Otherwise it must equal one of the two configured UART service UUIDs.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothGattService
import java.util.Locale
import java.util.UUID

/**
 * BLE服务帮助类
 * 封装了服务UUID相关的操作，减少对Config的直接依赖
 */
object BleServiceHelper {
    private const val TAG = "BleServiceHelper"
    
    /**
     * Read on every access, so a change to BleDeviceManager.config takes effect on the next call.
     */
    private val config: Config
        get() = BleDeviceManager.config
    
    /**
     * Returns the first match in list order, and null when the list is empty or nothing matches.
     */
    fun findMainServiceUUID(services: List<BluetoothGattService>): UUID? {
        for (service in services) {
            val serviceUUID = service.uuid.toString()
            Logger.i(TAG, "findMainServiceUUID:$serviceUUID")
            if (config.isFuzzyMatching) {
                if (isFindMainServiceUUID(serviceUUID)) {
                    Logger.i(TAG, "isFindMainServiceUUID:$serviceUUID")
                    return service.uuid
                }
            } else if (config.uartServiceUUID == service.uuid || config.uartServiceUUID2 == service.uuid) {
                return service.uuid
            }
        }
        return null
    }
    
    /**
     * 获取电池服务UUID
     * 
     * @return 电池服务UUID
     */
    fun getBatteryServiceUUID(): UUID {
        return config.batteryServiceUUID
    }
    
    /**
     * 获取功能设置服务UUID
     * 
     * @return 功能服务UUID
     */
    fun getFunctionServiceUUID(): UUID {
        return config.deviceServiceUUID
    }
    
    /**
     * 获取软件版本服务UUID
     * 
     * @return 软件版本服务UUID
     */
    fun getSoftwareVersionServiceUUID(): UUID {
        // Returns the same UUID as getFunctionServiceUUID.
        return config.deviceServiceUUID
    }
    
    /**
     * 检查服务UUID是否匹配主服务UUID模式
     * 
     * @param uuidString 待检查的UUID字符串
     * @return 如果匹配模式返回true，否则返回false
     */
    fun isFindMainServiceUUID(uuidString: String): Boolean {
        // UUID.toString yields lower-case hex, so the text is upper-cased with the default locale
        // before it is compared with the flags.
        val upperUuid = uuidString.uppercase(Locale.getDefault())
        val header = config.myUUIDHeaderFlag
        return upperUuid.startsWith(header) && upperUuid.endsWith(config.myUUIDTrailFlag)
    }

}

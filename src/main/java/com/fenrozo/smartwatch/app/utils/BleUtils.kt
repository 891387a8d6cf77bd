/*
 * Wraps the system Bluetooth adapter for on/off and location-service checks, MAC-to-device lookup,
 * bonding and unbonding. The MAC-based helpers all go through getBluetoothDeviceByMac, so a null,
 * blank or malformed address ends up as null or false. Bonding tries the hidden transport overload
 * of createBond by reflection and falls back to the public one. A last-MAC and last-time pair
 * debounces repeated attempts, and resetPairDebounce clears that pair.
 */
package com.fenrozo.smartwatch.app.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.location.LocationManager
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.bluetooth.SPPScanner
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlin.jvm.JvmStatic

/** 系统蓝牙：开关、按 MAC 取设备、配对与解除配对。 */
@SuppressLint("MissingPermission")
object BleUtils {
    private const val TAG = "BleUtils"

    /** 同一设备两次发起配对的最短间隔，防止系统配对框重复弹出。 */
    private const val PAIR_DEBOUNCE_MS = 5_000L
    /**
     * Both fields are written only when a bond attempt goes ahead, so a debounced call does not
     * extend the window.
     */
    private var lastPairMac: String? = null
    private var lastPairAt = 0L

    private fun adapter(): BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    @JvmStatic
    fun isEnable(): Boolean = adapter()?.isEnabled == true

    /** 系统定位服务是否开启（扫描 BLE 需要）。 */
    @JvmStatic
    fun isEnableGps(): Boolean {
        val lm = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @JvmStatic
    fun getBluetoothDeviceByMac(mac: String?): BluetoothDevice? {
        // The address is validated in upper case because checkBluetoothAddress accepts only
        // upper-case hex, so "aa:bb:cc:dd:ee:ff" is still found.
        if (mac.isNullOrBlank() || !BluetoothAdapter.checkBluetoothAddress(mac.uppercase())) return null
        return adapter()?.getRemoteDevice(mac.uppercase())
    }

    @JvmStatic
    fun isOnbond(device: BluetoothDevice?): Boolean = device?.bondState == BluetoothDevice.BOND_BONDED

    @JvmStatic
    fun isOnbond(mac: String?): Boolean = isOnbond(getBluetoothDeviceByMac(mac))

    @JvmStatic
    fun getBluetoothName(mac: String?): String? = getBluetoothDeviceByMac(mac)?.name

    @JvmStatic
    fun resetPairDebounce() {
        lastPairMac = null
        lastPairAt = 0L
    }

    /**
     * 未配对时以经典蓝牙（BR/EDR）发起配对；已配对返回 true。同一设备 [PAIR_DEBOUNCE_MS] 内不重复发起，返回 false。
     */
    @JvmStatic
    fun checkAndBondDevice(device: BluetoothDevice?): Boolean {
        if (device == null) return false
        if (isOnbond(device)) return true
        val now = System.currentTimeMillis()
        // The address match ignores case. A second call for the same address 3,000 ms after the
        // first is refused; at 5,000 ms or later it goes ahead.
        if (device.address.equals(lastPairMac, true) && now - lastPairAt < PAIR_DEBOUNCE_MS) {
            AppLog.d(TAG, "checkAndBondDevice: debounced ${device.address}")
            return false
        }
        lastPairMac = device.address
        lastPairAt = now
        return try {
            // If createBond(int) is missing, the ReflectiveOperationException branch calls the
            // public createBond() with no transport. An exception thrown inside the reflected call
            // arrives wrapped in InvocationTargetException, which is also a
            // ReflectiveOperationException, so it takes the same fallback.
            val byTransport = BluetoothDevice::class.java.getMethod("createBond", Int::class.javaPrimitiveType)
            byTransport.invoke(device, BluetoothDevice.TRANSPORT_BREDR) as Boolean
        } catch (e: ReflectiveOperationException) {
            try { device.createBond() } catch (se: SecurityException) { AppLog.e(TAG, "checkAndBondDevice: ${se.message}"); false }
        } catch (e: SecurityException) {
            AppLog.e(TAG, "checkAndBondDevice: ${e.message}")
            false
        }
    }

    /** 经典蓝牙扫描找到该地址后再配对（用于直接配对失败的同地址双模设备）。 */
    @JvmStatic
    fun checkAndBondDeviceBR(mac: String?) {
        if (mac.isNullOrBlank()) return
        SPPScanner.getScanner().scanBondDevice(mac)
    }

    /** 解除系统配对（BluetoothDevice.removeBond 为隐藏接口，经反射调用）。 */
    @JvmStatic
    fun unpairDevice(device: BluetoothDevice?): Boolean {
        // A null or unbonded device returns false without removeBond being called.
        if (device == null || !isOnbond(device)) return false
        return try {
            device.javaClass.getMethod("removeBond").invoke(device) as Boolean
        } catch (e: Exception) {
            AppLog.e(TAG, "unpairDevice ${device.address}: ${e.message}")
            false
        }
    }

    @JvmStatic
    fun unPairBRDevice(mac: String?): Boolean = unpairDevice(getBluetoothDeviceByMac(mac))
}

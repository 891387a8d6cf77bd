/*
 * Keeps the state of one OTA upgrade in a process-wide singleton: the device MAC, the image
 * version from before the upgrade, and a flag for waiting on reconnect. beginSession overwrites
 * all three, ensureSession fills in only non-blank values, and clear wipes them.
 * markWaitingReconnect sets the flag only once a MAC is known, looking one up through
 * resolveMacFallback if needed. Both isUpgrading and isWaitingReconnect depend on a non-blank MAC.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.MySPUtils

/**
 * OTA 升级会话管理器
 * 集中管理升级期间所需的设备 MAC、升级前镜像版本以及是否等待重连的状态。
 */
object OtaUpgradeSessionManager {

    private const val TAG = "OtaUpgradeSessionManager"

    private var deviceMac: String? = null
    private var preUpgradeVersion: String? = null
    /**
     * Holds the raw flag; isWaitingReconnect also requires a non-blank MAC before reporting true.
     */
    var waitForReconnect: Boolean = false
        private set

    /**
     * 初始化一段新的升级会话
     */
    fun beginSession(macAddress: String, preVersion: String?) {
        deviceMac = macAddress.trim()
        // A blank version is stored as null, so "  " becomes null.
        preUpgradeVersion = preVersion?.trim()?.takeIf { it.isNotEmpty() }
        // Resets the flag so a wait marked in an earlier session does not carry into this one.
        waitForReconnect = false
        AppLog.i(TAG, "OTA会话 beginSession mac=$deviceMac pre=$preUpgradeVersion wait=$waitForReconnect")
    }

    /**
     * 标记会话正在等待设备重连
     * 会自动尝试使用兜底 MAC，避免因为内部字段滞后导致标记失败
     */
    fun markWaitingReconnect() {
        if (deviceMac.isNullOrBlank()) {
            AppLog.w(TAG, "OTA markWaitingReconnect: deviceMac 为空，尝试回退解析")
            // The MAC is known to be blank here, so the fallback in effect asks BluetoothManager
            // and then the saved preferences, and the result becomes the session MAC.
            resolveMacFallback()?.let { deviceMac = it }
        }

        if (!deviceMac.isNullOrBlank()) {
            waitForReconnect = true
            AppLog.i(TAG, "OTA markWaitingReconnect mac=$deviceMac pre=$preUpgradeVersion")
        } else {
            AppLog.e(TAG, "OTA markWaitingReconnect 失败: 无法解析 deviceMac")
        }
    }

    /**
     * 尝试解析可用的设备 MAC（优先使用会话内缓存，其次返回管理器或持久化的最新值）
     */
    fun resolveMacFallback(): String? {
        // Lookup order is session cache, then the current device in BluetoothManager, then the MAC
        // saved via MySPUtils; each is trimmed and blank values are skipped.
        deviceMac?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        BluetoothManager.getInstance().currentDeviceMacAddress?.trim()?.takeIf { it.isNotEmpty() }?.let {
            return it
        }
        MySPUtils.getDeviceMac().trim().takeIf { it.isNotEmpty() }?.let { return it }
        return null
    }

    /**
     * 清除所有升级会话状态
     */
    fun clear() {
        AppLog.i(TAG, "OTA会话 clear 前 mac=$deviceMac pre=$preUpgradeVersion wait=$waitForReconnect")
        deviceMac = null
        preUpgradeVersion = null
        waitForReconnect = false
    }

    /**
     * 确保存在有效的升级会话，MAC 或镜像版本可为空，但为空时不会覆盖已有值
     */
    fun ensureSession(macAddress: String?, preVersion: String? = null) {
        // Unlike beginSession, null or blank arguments keep the existing values and the wait flag
        // is left untouched.
        macAddress?.trim()?.takeIf { it.isNotEmpty() }?.let { deviceMac = it }
        preVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { preUpgradeVersion = it }
        AppLog.i(TAG, "OTA会话 ensureSession mac=$deviceMac pre=$preUpgradeVersion wait=$waitForReconnect")
    }

    /**
     * 是否存在有效的 MAC 地址缓存
     */
    fun isUpgrading(): Boolean = !deviceMac.isNullOrBlank()

    /**
     * 是否已经标记等待重连
     */
    fun isWaitingReconnect(): Boolean = waitForReconnect && !deviceMac.isNullOrBlank()

    /**
     * 返回升级前镜像版本
     */
    fun getPreUpgradeVersion(): String? = preUpgradeVersion

    /**
     * 返回兜底的升级前版本，若会话缓存为空则异步读取当前设备镜像版本
     */
    suspend fun resolvePreVersionFallback(mac: String): String? {
        preUpgradeVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        // The version read from the device is returned but not stored in preUpgradeVersion.
        val version = BluetoothManager.getInstance().getDeviceVersion(mac)?.trim()
        return version?.takeIf { it.isNotEmpty() }
    }

    /**
     * 返回当前缓存的设备 MAC
     */
    fun getDeviceMac(): String? = deviceMac
}

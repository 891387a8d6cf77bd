/*
 * Wraps a DeviceInfoDao so callers can read, write and delete device records keyed by MAC address
 * through suspend functions. Most methods forward straight to the DAO. The field-update helpers
 * each read the record, set one field plus the update time, and write the whole record back
 * through insertOrUpdate. One shared instance is kept in the companion object.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.DeviceInfoDao
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo

/**
 * 设备信息仓库类
 * 封装数据库操作，提供更高级的数据操作方法
 */
class DeviceInfoRepository(private val deviceInfoDao: DeviceInfoDao) {

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: DeviceInfoRepository? = null

        fun getInstance(deviceInfoDao: DeviceInfoDao): DeviceInfoRepository {
            // Once an instance exists, later calls return it and ignore the dao they pass in.
            return INSTANCE ?: synchronized(this) {
                // Rechecks inside the lock so that two threads racing past the first check still
                // create only one repository.
                val instance = INSTANCE ?: DeviceInfoRepository(deviceInfoDao)
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * 插入或更新设备信息
     */
    suspend fun insertOrUpdate(deviceInfo: DeviceInfo) {
        deviceInfoDao.insertOrUpdate(deviceInfo)
    }

    /**
     * 根据MAC地址获取设备信息
     */
    suspend fun getDeviceInfoByMac(macAddress: String): DeviceInfo? {
        return deviceInfoDao.getDeviceInfoByMac(macAddress)
    }

    /**
     * 删除所有设备信息
     */
    suspend fun deleteAll() {
        deviceInfoDao.deleteAll()
    }

    /**
     * 更新设备信息
     */
    suspend fun update(deviceInfo: DeviceInfo) {
        deviceInfoDao.update(deviceInfo)
    }

    /**
     * 根据MAC地址删除设备信息
     */
    suspend fun deleteByMac(macAddress: String) {
        deviceInfoDao.deleteByMac(macAddress)
    }

    // ======== 便捷操作方法 ========

    /**
     * 更新软件版本
     */
    suspend fun updateSoftwareVersion(macAddress: String, softwareVersion: String) {
        // When no row exists for this MAC, a DeviceInfo holding only the MAC is built, so the
        // first update for a new device also creates its row.
        val deviceInfo = getDeviceInfoByMac(macAddress) ?: DeviceInfo(macAddress)
        deviceInfo.softwareVersion = softwareVersion
        // Stores the update time as epoch milliseconds.
        deviceInfo.updateTime = System.currentTimeMillis()
        insertOrUpdate(deviceInfo)
    }

    /**
     * 更新设备功能
     */
    suspend fun updateDeviceFunction(macAddress: String, deviceFunction: String) {
        val deviceInfo = getDeviceInfoByMac(macAddress) ?: DeviceInfo(macAddress)
        deviceInfo.deviceFunction = deviceFunction
        deviceInfo.updateTime = System.currentTimeMillis()
        insertOrUpdate(deviceInfo)
    }

    /**
     * 更新电量
     */
    suspend fun updateBatteryLevel(macAddress: String, batteryLevel: Int) {
        val deviceInfo = getDeviceInfoByMac(macAddress) ?: DeviceInfo(macAddress)
        deviceInfo.batteryLevel = batteryLevel
        deviceInfo.updateTime = System.currentTimeMillis()
        insertOrUpdate(deviceInfo)
    }

    /**
     * 更新经典蓝牙设备名
     */
    suspend fun updateBrDeviceName(macAddress: String, brDeviceName: String) {
        val deviceInfo = getDeviceInfoByMac(macAddress) ?: DeviceInfo(macAddress)
        deviceInfo.brDeviceName = brDeviceName
        deviceInfo.updateTime = System.currentTimeMillis()
        insertOrUpdate(deviceInfo)
    }

    /**
     * 更新经典蓝牙MAC地址
     */
    suspend fun updateBrMacAddress(macAddress: String, brMacAddress: String) {
        val deviceInfo = getDeviceInfoByMac(macAddress) ?: DeviceInfo(macAddress)
        deviceInfo.brMacAddress = brMacAddress
        deviceInfo.updateTime = System.currentTimeMillis()
        insertOrUpdate(deviceInfo)
    }

    /**
     * 检查设备是否存在
     */
    suspend fun existsByMac(macAddress: String): Boolean {
        // The DAO returns a count: 1 gives true and 0 gives false.
        return deviceInfoDao.existsByMac(macAddress) > 0
    }

    /**
     * 检查是否已同步基本信息
     */
    suspend fun hasBasicInfoSynced(macAddress: String): Boolean {
        // The DAO query decides what counts as synced; any count above zero means true.
        return deviceInfoDao.hasBasicInfoSynced(macAddress) > 0
    }
}

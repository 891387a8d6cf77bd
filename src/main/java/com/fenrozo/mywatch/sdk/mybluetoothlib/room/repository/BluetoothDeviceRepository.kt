/*
 * Passes reads and writes of stored Bluetooth devices straight through to BluetoothDeviceDao,
 * returning each DAO result unchanged. Reads come either as one-shot suspend calls or as Flows for
 * observers. One shared instance is built lazily by getInstance, and the DAO given on that first
 * call is the one every later caller uses.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.BluetoothDeviceDao
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import kotlinx.coroutines.flow.Flow

class BluetoothDeviceRepository(private val bluetoothDeviceDao: BluetoothDeviceDao) {

    /**
     * 获取所有设备（Flow）
     * @return 设备列表Flow
     */
    val allDevices: Flow<List<BluetoothDevice>> = bluetoothDeviceDao.getAllDevices()

    /**
     * 根据MAC地址获取设备
     * @param macAddress 设备MAC地址
     * @return 设备信息，如果不存在返回null
     */
    suspend fun getDeviceByMac(macAddress: String): BluetoothDevice? {
        // Returns null when no stored device has this MAC.
        return bluetoothDeviceDao.getDeviceByMac(macAddress)
    }

    /**
     * 获取当前设备
     * @return 当前设备，如果没有返回null
     */
    suspend fun getCurrentDevice(): BluetoothDevice? {
        return bluetoothDeviceDao.getCurrentDevice()
    }

    /**
     * 获取当前设备（Flow）
     * @return 当前设备Flow
     */
    fun getCurrentDeviceFlow(): Flow<BluetoothDevice?> {
        // Gives an observable Flow whose value may be null, where getCurrentDevice gives a single
        // read.
        return bluetoothDeviceDao.getCurrentDeviceFlow()
    }

    /**
     * 获取最后连接的设备
     * @return 最后连接的设备，如果没有返回null
     */
    suspend fun getLastConnectedDevice(): BluetoothDevice? {
        return bluetoothDeviceDao.getLastConnectedDevice()
    }

    /**
     * 获取所有设备（同步）
     * @return 设备列表
     */
    suspend fun getAllDevicesSync(): List<BluetoothDevice> {
        // Returns a one-shot list, while allDevices is a Flow fetched once at construction and
        // shared by all collectors.
        return bluetoothDeviceDao.getAllDevicesSync()
    }

    /**
     * 按绑定时间排序获取所有设备
     * @return 按绑定时间排列的设备列表
     */
    suspend fun getAllDevicesOrderByBindTime(): List<BluetoothDevice> {
        return bluetoothDeviceDao.getAllDevicesOrderByBindTime()
    }

    /**
     * 插入设备
     * @param device 设备信息
     */
    suspend fun insert(device: BluetoothDevice) {
        bluetoothDeviceDao.insert(device)
    }

    /**
     * 更新设备
     * @param device 设备信息
     */
    suspend fun update(device: BluetoothDevice) {
        bluetoothDeviceDao.update(device)
    }

    /**
     * 删除设备
     * @param device 设备信息
     */
    suspend fun delete(device: BluetoothDevice) {
        bluetoothDeviceDao.delete(device)
    }

    /**
     * 清空所有设备
     */
    suspend fun clear() {
        bluetoothDeviceDao.clear()
    }

    /**
     * 清除当前设备
     */
    suspend fun clearCurrentDevice() {
        bluetoothDeviceDao.clearCurrentDevice()
    }

    /**
     * 设置当前设备
     * @param macAddress 目标设备MAC地址
     */
    suspend fun updateCurrentDevice(macAddress: String) {
        // The device is picked by MAC alone; setCurrentDeviceTx does the switch, so nothing here
        // clears the previous current device.
        bluetoothDeviceDao.setCurrentDeviceTx(macAddress)
    }

    /**
     * 更新设备的上次同步时间
     * @param macAddress 设备MAC地址
     * @param syncTime 同步时间戳（毫秒）
     */
    suspend fun updateLastSyncTime(macAddress: String, syncTime: Long) {
        bluetoothDeviceDao.updateLastSyncTime(macAddress, syncTime)
    }

    /**
     * 获取指定时间之后的设备列表
     * @param startTime 开始时间戳（毫秒）
     * @return 设备列表
     */
    suspend fun getDevicesAfterTime(startTime: Long): List<BluetoothDevice> {
        // startTime is in milliseconds; which column it is compared with is set by the DAO query.
        return bluetoothDeviceDao.getDevicesAfterTime(startTime)
    }

    /**
     * 标记设备已支持此功能
     * @param macAddress 设备MAC地址
     */
    suspend fun updateServiceSupported(macAddress: String) {
        bluetoothDeviceDao.updateServiceSupported(macAddress)
    }

    /**
     * 重置设备的获取支持系列标记
     * @param macAddress 设备MAC地址
     */
    suspend fun resetServiceSupported(macAddress: String) {
        bluetoothDeviceDao.resetServiceSupported(macAddress)
    }

    companion object {
        /**
         * Makes a write to INSTANCE visible to other threads at once, so the unlocked first check
         * never sees a stale value.
         */
        @Volatile
        private var INSTANCE: BluetoothDeviceRepository? = null

        fun getInstance(bluetoothDeviceDao: BluetoothDeviceDao): BluetoothDeviceRepository {
            // The first check skips the lock once built; the second, inside the lock, stops two
            // threads that both saw null from each creating one.
            return INSTANCE ?: synchronized(this) {
                // The dao argument matters only on the creating call; later calls ignore it.
                INSTANCE ?: BluetoothDeviceRepository(bluetoothDeviceDao).also { INSTANCE = it }
            }
        }
    }
}

/*
 * Stores and queries classic Bluetooth bind records keyed by MAC address through a DAO taken from
 * DBHelper's database, using one lazily created shared repository. Suspend methods move DAO work
 * onto Dispatchers.IO, while the Java-suffixed methods and handleClassicBluetoothBindEvent start a
 * coroutine in a new IO scope and return before it finishes. insertOrUpdate, updateBindStatus,
 * deleteAll, deleteByMacAddress and updateDeviceName log failures instead of throwing; the read
 * methods and handleClassicBluetoothBindEventSync let exceptions reach the caller. Handling a bind
 * event looks the MAC up first, then either sets the existing record's status to 1 or inserts a
 * new record with status 1.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.ClassicBluetoothBindInfoDao
import com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The private constructor means the only way to get an instance is through the companion's
 * getInstance or instance.
 */
class ClassicBluetoothBindInfoRepository private constructor(
    private val dao: ClassicBluetoothBindInfoDao
) {
    companion object {
        /**
         * Volatile makes an instance assigned inside the lock visible to threads that read
         * INSTANCE without taking the lock.
         */
        @Volatile
        private var INSTANCE: ClassicBluetoothBindInfoRepository? = null
        
        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: ClassicBluetoothBindInfoRepository get() = getInstance()

        /**
         * Double-checked locking: the first null check skips the lock once the instance exists,
         * and the second, inside synchronized on the companion, stops two racing threads from each
         * building a repository.
         */
        @JvmStatic
        fun getInstance(): ClassicBluetoothBindInfoRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: ClassicBluetoothBindInfoRepository(
                DBHelper.getDatabase().classicBluetoothBindInfoDao()
            ).also { INSTANCE = it }
        }
    }

    /**
     * 根据MAC地址获取经典蓝牙绑定信息
     */
    suspend fun getByMacAddress(macAddress: String): ClassicBluetoothBindInfo? = 
        withContext(Dispatchers.IO) {
            // Yields null when the DAO finds no record for this MAC.
            dao.getByMacAddress(macAddress)
        }

    /**
     * 插入或更新经典蓝牙绑定信息
     */
    fun insertOrUpdateJava(classicBluetoothBindInfo: ClassicBluetoothBindInfo) {
        // Each call creates a fresh scope that nothing cancels or waits on, so the caller learns
        // neither completion nor failure; failures are only logged by insertOrUpdate.
        CoroutineScope(Dispatchers.IO).launch {
            insertOrUpdate(classicBluetoothBindInfo)
        }
    }
    
    suspend fun insertOrUpdate(bindInfo: ClassicBluetoothBindInfo): Unit = withContext(Dispatchers.IO) {
        // Exceptions are caught and logged with their message only, so a caller of this suspend
        // function cannot tell whether the save succeeded.
        try {
            dao.insertOrUpdate(bindInfo)
            AppLog.d("ClassicBluetoothBindInfoRepository", "经典蓝牙绑定信息保存成功: $bindInfo")
        } catch (e: Exception) {
            AppLog.e("ClassicBluetoothBindInfoRepository", "保存经典蓝牙绑定信息失败: ${e.message}")
        }
    }

    /**
     * 处理经典蓝牙绑定事件
     */
    fun handleClassicBluetoothBindEvent(macAddress: String) {
        // Fire-and-forget like insertOrUpdateJava; the method returns before the lookup runs, and
        // any exception ends in the log below.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                AppLog.d("ClassicBluetoothBindInfoRepository", "开始处理经典蓝牙绑定事件，MAC地址: $macAddress")
                
                // 根据MAC地址查询是否已有绑定记录
                val existingBindInfo = dao.getByMacAddress(macAddress)
                // For an existing MAC only updateBindStatus(mac, 1) is called and the record is
                // not rebuilt; for a new MAC, bindTime and lastUpdateTime are both set from the
                // current clock, read once for each field.
                if (existingBindInfo != null) {
                    // 已有绑定记录，更新为绑定状态
                    dao.updateBindStatus(macAddress, 1)
                    AppLog.d("ClassicBluetoothBindInfoRepository", "更新现有经典蓝牙绑定记录状态为绑定中，MAC地址: $macAddress")
                } else {
                    // 无绑定记录，新增
                    val newBindInfo = ClassicBluetoothBindInfo(
                        macAddress = macAddress,
                        bindStatus = 1,
                        bindTime = System.currentTimeMillis(),
                        lastUpdateTime = System.currentTimeMillis()
                    )
                    dao.insertOrUpdate(newBindInfo)
                    AppLog.d("ClassicBluetoothBindInfoRepository", "创建新的经典蓝牙绑定记录，MAC地址: $macAddress")
                }
            } catch (e: Exception) {
                AppLog.e("ClassicBluetoothBindInfoRepository", "处理经典蓝牙绑定事件失败: ${e.message}")
            }
        }
    }

    /**
     * Delegates directly, so Java callers also get an immediate return with the work running in
     * the background.
     */
    fun handleClassicBluetoothBindEventJava(macAddress: String) {
        handleClassicBluetoothBindEvent(macAddress)
    }

    /**
     * 同步处理经典蓝牙绑定事件，失败时记录日志并重新抛出异常
     */
    suspend fun handleClassicBluetoothBindEventSync(macAddress: String) {
        // No withContext wraps this body, so the DAO calls run in the caller's coroutine context
        // rather than being moved to IO here.
        try {
            AppLog.d("ClassicBluetoothBindInfoRepository", "开始同步处理经典蓝牙绑定事件，MAC地址: $macAddress")
            
            // 根据MAC地址查询是否已有绑定记录
            val existingBindInfo = dao.getByMacAddress(macAddress)
            if (existingBindInfo != null) {
                // 已有绑定记录，更新为绑定状态
                dao.updateBindStatus(macAddress, 1)
                AppLog.d("ClassicBluetoothBindInfoRepository", "更新现有经典蓝牙绑定记录状态为绑定中，MAC地址: $macAddress")
            } else {
                // 无绑定记录，新增
                val newBindInfo = ClassicBluetoothBindInfo(
                    macAddress = macAddress,
                    bindStatus = 1,
                    bindTime = System.currentTimeMillis(),
                    lastUpdateTime = System.currentTimeMillis()
                )
                dao.insertOrUpdate(newBindInfo)
                AppLog.d("ClassicBluetoothBindInfoRepository", "创建新的经典蓝牙绑定记录，MAC地址: $macAddress")
            }
        } catch (e: Exception) {
            // Unlike the async variant, the log includes the throwable and the exception is
            // rethrown so the caller can react to the failure.
            AppLog.e("ClassicBluetoothBindInfoRepository", "同步处理经典蓝牙绑定事件失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 更新绑定状态
     */
    suspend fun updateBindStatus(macAddress: String, bindStatus: Int): Unit = 
        withContext(Dispatchers.IO) {
            // A failed update is logged and swallowed; the function still returns normally.
            try {
                dao.updateBindStatus(macAddress, bindStatus)
                AppLog.d("ClassicBluetoothBindInfoRepository", "更新经典蓝牙绑定状态成功，MAC地址: $macAddress, 状态: $bindStatus")
            } catch (e: Exception) {
                AppLog.e("ClassicBluetoothBindInfoRepository", "更新经典蓝牙绑定状态失败: ${e.message}")
            }
        }

    /**
     * 在IO协程中异步更新绑定状态
     */
    fun updateBindStatusJava(macAddress: String, bindStatus: Int) {
        // Returns at once; the launched coroutine is not tracked, and any error is only logged by
        // updateBindStatus.
        CoroutineScope(Dispatchers.IO).launch {
            updateBindStatus(macAddress, bindStatus)
        }
    }

    /**
     * 获取所有绑定设备
     */
    suspend fun getAll(): List<ClassicBluetoothBindInfo> = withContext(Dispatchers.IO) {
        dao.getAll()
    }

    /**
     * 获取绑定设备数量
     */
    suspend fun getBoundDeviceCount(): Int = withContext(Dispatchers.IO) {
        dao.getBoundDeviceCount()
    }

    /**
     * 检查设备是否已绑定（MAC地址存在）
     */
    suspend fun existsByMacAddress(macAddress: String): Boolean = withContext(Dispatchers.IO) {
        // The DAO result is compared against zero, so 0 maps to false and 1 or more to true.
        dao.existsByMacAddress(macAddress) > 0
    }

    /**
     * 删除所有经典蓝牙绑定信息
     */
    suspend fun deleteAll(): Unit = withContext(Dispatchers.IO) {
        // A failed delete is logged and not rethrown.
        try {
            dao.deleteAll()
            AppLog.d("ClassicBluetoothBindInfoRepository", "删除所有经典蓝牙绑定信息成功")
        } catch (e: Exception) {
            AppLog.e("ClassicBluetoothBindInfoRepository", "删除所有经典蓝牙绑定信息失败: ${e.message}")
        }
    }

    /**
     * 根据MAC地址删除经典蓝牙绑定信息
     */
    suspend fun deleteByMacAddress(macAddress: String): Unit = withContext(Dispatchers.IO) {
        try {
            // A failure here is logged and swallowed, like the other write methods.
            dao.deleteByMacAddress(macAddress)
            AppLog.d("ClassicBluetoothBindInfoRepository", "删除经典蓝牙绑定信息成功，MAC地址: $macAddress")
        } catch (e: Exception) {
            AppLog.e("ClassicBluetoothBindInfoRepository", "删除经典蓝牙绑定信息失败: ${e.message}")
        }
    }

    /**
     * 根据绑定状态获取设备列表
     */
    suspend fun getByBindStatus(bindStatus: Int): List<ClassicBluetoothBindInfo> = 
        withContext(Dispatchers.IO) {
            // Filters by the raw status integer; the bind-event handlers write 1.
            dao.getByBindStatus(bindStatus)
        }

    /**
     * 更新设备名称
     */
    suspend fun updateDeviceName(macAddress: String, deviceName: String): Unit = 
        withContext(Dispatchers.IO) {
            // A rename failure is logged and not rethrown, so callers see a normal return either
            // way.
            try {
                dao.updateDeviceName(macAddress, deviceName)
                AppLog.d("ClassicBluetoothBindInfoRepository", "更新经典蓝牙设备名称成功，MAC地址: $macAddress, 名称: $deviceName")
            } catch (e: Exception) {
                AppLog.e("ClassicBluetoothBindInfoRepository", "更新经典蓝牙设备名称失败: ${e.message}")
            }
        }

}

/*
 * Wraps a DAO for stored Wi-Fi credentials keyed by Bluetooth device MAC address, offering suspend
 * functions and fire-and-forget callback variants of the same operations. Most suspend functions
 * move their DAO call onto Dispatchers.IO with withContext and either let exceptions propagate
 * (reads) or log and swallow them (writes). Each callback variant starts a new
 * CoroutineScope(Dispatchers.IO), calls the matching suspend function, and on an exception logs it
 * and passes a fallback value such as false, an empty list, 0 or null. The save methods replace
 * data by deleting rows for the MAC first and then inserting a fresh entity. A single repository
 * instance is built lazily by getInstance from DBHelper.getDatabase().
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.NetworkConnectionInfoDao
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 网络连接信息仓库
 * 封装网络连接信息的数据库操作，对外提供统一的访问接口
 */
class NetworkConnectionInfoRepository private constructor(private val dao: NetworkConnectionInfoDao) {

    /**
     * Turns the DAO's count into a boolean, so 0 gives false and 3 gives true; DAO exceptions
     * reach the caller here, unlike in the callback overload below.
     */
    suspend fun existsByMacAddress(macAddress: String): Boolean = withContext(Dispatchers.IO) {
        dao.existsByMacAddress(macAddress) > 0
    }

    /**
     * 检查MAC地址的网络连接信息是否存在
     * @param macAddress 蓝牙设备MAC地址
     * @param callback 回调函数，返回是否存在
     */
    fun existsByMacAddress(macAddress: String, callback: (Boolean) -> Unit) {
        // Each call creates its own unowned scope, so the caller cannot cancel the work, and the
        // callback runs on an IO worker thread rather than the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val exists = existsByMacAddress(macAddress)
                callback(exists)
            } catch (e: Exception) {
                // Any failure is reported as "not present", so callers cannot tell a missing
                // record from a database error.
                AppLog.e("NetworkConnectionInfoRepository", "检查网络连接信息是否存在失败: ${e.message}")
                callback(false)
            }
        }
    }

    // ==================== 挂起函数 ====================

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        // Errors are logged and swallowed, so this returns normally whether or not any rows were
        // removed.
        try {
            dao.deleteAll()
            AppLog.d("NetworkConnectionInfoRepository", "删除所有网络连接信息成功")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "删除所有网络连接信息失败: ${e.message}")
        }
    }

    /**
     * Unlike its neighbours, this does not switch to Dispatchers.IO itself, so the DAO call runs
     * on the caller's dispatcher; the save methods call it from IO scopes. Failures are logged,
     * not rethrown.
     */
    suspend fun deleteByMacAddress(macAddress: String) {
        try {
            dao.deleteByMacAddress(macAddress)
            AppLog.d("NetworkConnectionInfoRepository", "删除网络连接信息成功，MAC地址: $macAddress")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "删除网络连接信息失败: ${e.message}")
        }
    }

    /**
     * 根据网络名称删除所有匹配的网络连接信息
     * @param networkName 网络名称
     */
    suspend fun deleteByNetworkName(networkName: String) = withContext(Dispatchers.IO) {
        // Removes every row whose network name matches; exceptions are logged rather than thrown.
        try {
            dao.deleteByNetworkName(networkName)
            AppLog.d("NetworkConnectionInfoRepository", "删除网络连接信息成功，网络名称: $networkName")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "删除网络连接信息失败: ${e.message}")
        }
    }

    /**
     * 根据MAC地址删除网络连接信息
     * @param macAddress 蓝牙设备MAC地址
     */
    fun deleteNetworkInfoByMac(macAddress: String) {
        // deleteByMacAddress already catches and logs DAO exceptions, so this catch only covers
        // errors raised outside that call. On success, two success lines are logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteByMacAddress(macAddress)
                AppLog.d("NetworkConnectionInfoRepository", "删除网络连接信息成功，MAC地址: $macAddress")
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "删除网络连接信息失败: ${e.message}")
            }
        }
    }

    /**
     * 根据网络名称删除网络连接信息
     * @param networkName 网络名称
     */
    fun deleteNetworkInfoByNetworkName(networkName: String) {
        // Same structure as deleteNetworkInfoByMac: the inner call handles DAO errors itself, and
        // this catch sees only what escapes it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteByNetworkName(networkName)
                AppLog.d("NetworkConnectionInfoRepository", "删除网络连接信息成功，网络名称: $networkName")
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "删除网络连接信息失败: ${e.message}")
            }
        }
    }

    /**
     * Uses the same count-to-boolean rule as existsByMacAddress; exceptions propagate to the
     * caller.
     */
    suspend fun existsByNetworkName(networkName: String): Boolean = withContext(Dispatchers.IO) {
        dao.existsByNetworkName(networkName) > 0
    }

    /**
     * Returns the DAO's list as it comes; exceptions propagate to the caller.
     */
    suspend fun getAll(): List<NetworkConnectionInfo> = withContext(Dispatchers.IO) {
        dao.getAll()
    }

    /**
     * 获取所有网络连接信息
     * @param callback 回调函数，返回所有网络连接信息列表
     */
    fun getAllNetworkInfo(callback: (List<NetworkConnectionInfo>) -> Unit) {
        // The callback runs on an IO thread. The fallback empty list makes an empty table look the
        // same as a failed query.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val networkInfoList = getAll()
                callback(networkInfoList)
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "获取所有网络连接信息失败: ${e.message}")
                callback(emptyList())
            }
        }
    }

    /**
     * A null result means no row was found for that MAC.
     */
    suspend fun getByMacAddress(macAddress: String): NetworkConnectionInfo? = withContext(Dispatchers.IO) {
        dao.getByMacAddress(macAddress)
    }

    suspend fun getByNetworkName(networkName: String): List<NetworkConnectionInfo> = withContext(Dispatchers.IO) {
        dao.getByNetworkName(networkName)
    }

    suspend fun getCount(): Int = withContext(Dispatchers.IO) {
        dao.getCount()
    }

    /**
     * 根据MAC地址获取网络连接信息
     * @param macAddress 蓝牙设备MAC地址
     * @param callback 回调函数，返回网络连接信息，未找到时返回null
     */
    fun getNetworkInfoByMac(macAddress: String, callback: (NetworkConnectionInfo?) -> Unit) {
        // Unlike the other callback variants, this one switches to Dispatchers.Main before
        // invoking the callback on both the success and the failure path. Code inside the callback
        // may therefore touch UI directly.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val info = getByMacAddress(macAddress)
                withContext(Dispatchers.Main) {
                    callback(info)
                }
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "获取网络连接信息失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

    /**
     * 根据网络名称获取网络连接信息列表
     * @param networkName 网络名称
     * @param callback 回调函数，返回网络连接信息列表
     */
    fun getNetworkInfoByNetworkName(networkName: String, callback: (List<NetworkConnectionInfo>) -> Unit) {
        // The callback runs on an IO thread, and it gets an empty list on failure.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val networkInfoList = getByNetworkName(networkName)
                callback(networkInfoList)
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "获取网络连接信息失败: ${e.message}")
                callback(emptyList())
            }
        }
    }

    /**
     * 获取网络连接信息总数
     * @param callback 回调函数，返回总数
     */
    fun getNetworkInfoCount(callback: (Int) -> Unit) {
        // A failure is reported as 0, which is the same value an empty table gives.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val count = getCount()
                callback(count)
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "获取网络连接信息总数失败: ${e.message}")
                callback(0)
            }
        }
    }

    /**
     * Failures are logged and swallowed, so the caller gets no signal. The success log prints the
     * whole entity through toString().
     */
    suspend fun insert(info: NetworkConnectionInfo) = withContext(Dispatchers.IO) {
        try {
            dao.insert(info)
            AppLog.d("NetworkConnectionInfoRepository", "网络连接信息插入成功: ${info.toString()}")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "插入网络连接信息失败: ${e.message}")
        }
    }

    /**
     * 插入或更新网络连接信息
     * @param info 网络连接信息
     */
    suspend fun insertOrUpdate(info: NetworkConnectionInfo) = withContext(Dispatchers.IO) {
        // How conflicts are resolved is up to the DAO's insertOrUpdate; errors are logged and
        // swallowed here.
        try {
            dao.insertOrUpdate(info)
            AppLog.d("NetworkConnectionInfoRepository", "网络连接信息保存成功: ${info.toString()}")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "保存网络连接信息失败: ${e.message}")
        }
    }

    // ==================== 异步保存方法 ====================

    /**
     * 异步保存WiFi连接信息（替换同MAC地址的旧记录）
     * 此方法会在后台线程执行
     * @param macAddress 蓝牙设备MAC地址
     * @param networkName 网络名称（SSID）
     * @param networkPassword 网络密码
     */
    fun saveNetworkConnectionInfoAsync(
        macAddress: String,
        networkName: String,
        networkPassword: String
    ) {
        // The delete and the insert run one after the other in the same coroutine. This clears
        // older rows for this MAC before the new one is written.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 强制替换：先删除该MAC地址的任何现有记录
                deleteByMacAddress(macAddress)

                // 保存新的网络连接信息
                val newNetworkInfo = NetworkConnectionInfo(
                    macAddress = macAddress,
                    networkName = networkName,
                    networkPassword = networkPassword,
                    createTime = System.currentTimeMillis(),
                    updateTime = System.currentTimeMillis()
                )
                // This calls the DAO directly, so insert failures reach the catch below.
                // createTime and updateTime come from separate currentTimeMillis calls and can
                // differ by a millisecond.
                dao.insert(newNetworkInfo)
                AppLog.i("NetworkConnectionInfoRepository", "WiFi连接信息异步替换成功 - MAC: $macAddress, 网络: $networkName")
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "异步替换WiFi连接信息失败 - MAC: $macAddress, 网络: $networkName, 错误: ${e.message}")
            }
        }
    }

    /**
     * 保存网络连接信息（替换已存在的，不存在则保存），在后台线程执行
     * @param macAddress 蓝牙设备MAC地址
     * @param networkName 网络名称（SSID）
     * @param networkPassword 网络密码
     */
    fun saveNetworkInfo(
        macAddress: String,
        networkName: String,
        networkPassword: String
    ) {
        // Performs the same delete-then-insert steps as saveNetworkConnectionInfoAsync and differs
        // only in its log text.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 强制替换：先删除该MAC地址的任何现有记录
                deleteByMacAddress(macAddress)

                // 保存新的网络连接信息
                val newNetworkInfo = NetworkConnectionInfo(
                    macAddress = macAddress,
                    networkName = networkName,
                    networkPassword = networkPassword,
                    createTime = System.currentTimeMillis(),
                    updateTime = System.currentTimeMillis()
                )
                dao.insert(newNetworkInfo)
                AppLog.i("NetworkConnectionInfoRepository", "WiFi连接信息已替换 - MAC: $macAddress, 网络: $networkName")
            } catch (e: Exception) {
                AppLog.e("NetworkConnectionInfoRepository", "保存WiFi连接信息失败 - MAC: $macAddress, 网络: $networkName, 错误: ${e.message}")
            }
        }
    }

    /**
     * 保存网络连接信息，委托给 saveNetworkConnectionInfoAsync
     * @param macAddress 蓝牙设备MAC地址
     * @param networkName 网络名称（SSID）
     * @param networkPassword 网络密码
     */
    fun saveNetworkInfoAsync(
        macAddress: String,
        networkName: String,
        networkPassword: String
    ) {
        // Pure delegation, so any change to the async save behaviour belongs in
        // saveNetworkConnectionInfoAsync.
        saveNetworkConnectionInfoAsync(macAddress, networkName, networkPassword)
    }

    // ==================== 同步保存方法（挂起函数） ====================

    /**
     * 同步保存网络连接信息（挂起函数，需要在协程中调用）
     * 会等待数据库操作完成后返回，失败时重新抛出异常
     * @param macAddress 蓝牙设备MAC地址
     * @param networkName 网络名称（SSID）
     * @param networkPassword 网络密码
     */
    suspend fun saveNetworkInfoSync(
        macAddress: String,
        networkName: String,
        networkPassword: String
    ) {
        // The delete runs on the caller's dispatcher and only the insert is moved to IO. Neither
        // DAO call goes through the swallowing wrappers, so any failure lands in this catch.
        try {
            AppLog.d("NetworkConnectionInfoRepository", "开始同步保存网络连接信息，MAC地址: $macAddress, 网络名称: $networkName")

            // 先删除该MAC地址的任何现有记录
            dao.deleteByMacAddress(macAddress)
            AppLog.d("NetworkConnectionInfoRepository", "已删除同MAC地址的旧记录: $macAddress")

            // 保存新的网络连接信息
            val newNetworkInfo = NetworkConnectionInfo(
                macAddress = macAddress,
                networkName = networkName,
                networkPassword = networkPassword,
                createTime = System.currentTimeMillis(),
                updateTime = System.currentTimeMillis()
            )
            withContext(Dispatchers.IO) { dao.insert(newNetworkInfo) }
            AppLog.i("NetworkConnectionInfoRepository", "WiFi连接信息已同步保存 - MAC: $macAddress, 网络: $networkName")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "同步保存WiFi连接信息失败 - MAC: $macAddress, 网络: $networkName, 错误: ${e.message}", e)
            // Rethrowing lets the calling coroutine see the failure, unlike the other save
            // methods. The exception object is also passed to AppLog.e so its stack trace is kept.
            throw e
        }
    }

    /**
     * Errors are logged and swallowed, so the caller cannot tell whether the row changed.
     */
    suspend fun update(info: NetworkConnectionInfo) = withContext(Dispatchers.IO) {
        try {
            dao.update(info)
            AppLog.d("NetworkConnectionInfoRepository", "网络连接信息更新成功: ${info.toString()}")
        } catch (e: Exception) {
            AppLog.e("NetworkConnectionInfoRepository", "更新网络连接信息失败: ${e.message}")
        }
    }

    companion object {
        /**
         * Volatile makes an instance assigned inside the synchronized block visible to threads
         * that read it without taking the lock.
         */
        @Volatile
        private var instance: NetworkConnectionInfoRepository? = null

        /**
         * 获取NetworkConnectionInfoRepository单例实例
         */
        @JvmStatic
        fun getInstance(): NetworkConnectionInfoRepository {
            // This is double-checked locking. The first call sees null, takes the lock, checks
            // again and builds the repository. Later calls return the cached instance without
            // locking. The inner check stops two threads that both saw null from building two
            // repositories.
            return instance ?: synchronized(this) {
                instance ?: run {
                    // The database must be obtainable at the first call. The DAO is fetched once
                    // and kept for the life of the instance.
                    val database = DBHelper.getDatabase()
                    NetworkConnectionInfoRepository(database.networkConnectionInfoDao()).also {
                        instance = it
                    }
                }
            }
        }
    }
}

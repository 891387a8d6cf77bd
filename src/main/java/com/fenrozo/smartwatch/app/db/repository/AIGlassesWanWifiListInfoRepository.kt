/*
 * Keeps, per device MAC address, the Wi-Fi network list reported by the glasses in a database
 * table, and keeps the last successfully connected SSID in shared preferences. Incoming lists are
 * serialized to JSON by handleWanWifiListEvent or handleWanWifiListEventSync and written through
 * insertOrUpdate. getWifiListByMacAddress parses that JSON back into a list. getLastConnectedSsid
 * joins the two stores: it returns a saved SSID only while that name still appears in the stored
 * list for the same MAC, and otherwise deletes it. The Async variants launch on a fresh IO scope,
 * and those with callbacks deliver results on the main thread.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo
import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.AIGlassesWanWifiListInfoDao
import com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPKeyHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI眼镜广域网WiFi列表信息仓库类
 * 提供AI眼镜广域网WiFi列表信息的保存、查询等操作
 */
class AIGlassesWanWifiListInfoRepository private constructor(
    private val dao: AIGlassesWanWifiListInfoDao
) {

    companion object {
        private const val TAG = "AIGlassesWanWifiListInfoRepository"

        /**
         * Volatile makes an instance written by one thread inside the lock visible to threads that
         * read it without locking in getInstance.
         */
        @Volatile
        private var INSTANCE: AIGlassesWanWifiListInfoRepository? = null

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: AIGlassesWanWifiListInfoRepository get() = getInstance()

        /**
         * Double-checked locking: the fast path skips the lock once INSTANCE is set, and the lock
         * keeps two first callers from building two repositories.
         */
        @JvmStatic
        fun getInstance(): AIGlassesWanWifiListInfoRepository {
            return INSTANCE ?: synchronized(this) {
                // Re-checks inside the lock because another thread may have created the instance
                // while this one waited. The `return` exits getInstance directly.
                INSTANCE?.let { return it }
                // The database is obtained only when the first instance is created. Later calls
                // reuse the DAO captured here.
                val database = DBHelper.getDatabase()
                val newInstance = AIGlassesWanWifiListInfoRepository(database.aiGlassesWanWifiListInfoDao())
                INSTANCE = newInstance
                newInstance
            }
        }
    }

    /**
     * 插入或更新WiFi列表信息
     */
    suspend fun insertOrUpdate(info: AIGlassesWanWifiListInfo) {
        // Failures are logged and swallowed, so callers cannot tell whether the row was saved.
        withContext(Dispatchers.IO) {
            try {
                dao.insertOrUpdate(info)
                AppLog.d(TAG, "AI眼镜广域网WiFi列表信息保存成功: $info")
            } catch (e: Exception) {
                AppLog.e(TAG, "保存AI眼镜广域网WiFi列表信息失败: ${e.message}")
            }
        }
    }

    /**
     * 插入WiFi列表信息
     */
    suspend fun insert(aiGlassesWanWifiListInfo: AIGlassesWanWifiListInfo) {
        // Unlike insertOrUpdate, this method does not switch dispatchers. The DAO call runs in
        // whatever context the caller uses.
        try {
            dao.insert(aiGlassesWanWifiListInfo)
            AppLog.d(TAG, "AI眼镜广域网WiFi列表信息插入成功: $aiGlassesWanWifiListInfo")
        } catch (e: Exception) {
            AppLog.e(TAG, "插入AI眼镜广域网WiFi列表信息失败: ${e.message}")
        }
    }

    /**
     * 更新WiFi列表信息
     */
    suspend fun update(info: AIGlassesWanWifiListInfo) {
        withContext(Dispatchers.IO) {
            try {
                dao.update(info)
                AppLog.d(TAG, "AI眼镜广域网WiFi列表信息更新成功: $info")
            } catch (e: Exception) {
                AppLog.e(TAG, "更新AI眼镜广域网WiFi列表信息失败: ${e.message}")
            }
        }
    }

    /**
     * 根据MAC地址获取WiFi列表信息
     */
    suspend fun getByMacAddress(macAddress: String): AIGlassesWanWifiListInfo? {
        return withContext(Dispatchers.IO) {
            dao.getByMacAddress(macAddress)
        }
    }

    /**
     * 根据MAC地址删除WiFi列表信息
     */
    suspend fun deleteByMacAddress(macAddress: String) {
        // Runs in the caller's context, and DAO errors are logged here rather than rethrown.
        try {
            dao.deleteByMacAddress(macAddress)
            AppLog.d(TAG, "删除AI眼镜广域网WiFi列表信息成功，MAC地址: $macAddress")
        } catch (e: Exception) {
            AppLog.e(TAG, "删除AI眼镜广域网WiFi列表信息失败: ${e.message}")
        }
    }

    /**
     * 异步根据MAC地址删除WiFi列表信息
     */
    fun deleteWifiListByMacAddressAsync(macAddress: String) {
        // The launched job is not returned, so callers cannot wait for the delete or cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // deleteByMacAddress catches its own exceptions, so the outer catch here only sees
                // errors that escape that call.
                deleteByMacAddress(macAddress)
                AppLog.d(TAG, "删除WiFi列表信息成功，MAC地址: $macAddress")
            } catch (e: Exception) {
                AppLog.e(TAG, "删除WiFi列表信息失败: ${e.message}")
            }
        }
    }

    /**
     * 删除所有AI眼镜广域网WiFi列表信息
     */
    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            try {
                dao.deleteAll()
                AppLog.d(TAG, "删除所有AI眼镜广域网WiFi列表信息成功")
            } catch (e: Exception) {
                AppLog.e(TAG, "删除所有AI眼镜广域网WiFi列表信息失败: ${e.message}")
            }
        }
    }

    /**
     * 获取所有AI眼镜广域网WiFi列表信息
     */
    suspend fun getAll(): List<AIGlassesWanWifiListInfo> {
        // Unlike the write methods, the read methods getAll, getByMacAddress, getCount and
        // existsByMacAddress do not catch anything. DAO exceptions reach the caller.
        return withContext(Dispatchers.IO) {
            dao.getAll()
        }
    }

    /**
     * 根据MAC地址查询WiFi列表信息
     */
    suspend fun getWifiListByMacAddress(macAddress: String): List<AIGlassesWanWifiInfo>? {
        return withContext(Dispatchers.IO) {
            try {
                val wifiInfo = dao.getByMacAddress(macAddress)
                // Returns null both when no row exists for the MAC and when the row holds an empty
                // JSON string.
                if (wifiInfo != null && wifiInfo.wifiListJson.isNotEmpty()) {
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds AIGlassesWanWifiInfo objects rather than untyped maps.
                    val type = object : TypeToken<List<AIGlassesWanWifiInfo>>() {}.type
                    gson.fromJson(wifiInfo.wifiListJson, type)
                } else null
            } catch (e: Exception) {
                AppLog.e(TAG, "解析WiFi列表JSON失败: ${e.message}")
                // A JSON parse failure returns null, the same result as having no stored list.
                null
            }
        }
    }

    /**
     * 异步根据MAC地址查询WiFi列表信息
     */
    fun getWifiListByMacAddressAsync(macAddress: String, callback: (List<AIGlassesWanWifiInfo>?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val wifiList = getWifiListByMacAddress(macAddress)
                // The result is handed back on Dispatchers.Main, which on Android is the UI
                // thread. The callback may therefore touch views.
                withContext(Dispatchers.Main) {
                    callback(wifiList)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "获取WiFi列表失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

    /**
     * 获取总数量
     */
    suspend fun getCount(): Int {
        return withContext(Dispatchers.IO) {
            dao.getCount()
        }
    }

    /**
     * 检查MAC地址是否存在
     */
    suspend fun existsByMacAddress(macAddress: String): Boolean {
        return withContext(Dispatchers.IO) {
            // The DAO returns a count, so any match of one or more counts as existing.
            dao.existsByMacAddress(macAddress) > 0
        }
    }

    /**
     * 处理广域网WiFi列表事件，在IO协程中保存到数据库
     */
    fun handleWanWifiListEvent(wifiList: List<AIGlassesWanWifiInfo>, macAddress: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val gson = Gson()
                // This JSON is the exact format that getWifiListByMacAddress later parses with its
                // TypeToken.
                val wifiListJson = gson.toJson(wifiList)
                
                // Example: a list of 3 networks for a given MAC gives wifiCount = 3 and updateTime
                // set to the current epoch milliseconds. The row is keyed by that MAC, so it
                // replaces the previous list for the device.
                val wanWifiListInfo = AIGlassesWanWifiListInfo(
                    macAddress = macAddress,
                    wifiListJson = wifiListJson,
                    wifiCount = wifiList.size,
                    updateTime = System.currentTimeMillis()
                )

                // insertOrUpdate logs and swallows DAO errors itself, so this catch mainly covers
                // failures in JSON serialization or in building the entity.
                insertOrUpdate(wanWifiListInfo)
                AppLog.d(TAG, "AI眼镜广域网WiFi列表信息已保存到数据库: $wanWifiListInfo")
            } catch (e: Exception) {
                AppLog.e(TAG, "保存AI眼镜广域网WiFi列表信息失败: ${e.message}")
            }
        }
    }

    /**
     * 保存广域网WiFi列表信息（suspend版本）
     */
    suspend fun handleWanWifiListEventSync(wifiList: List<AIGlassesWanWifiInfo>, macAddress: String) {
        try {
            AppLog.d(TAG, "开始同步处理广域网WiFi列表事件，MAC地址: $macAddress, WiFi数量: ${wifiList.size}")
            
            val gson = Gson()
            val wifiListJson = gson.toJson(wifiList)
            
            val wanWifiListInfo = AIGlassesWanWifiListInfo(
                macAddress = macAddress,
                wifiListJson = wifiListJson,
                wifiCount = wifiList.size,
                updateTime = System.currentTimeMillis()
            )

            // Only the DAO write moves to IO. Serialization above runs on the caller's dispatcher.
            withContext(Dispatchers.IO) {
                dao.insertOrUpdate(wanWifiListInfo)
            }
            AppLog.d(TAG, "AI眼镜广域网WiFi列表信息已同步保存到数据库: $wanWifiListInfo")
        } catch (e: Exception) {
            AppLog.e(TAG, "同步保存AI眼镜广域网WiFi列表信息失败: ${e.message}", e)
            // The DAO is called directly here, so database errors reach the caller as well as
            // failures from the earlier steps.
            throw e // 重新抛出异常让调用者知道
        }
    }


    /**
     * 异步保存WiFi列表信息
     */
    fun saveWifiListAsync(macAddress: String, wifiList: List<AIGlassesWanWifiInfo>) {
        // Delegates with the arguments in the opposite order; handleWanWifiListEvent takes the
        // list first and the MAC second.
        handleWanWifiListEvent(wifiList, macAddress)
    }

    /**
     * 更新最近连接成功的SSID
     * @param macAddress 设备MAC地址
     * @param ssid 连接成功的SSID，传null时清空记录
     */
    suspend fun updateLastConnectedSsid(macAddress: String, ssid: String?) {
        try {
            // The key is built from the same literal and MAC in all three SSID methods, so they
            // read and write the same preference entry.
            val key = SPKeyHelper.getDeviceKey("last_connected_ssid", macAddress)
            
            // Null, empty or whitespace-only SSIDs clear the stored value instead of saving it.
            if (ssid != null && ssid.isNotBlank()) {
                // 保存SSID
                SPManager.putString(key, ssid)
                AppLog.d(TAG, "更新最近连接SSID成功，MAC地址: $macAddress, SSID: $ssid")
            } else {
                // 清空SSID记录
                SPManager.remove(key)
                AppLog.d(TAG, "清除最近连接SSID，MAC地址: $macAddress")
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "更新最近连接SSID失败: ${e.message}")
        }
    }

    /**
     * 异步更新最近连接成功的SSID
     * @param macAddress 设备MAC地址
     * @param ssid 连接成功的SSID，传null时清空记录
     */
    fun updateLastConnectedSsidAsync(macAddress: String, ssid: String?) {
        // The body matches updateLastConnectedSsid, but this method is not suspend, so the
        // preference write happens on the calling thread.
        try {
            val key = SPKeyHelper.getDeviceKey("last_connected_ssid", macAddress)
            
            if (ssid != null && ssid.isNotBlank()) {
                // 保存SSID
                SPManager.putString(key, ssid)
                AppLog.d(TAG, "更新最近连接SSID成功，MAC地址: $macAddress, SSID: $ssid")
            } else {
                // 清空SSID记录
                SPManager.remove(key)
                AppLog.d(TAG, "清除最近连接SSID，MAC地址: $macAddress")
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "异步更新最近连接SSID失败: ${e.message}")
        }
    }

    /**
     * 获取最近连接成功的SSID，并校验SSID是否在WiFi列表中
     * @param macAddress 设备MAC地址
     * @return 最近连接的SSID，如果未找到、为空或不在WiFi列表中则返回null
     */
    suspend fun getLastConnectedSsid(macAddress: String): String? {
        return try {
            val key = SPKeyHelper.getDeviceKey("last_connected_ssid", macAddress)
            // An empty-string default means a missing key and a cleared key both lead to the null
            // result below.
            val ssid = SPManager.getString(key, "")
            
            // 如果SSID为空，直接返回null
            if (ssid.isBlank()) {
                // This is a non-local return from the function, so no list lookup or cleanup
                // happens when nothing is saved.
                return null
            }
            
            // 获取WiFi列表并校验SSID是否存在
            val wifiList = getWifiListByMacAddress(macAddress)
            
            // 检查SSID是否在WiFi列表中（按name字段匹配）
            val exists = wifiList != null && wifiList.any { it.name == ssid }
            
            if (exists) {
                ssid
            } else {
                // SSID不在WiFi列表中，清空缓存
                SPManager.remove(key)
                AppLog.d(TAG, "最近连接SSID '$ssid' 不在WiFi列表中，已清空，MAC地址: $macAddress")
                null
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "获取最近连接SSID失败: ${e.message}")
            null
        }
    }

    /**
     * 异步获取最近连接成功的SSID，并校验SSID是否在WiFi列表中
     * @param macAddress 设备MAC地址
     * @param callback 回调函数，参数为最近连接的SSID
     */
    fun getLastConnectedSsidAsync(macAddress: String, callback: (String?) -> Unit) {
        // getLastConnectedSsid already catches its own errors and returns null. This catch is a
        // second guard so the callback still runs on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val ssid = getLastConnectedSsid(macAddress)
                withContext(Dispatchers.Main) {
                    callback(ssid)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "异步获取最近连接SSID失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

}

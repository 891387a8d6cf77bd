/*
 * Wraps the DAO for AI glasses LAN records (an SSID and password stored against a device MAC)
 * behind a lazily built, process-wide singleton. Callers must obtain it through getInstance, which
 * needs DBHelper's database to be reachable. Most methods move their DAO call onto Dispatchers.IO.
 * Writes and deletes log and swallow exceptions, while reads let them propagate. Event handlers
 * build a record from an event, a MAC and the current time, either fire-and-forget on a new IO
 * scope or, in the Sync variant, inline with failures rethrown.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.AIGlassesLanInfoDao
import com.fenrozo.smartwatch.app.db.entity.AIGlassesLanInfo
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AI眼镜局域网信息仓库
 * 提供AI眼镜局域网信息的数据访问接口
 */
class AIGlassesLanInfoRepository private constructor(
    private val aiGlassesLanInfoDao: AIGlassesLanInfoDao
) {
    
    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a fully published
         * repository.
         */
        @Volatile
        private var INSTANCE: AIGlassesLanInfoRepository? = null
        
        @JvmStatic
        fun getInstance(): AIGlassesLanInfoRepository {
            // Double-checked locking: once INSTANCE is set, the fast path skips the lock.
            return INSTANCE ?: synchronized(this) {
                // The recheck inside the lock stops two threads that both saw null from building
                // two repositories.
                INSTANCE?.let { return it }
                val database = DBHelper.getDatabase()
                val instance = AIGlassesLanInfoRepository(database.aiGlassesLanInfoDao())
                INSTANCE = instance
                instance
            }
        }
    }
    
    /**
     * 保存AI眼镜局域网信息
     */
    suspend fun insertOrUpdate(aiGlassesLanInfo: AIGlassesLanInfo) {
        // Failures are only logged, so the caller cannot tell a failed save from a successful one.
        withContext(Dispatchers.IO) {
            try {
                aiGlassesLanInfoDao.insertOrUpdate(aiGlassesLanInfo)
                AppLog.d("AIGlassesLanInfoRepository", "AI眼镜局域网信息保存成功: $aiGlassesLanInfo")
            } catch (e: Exception) {
                AppLog.e("AIGlassesLanInfoRepository", "保存AI眼镜局域网信息失败: ${e.message}")
            }
        }
    }
    
    /**
     * 根据MAC地址查询AI眼镜局域网信息
     */
    suspend fun getByMacAddress(macAddress: String): AIGlassesLanInfo? {
        // Reads have no try/catch, so DAO exceptions reach the caller.
        return withContext(Dispatchers.IO) {
            aiGlassesLanInfoDao.getByMacAddress(macAddress)
        }
    }
    
    /**
     * 查询所有AI眼镜局域网信息
     */
    suspend fun getAll(): List<AIGlassesLanInfo> {
        return withContext(Dispatchers.IO) {
            aiGlassesLanInfoDao.getAll()
        }
    }
    
    /**
     * 删除AI眼镜局域网信息
     */
    suspend fun deleteByMacAddress(macAddress: String) {
        withContext(Dispatchers.IO) {
            try {
                aiGlassesLanInfoDao.deleteByMacAddress(macAddress)
                AppLog.d("AIGlassesLanInfoRepository", "删除AI眼镜局域网信息成功，MAC地址: $macAddress")
            } catch (e: Exception) {
                AppLog.e("AIGlassesLanInfoRepository", "删除AI眼镜局域网信息失败: ${e.message}")
            }
        }
    }
    
    /**
     * 删除所有AI眼镜局域网信息
     */
    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            try {
                aiGlassesLanInfoDao.deleteAll()
                AppLog.d("AIGlassesLanInfoRepository", "删除所有AI眼镜局域网信息成功")
            } catch (e: Exception) {
                AppLog.e("AIGlassesLanInfoRepository", "删除所有AI眼镜局域网信息失败: ${e.message}")
            }
        }
    }
    
    /**
     * 检查指定MAC地址的记录是否存在
     */
    suspend fun existsByMacAddress(macAddress: String): Boolean {
        return withContext(Dispatchers.IO) {
            // The DAO result is treated as a count, so any value of 1 or more means a row with
            // this MAC exists.
            aiGlassesLanInfoDao.existsByMacAddress(macAddress) > 0
        }
    }
    
    /**
     * 处理AI眼镜局域网信息事件
     * 将接收到的SSID和Password保存到数据库中
     * 
     * @param event AI眼镜局域网信息事件
     * @param macAddress 设备MAC地址
     */
    fun handleAIGlassesLanInfoEvent(event: AIGlassesLanInfoEvent, macAddress: String) {
        // A new CoroutineScope is made for each call, so this returns before the write finishes,
        // and two quick calls may complete in either order.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // createTime is stamped when the event is handled, not taken from the event.
                val aiGlassesLanInfo = AIGlassesLanInfo(
                    macAddress = macAddress,
                    ssid = event.ssid,
                    password = event.password,
                    createTime = System.currentTimeMillis()
                )
                
                aiGlassesLanInfoDao.insertOrUpdate(aiGlassesLanInfo)
                AppLog.d("AIGlassesLanInfoRepository", "AI眼镜局域网信息已保存到数据库: $aiGlassesLanInfo")
            } catch (e: Exception) {
                AppLog.e("AIGlassesLanInfoRepository", "保存AI眼镜局域网信息失败: ${e.message}")
            }
        }
    }
    
    /**
     * Java兼容方法：处理AI眼镜局域网信息事件
     * 提供给Java调用的方法
     */
    fun handleAIGlassesLanInfoEventJava(event: AIGlassesLanInfoEvent, macAddress: String) {
        // Delegates unchanged, giving Java callers a non-suspend entry point.
        handleAIGlassesLanInfoEvent(event, macAddress)
    }
    
    /**
     * 同步处理AI眼镜局域网信息事件
     */
    suspend fun handleAIGlassesLanInfoEventSync(event: AIGlassesLanInfoEvent, macAddress: String) {
        // Unlike the other methods, this does not switch to Dispatchers.IO, so the DAO call runs
        // on the caller's dispatcher.
        try {
            AppLog.d("AIGlassesLanInfoRepository", "开始同步处理AI眼镜局域网信息事件，MAC地址: $macAddress, SSID: ${event.ssid}")
            
            val aiGlassesLanInfo = AIGlassesLanInfo(
                macAddress = macAddress,
                ssid = event.ssid,
                password = event.password,
                createTime = System.currentTimeMillis()
            )
            
            aiGlassesLanInfoDao.insertOrUpdate(aiGlassesLanInfo)
            AppLog.d("AIGlassesLanInfoRepository", "AI眼镜局域网信息已同步保存到数据库: $aiGlassesLanInfo")
        } catch (e: Exception) {
            AppLog.e("AIGlassesLanInfoRepository", "同步保存AI眼镜局域网信息失败: ${e.message}", e)
            // Rethrows after logging so the caller can react to the failure, unlike
            // insertOrUpdate, which swallows it.
            throw e
        }
    }
    
    /**
     * Java兼容方法：保存AI眼镜局域网信息
     */
    fun insertOrUpdateJava(aiGlassesLanInfo: AIGlassesLanInfo) {
        // insertOrUpdate switches to IO again and swallows errors, so Java callers get neither a
        // result nor a failure signal.
        CoroutineScope(Dispatchers.IO).launch {
            insertOrUpdate(aiGlassesLanInfo)
        }
    }
}

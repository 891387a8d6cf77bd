/*
 * Clears locally stored app data on a background coroutine and reports the outcome through a
 * callback on the main thread. clearAllData runs every step in a fixed order: in-memory global
 * state, the SPManager store (its clearable entries, then keys starting with "device_"), three
 * repositories through their suspend deleteAll, and a final step. clearSpecificData runs just one
 * step chosen by DataType. Each private helper logs, then rethrows any exception, so the first
 * failure stops the remaining steps and the caller's callback receives false.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.lifecycle.LifecycleCoroutineScope
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 数据清除管理器
 * 用于清除应用中所有需要清除的数据
 */
object DataClearManager {
    /**
     * 清除所有数据
     * @param lifecycleScope 生命周期协程作用域，用于处理Repository的异步操作
     * @param callback 清除完成的回调，回调参数表示是否清除成功
     */
    fun clearAllData(
        lifecycleScope: LifecycleCoroutineScope,
        callback: (success: Boolean) -> Unit = {}
    ) {
        AppLog.i("DataClearManager", "开始清除所有数据")
        
        // The work runs on the IO dispatcher inside the caller's lifecycle scope, so if that
        // lifecycle is destroyed first the job is cancelled and the callback may never run.
        lifecycleScope.launch(Dispatchers.IO) {
            // Steps run one after another with no rollback; if step 3 throws, steps 1 and 2 stay
            // cleared and steps 4 to 6 are skipped.
            try {
                // 1. 清除 GlobalStateManager 中的数据
                clearGlobalStateData()
                
                // 2. 清除 SPManager 中的可清除数据（排除关键数据）
                clearSpManagerData()
                
                // 3. 清除 DeviceStatusRepository 中的数据
                deleteDeviceStatusData()

                // 4. 清除 AiGlassesDeviceConfigRepository 中的数据
                deleteAiGlassesDeviceConfigData()

                // 5. 清除 AIGlassesWanWifiListInfoRepository 中的数据
                deleteWanWifiListData()

                // 6. 清除其他已知需要清除的数据
                clearOtherData()
                
                AppLog.i("DataClearManager", "所有数据清除完成")
                // The callback is switched to the main thread so it can update UI directly.
                withContext(Dispatchers.Main) {
                    callback(true)
                }
            } catch (e: Exception) {
                // Reached when any helper rethrows; the data may be partly cleared at this point.
                AppLog.e("DataClearManager", "清除数据失败: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    callback(false)
                }
            }
        }
    }

    /**
     * 清除特定类型的数据
     * @param dataType 数据类型
     * @param lifecycleScope 生命周期协程作用域
     * @param callback 清除完成的回调
     */
    fun clearSpecificData(
        dataType: DataType,
        lifecycleScope: LifecycleCoroutineScope,
        callback: (success: Boolean) -> Unit = {}
    ) {
        AppLog.i("DataClearManager", "开始清除特定数据: $dataType")
        
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Only four types are offered, so the two glasses repositories are cleared only
                // through clearAllData.
                when (dataType) {
                    DataType.GLOBAL_STATE -> {
                        // 清除 GlobalStateManager 中的数据
                        clearGlobalStateData()
                    }

                    DataType.SP_DATA -> {
                        // 清除 SPManager 中的可清除数据
                        clearSpManagerData()
                    }

                    DataType.DEVICE_STATUS -> {
                        // 清除 DeviceStatusRepository 中的数据
                        deleteDeviceStatusData()
                    }
                    
                    DataType.OTHER -> {
                        // 清除其他已知需要清除的数据
                        clearOtherData()
                    }
                }
                
                AppLog.i("DataClearManager", "特定数据清除完成: $dataType")
                withContext(Dispatchers.Main) {
                    callback(true)
                }
            } catch (e: Exception) {
                AppLog.e("DataClearManager", "清除特定数据失败: $dataType, ${e.message}", e)
                withContext(Dispatchers.Main) {
                    callback(false)
                }
            }
        }
    }

    /**
     * 清除 GlobalStateManager 中的数据
     */
    private fun clearGlobalStateData() {
        // Every helper follows this pattern: log, do the work, and on error log and rethrow so the
        // public method's catch chooses the callback value.
        try {
            AppLog.i("DataClearManager", "开始清除GlobalStateManager数据")
            // 清除所有状态
            GlobalStateManager.instance.clearAllStates()
            // 清除所有文件计数
            GlobalStateManager.instance.clearAllFileCounts()
            AppLog.i("DataClearManager", "GlobalStateManager数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除GlobalStateManager数据失败: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * 清除 SPManager 中的可清除数据
     */
    private fun clearSpManagerData() {
        try {
            // clearClearableData runs before the prefix scan, so the scan only sees keys that
            // survived the first pass and the logged count covers those alone.
            AppLog.i("DataClearManager", "开始清除SPManager数据")
            // 清除SPManager中的可清除数据
            SPManager.clearClearableData()
            // 清除设备专用SP key（使用device_作为前缀区分）
            clearDeviceSpecificSpKeys()
            AppLog.i("DataClearManager", "SPManager数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除SPManager数据失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 清除设备专用的SP key
     */
    private fun clearDeviceSpecificSpKeys() {
        try {
            AppLog.i("DataClearManager", "开始清除设备专用的SP key")

            // Example: with keys "device_mac", "user_token" and "device_name", the filter keeps
            // the two "device_" keys, both are removed and the log reports 2.
            val allKeys = SPManager.getAllKeys()
            val deviceSpecificKeys =
                allKeys.filter { it.startsWith("device_") }

            // Keys are removed one at a time; if a removal throws, keys removed before it stay
            // removed and the exception reaches the caller.
            deviceSpecificKeys.forEach { key ->
                SPManager.remove(key)
            }
            AppLog.i("DataClearManager", "已清除 ${deviceSpecificKeys.size} 个设备专用的SP key")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除设备专用的SP key失败: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * 清除 DeviceStatusRepository 中的数据
     */
    private suspend fun deleteDeviceStatusData() {
        // Called from the IO coroutine, so this suspending delete does not block the main thread.
        try {
            AppLog.i("DataClearManager", "开始清除DeviceStatusRepository数据")
            // 清除设备状态数据
            DeviceStatusRepository.instance.deleteAll()
            AppLog.i("DataClearManager", "DeviceStatusRepository数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除DeviceStatusRepository数据失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 清除 AiGlassesDeviceConfigRepository 中的数据
     */
    private suspend fun deleteAiGlassesDeviceConfigData() {
        try {
            AppLog.i("DataClearManager", "开始清除 AiGlassesDeviceConfigRepository 数据")
            // Removes every stored glasses configuration; runs only after device status deletion
            // has succeeded.
            AiGlassesDeviceConfigRepository.instance.deleteAll()
            AppLog.i("DataClearManager", "AiGlassesDeviceConfigRepository 数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除 AiGlassesDeviceConfigRepository 数据失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 清除广域网WiFi列表数据库数据
     */
    private suspend fun deleteWanWifiListData() {
        try {
            AppLog.i("DataClearManager", "开始清除广域网WiFi列表数据库数据")
            // Removes every stored WAN WiFi list entry; it is the last repository cleared in
            // clearAllData.
            AIGlassesWanWifiListInfoRepository.instance.deleteAll()
            AppLog.i("DataClearManager", "广域网WiFi列表数据库数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除广域网WiFi列表数据库数据失败: ${e.message}", e)
            throw e
        }
    }

    /**
     * 清除其他已知需要清除的数据
     */
    private fun clearOtherData() {
        try {
            AppLog.i("DataClearManager", "开始清除其他数据")
            AppLog.i("DataClearManager", "其他数据清除完成")
        } catch (e: Exception) {
            AppLog.e("DataClearManager", "清除其他数据失败: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * 数据类型枚举
     */
    enum class DataType {
        /**
         * Each constant selects exactly one branch in clearSpecificData.
         */
        GLOBAL_STATE,    // GlobalStateManager 中的数据
        SP_DATA,         // SPManager 中的可清除数据
        DEVICE_STATUS,   // DeviceStatusRepository 中的数据
        OTHER            // 其他需要清除的数据
    }
}

/*
 * Provides one shared access point for reading and writing per-device status rows, keyed by MAC
 * address, on top of the database DAO. Two call styles exist: callback methods start a background
 * coroutine and return at once, while suspend methods run their DAO call on the IO dispatcher and
 * return when it finishes. Several callback methods delegate to the suspend ones. Failures are
 * mostly caught and logged rather than thrown, though the field-specific update methods let DAO
 * exceptions reach the caller.
 */
package com.fenrozo.smartwatch.app.db.repository

import com.fenrozo.smartwatch.app.db.DBHelper
import com.fenrozo.smartwatch.app.db.dao.DeviceStatusDao
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so every caller shares the single DAO-backed instance created by
 * getInstance.
 */
class DeviceStatusRepository private constructor(private val dao: DeviceStatusDao) {
    companion object {
        /**
         * Volatile makes a fully built instance visible to threads that read it outside the
         * synchronized block in getInstance.
         */
        @Volatile
        private var INSTANCE: DeviceStatusRepository? = null

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: DeviceStatusRepository get() = getInstance()

        @JvmStatic
        fun getInstance(): DeviceStatusRepository {
            // Double-checked locking keeps the common path lock-free once the instance exists.
            // Inside the lock the field is read again, so two threads racing on the first call
            // still create only one repository.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DeviceStatusRepository(DBHelper.getDatabase().deviceStatusDao()).also { INSTANCE = it }
            }
        }
    }

    /**
     * 获取所有设备状态
     */
    fun getAllStatus(callback: (List<DeviceStatus>) -> Unit) {
        // Each call launches on a fresh IO scope that nothing cancels, so the callback can still
        // run after the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val statusList = getAll()
                // The result is delivered on the main dispatcher, so the callback may touch UI
                // state.
                withContext(Dispatchers.Main) {
                    callback(statusList)
                }
            } catch (e: Exception) {
                // Any failure in getAll ends up here, and the caller gets an empty list instead of
                // an error. An empty list therefore cannot tell "no rows" apart from "query
                // failed".
                AppLog.e("DeviceStatusRepository", "获取设备状态列表失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(emptyList())
                }
            }
        }
    }

    /**
     * 根据MAC地址获取设备状态
     */
    fun getStatusByMac(macAddress: String, callback: (DeviceStatus?) -> Unit) {
        // Same pattern as getAllStatus. A null in the callback means either no row for this MAC or
        // a failed query.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val status = getByMac(macAddress)
                withContext(Dispatchers.Main) {
                    callback(status)
                }
            } catch (e: Exception) {
                AppLog.e("DeviceStatusRepository", "获取设备状态失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

    /**
     * 保存设备状态
     */
    fun saveStatus(macAddress: String, wifiEnabled: Boolean, sleepEnabled: Boolean, voiceWakeEnabled: Boolean, aiVoiceTone: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The five values are passed by position to DeviceStatus, so this argument order
                // must match its constructor. The call is fire-and-forget, and errors are only
                // logged.
                val status = DeviceStatus(
                    macAddress,
                    wifiEnabled,
                    sleepEnabled,
                    voiceWakeEnabled,
                    aiVoiceTone
                )
                dao.insertOrUpdate(status)
                AppLog.d("DeviceStatusRepository", "设备状态保存成功: $status")
            } catch (e: Exception) {
                AppLog.e("DeviceStatusRepository", "保存设备状态失败: ${e.message}")
            }
        }
    }

    /**
     * 异步保存设备状态
     */
    fun saveStatusAsync(status: DeviceStatus) {
        // Unlike saveStatus, the caller builds the entity, so any field DeviceStatus carries can
        // be written.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                dao.insertOrUpdate(status)
                AppLog.d("DeviceStatusRepository", "设备状态异步保存成功: $status")
            } catch (e: Exception) {
                AppLog.e("DeviceStatusRepository", "设备状态异步保存失败: ${e.message}")
            }
        }
    }

    /**
     * 删除设备状态
     */
    fun deleteStatusByMac(macAddress: String) {
        // Runs deleteByMac in the background. deleteByMac catches and logs its own exceptions.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteByMac(macAddress)
                AppLog.d("DeviceStatusRepository", "删除设备状态成功，MAC: $macAddress")
            } catch (e: Exception) {
                AppLog.e("DeviceStatusRepository", "删除设备状态失败: ${e.message}")
            }
        }
    }

    /**
     * 删除所有设备状态
     */
    fun deleteAllStatus() {
        // Background wrapper around deleteAll, which handles its own errors.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteAll()
                AppLog.d("DeviceStatusRepository", "删除所有设备状态成功")
            } catch (e: Exception) {
                AppLog.e("DeviceStatusRepository", "删除所有设备状态失败: ${e.message}")
            }
        }
    }

    /**
     * Not wrapped in try/catch, so DAO exceptions propagate to suspend callers. getStatusByMac
     * relies on this to report null.
     */
    suspend fun getByMac(macAddress: String): DeviceStatus? = withContext(Dispatchers.IO) {
        dao.getByMac(macAddress)
    }

    /**
     * Exceptions propagate as well. The IO switch means it is safe to call from the main thread.
     */
    suspend fun getAll(): List<DeviceStatus> = withContext(Dispatchers.IO) {
        dao.getAll()
    }

    /**
     * Swallows and logs exceptions, so the caller cannot learn whether the write happened.
     */
    suspend fun insertOrUpdate(status: DeviceStatus) = withContext(Dispatchers.IO) {
        try {
            dao.insertOrUpdate(status)
            AppLog.d("DeviceStatusRepository", "设备状态保存成功: $status")
        } catch (e: Exception) {
            AppLog.e("DeviceStatusRepository", "保存设备状态失败: ${e.message}")
        }
    }

    /**
     * Errors are logged and swallowed, like insertOrUpdate.
     */
    suspend fun update(status: DeviceStatus) = withContext(Dispatchers.IO) {
        try {
            dao.update(status)
            AppLog.d("DeviceStatusRepository", "设备状态更新成功: $status")
        } catch (e: Exception) {
            AppLog.e("DeviceStatusRepository", "更新设备状态失败: ${e.message}")
        }
    }

    /**
     * Updates the enabled flag, voice and tone in a single DAO call. Exceptions are not caught
     * here.
     */
    suspend fun updateAiVoiceAndTone(macAddress: String, enabled: Boolean, aiVoice: String, tone: String) {
        withContext(Dispatchers.IO) {
            // n is whatever the DAO returns and is only logged. Nothing changes if no row matches
            // the MAC.
            val n = dao.updateAiVoiceAndTone(macAddress, enabled, aiVoice, tone)
            AppLog.i("DeviceStatusRepository", "updateAiVoiceAndTone: $n")
        }
    }

    suspend fun updateAiVoiceVolume(macAddress: String, volume: Int) {
        withContext(Dispatchers.IO) {
            val n = dao.updateAiVoiceVolume(macAddress, volume)
            AppLog.i("DeviceStatusRepository", "updateAiVoiceVolume: $n")
        }
    }

    /**
     * 更新 AI 声音朗读语言设置。
     */
    suspend fun updateAiVoiceLanguage(macAddress: String, aiVoiceLanguage: String) {
        withContext(Dispatchers.IO) {
            val n = dao.updateAiVoiceLanguage(macAddress, aiVoiceLanguage)
            AppLog.i("DeviceStatusRepository", "updateAiVoiceLanguage: $n")
        }
    }

    suspend fun updateOtherVolume(macAddress: String, volume: Int) {
        withContext(Dispatchers.IO) {
            val n = dao.updateOtherVolume(macAddress, volume)
            AppLog.i("DeviceStatusRepository", "updateOtherVolume: $n")
        }
    }

    /**
     * Writes only the sleep flag and logs nothing, unlike its sibling update methods.
     */
    suspend fun updateSleepEnabled(macAddress: String, sleepEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            dao.updateSleepEnabled(macAddress, sleepEnabled)
        }
    }

    /**
     * Only updates an existing row. upsertVoiceWake is the variant that also creates one.
     */
    suspend fun updateVoiceWake(macAddress: String, enabled: Boolean) = withContext(Dispatchers.IO) {
        val updated = dao.updateVoiceWake(macAddress, enabled)
        AppLog.i("DeviceStatusRepository", "updateVoiceWake: $updated")
    }

    /**
     * Updates the voice wake enabled state for the given device, inserting a new row if no row was updated.
     */
    suspend fun upsertVoiceWake(macAddress: String, enabled: Boolean) = withContext(Dispatchers.IO) {
        // updated is the DAO's result, compared to 0 below to decide whether a row for this MAC
        // already existed.
        val updated = dao.updateVoiceWake(macAddress, enabled)
        if (updated != 0) {
            AppLog.i("DeviceStatusRepository", "upsertVoiceWake: updated $updated row(s) for $macAddress, enabled=$enabled")
        } else {
            // Example: for a MAC with no stored row, updateVoiceWake returns 0, so a new
            // DeviceStatus is inserted with its second and third values null and the voice-wake
            // flag set to enabled. The update and the insert are two separate DAO calls.
            dao.insertOrUpdate(DeviceStatus(macAddress, null, null, enabled))
            AppLog.i("DeviceStatusRepository", "upsertVoiceWake: inserted new row for $macAddress, enabled=$enabled")
        }
    }

    /**
     * Sets both flags in one DAO call rather than calling updateWifiEnabled and updateSleepEnabled
     * in turn.
     */
    suspend fun updateWifiAndSleepEnabled(macAddress: String, wifiEnabled: Boolean, sleepEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            val n = dao.updateWifiAndSleepEnabled(macAddress, wifiEnabled, sleepEnabled)
            AppLog.i("DeviceStatusRepository", "updateWifiAndSleepEnabled: $n")
        }
    }

    /**
     * Writes only the Wi-Fi flag and logs nothing.
     */
    suspend fun updateWifiEnabled(macAddress: String, wifiEnabled: Boolean) {
        withContext(Dispatchers.IO) {
            dao.updateWifiEnabled(macAddress, wifiEnabled)
        }
    }

    /**
     * 写入本地AI声音tone。
     */
    suspend fun updateAiVoiceTone(macAddress: String, aiVoiceTone: String) {
        // Changes the local tone only and leaves the server voice code untouched.
        // updateAiVoiceToneAndServerCode writes both.
        withContext(Dispatchers.IO) {
            dao.updateAiVoiceTone(macAddress, aiVoiceTone)
        }
    }

    /**
     * 写入AI声音tone及服务端选中音色code。
     * serverVoiceCode为null或去除空白后为空时写入null。
     */
    suspend fun updateAiVoiceToneAndServerCode(macAddress: String, aiVoiceTone: String, serverVoiceCode: String?) {
        withContext(Dispatchers.IO) {
            // Normalisation examples: " abc " becomes "abc", while "   " or null becomes null.
            // This way blank codes are stored as null, the same as no code.
            dao.updateAiVoiceToneAndServerCode(macAddress, aiVoiceTone, serverVoiceCode?.trim()?.takeIf { it.isNotEmpty() })
        }
    }

    /**
     * Clears the stored server code through its own DAO call and logs the DAO's return value.
     */
    suspend fun clearAiVoiceToneServerCode(macAddress: String) = withContext(Dispatchers.IO) {
        val n = dao.clearAiVoiceToneServerCode(macAddress)
        AppLog.i("DeviceStatusRepository", "clearAiVoiceToneServerCode: $n")
    }

    /**
     * Exceptions are caught and logged, so the suspend caller always resumes normally.
     */
    suspend fun deleteByMac(macAddress: String) = withContext(Dispatchers.IO) {
        try {
            dao.deleteByMac(macAddress)
            AppLog.d("DeviceStatusRepository", "删除设备状态成功，MAC: $macAddress")
        } catch (e: Exception) {
            AppLog.e("DeviceStatusRepository", "删除设备状态失败: ${e.message}")
        }
    }

    /**
     * Removes every row. Errors are logged, not thrown, matching deleteByMac.
     */
    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        try {
            dao.deleteAll()
            AppLog.d("DeviceStatusRepository", "删除所有设备状态成功")
        } catch (e: Exception) {
            AppLog.e("DeviceStatusRepository", "删除所有设备状态失败: ${e.message}")
        }
    }
}

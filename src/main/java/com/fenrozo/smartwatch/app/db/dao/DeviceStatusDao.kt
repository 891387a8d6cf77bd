/*
 * Room DAO for per-device status rows keyed by mac_address, holding switches, volumes, and the AI
 * voice tone, language and a cached server code. Besides whole-row REPLACE writes, each setting
 * has its own UPDATE that returns the number of rows changed, so zero means no row exists for that
 * MAC and none was created. The tone updates keep ai_voice_tone_server_code only while the tone,
 * and in the combined update also the language, equals what is stored. For example, after tone A
 * is stored with code X, setting tone B nulls the code, while setting A again keeps X.
 * updateAiVoiceLanguage on its own leaves the code untouched.
 */
package com.fenrozo.smartwatch.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus

@Dao
interface DeviceStatusDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(status: DeviceStatus)

    /**
     * Each element is upserted with REPLACE, and Room runs the whole list in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(statusList: List<DeviceStatus>)

    /**
     * Matches by primary key, so a missing row stays absent rather than being inserted.
     */
    @Update
    suspend fun update(status: DeviceStatus)

    @Query("SELECT * FROM device_status WHERE mac_address = :mac LIMIT 1")
    suspend fun getByMac(mac: String): DeviceStatus?

    @Query("SELECT * FROM device_status")
    suspend fun getAll(): List<DeviceStatus>

    @Query("DELETE FROM device_status WHERE mac_address = :mac")
    suspend fun deleteByMac(mac: String)

    @Query("DELETE FROM device_status")
    suspend fun deleteAll()

    /**
     * Returns the rows changed, and 0 means there is no status row for this MAC, so a row must be
     * inserted before the flag can be kept.
     */
    @Query("UPDATE device_status SET voice_wake_enabled = :enabled WHERE mac_address = :mac")
    suspend fun updateVoiceWake(mac: String, enabled: Boolean): Int

    @Query("UPDATE device_status SET wifi_enabled = :enabled WHERE mac_address = :mac")
    suspend fun updateWifiEnabled(mac: String, enabled: Boolean): Int

    /**
     * Sets both switches in one statement, so the row never shows only one of them changed.
     */
    @Query("UPDATE device_status SET wifi_enabled = :wifiEnabled, sleep_enabled = :sleepEnabled " +
            "WHERE mac_address = :mac")
    suspend fun updateWifiAndSleepEnabled(mac: String, wifiEnabled: Boolean, sleepEnabled: Boolean): Int

    @Query("UPDATE device_status SET sleep_enabled = :enabled WHERE mac_address = :mac")
    suspend fun updateSleepEnabled(mac: String, enabled: Boolean): Int

    /**
     * Stores the volume exactly as given, and no range is checked here.
     */
    @Query("UPDATE device_status SET other_volume = :volume WHERE mac_address = :mac")
    suspend fun updateOtherVolume(mac: String, volume: Int): Int

    @Query("UPDATE device_status SET ai_voice_volume = :volume WHERE mac_address = :mac")
    suspend fun updateAiVoiceVolume(mac: String, volume: Int): Int

    /**
     * 清空设备当前内容音色对应的服务端编码。
     */
    @Query("UPDATE device_status SET ai_voice_tone_server_code = NULL WHERE mac_address = :mac")
    suspend fun clearAiVoiceToneServerCode(mac: String): Int

    /**
     * 更新内容语言，不改音色或 serverCode。
     */
    @Query("UPDATE device_status SET ai_voice_language = :language WHERE mac_address = :mac")
    suspend fun updateAiVoiceLanguage(mac: String, language: String): Int

    /** 仅更新内容音色（语言不变），并校验 tone 与当前已存一致时才保留缓存，否则清空 serverCode。 */
    @Query("UPDATE device_status SET ai_voice_tone_server_code = (CASE WHEN ai_voice_tone = :tone THEN ai_voice_tone_server_code ELSE NULL END), ai_voice_tone = :tone WHERE mac_address = :mac")
    suspend fun updateAiVoiceTone(mac: String, tone: String): Int

    /** 同时更新语音唤醒开关、内容音色、语言；音色或语言变化时清空 serverCode */
    @Query("UPDATE device_status SET ai_voice_tone_server_code = (CASE WHEN ai_voice_tone = :tone AND ai_voice_language = :language THEN ai_voice_tone_server_code ELSE NULL END), voice_wake_enabled = :enabled, ai_voice_tone = :tone, ai_voice_language = :language WHERE mac_address = :mac")
    suspend fun updateAiVoiceAndTone(mac: String, enabled: Boolean, tone: String, language: String): Int

    /** 更新内容音色并记录服务端编码 */
    @Query("UPDATE device_status SET ai_voice_tone = :tone, ai_voice_tone_server_code = :serverCode WHERE mac_address = :mac")
    suspend fun updateAiVoiceToneAndServerCode(mac: String, tone: String, serverCode: String?): Int
}

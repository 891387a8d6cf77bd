package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 设备状态实体
 */
@Entity(tableName = "device_status")
data class DeviceStatus(
    @PrimaryKey
    @ColumnInfo(name = "mac_address")
    var macAddress: String = "",           // MAC 地址，主键

    @ColumnInfo(name = "wifi_enabled")
    var wifiEnabled: Boolean? = null,

    @ColumnInfo(name = "sleep_enabled")
    var sleepEnabled: Boolean? = null,

    @ColumnInfo(name = "voice_wake_enabled")
    var voiceWakeEnabled: Boolean? = null,

    @ColumnInfo(name = "ai_voice_tone")
    var aiVoiceTone: String? = null,

    @ColumnInfo(name = "other_volume")
    var otherVolume: Int? = null,

    @ColumnInfo(name = "ai_voice_volume")
    var aiVoiceVolume: Int? = null,

    @ColumnInfo(name = "ai_voice_language")
    var aiVoiceLanguage: String? = null,

    @ColumnInfo(name = "ai_voice_tone_server_code")
    var aiVoiceToneServerCode: String? = null
)

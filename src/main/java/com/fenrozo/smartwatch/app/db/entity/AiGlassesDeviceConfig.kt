package com.fenrozo.smartwatch.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * AI 眼镜设备配置
 */
@Entity(tableName = "ai_glasses_device_config")
data class AiGlassesDeviceConfig(
    @PrimaryKey
    @ColumnInfo(name = "mac_address")
    var macAddress: String = "",

    @ColumnInfo(name = "video_duration")
    var videoDuration: Int? = null,

    @ColumnInfo(name = "storage_used")
    var storageUsed: Int? = null,

    @ColumnInfo(name = "storage_total")
    var storageTotal: Int? = null,

    @ColumnInfo(name = "storage_usage_rate")
    var storageUsageRate: Int? = null,

    @ColumnInfo(name = "resolution_width")
    var resolutionWidth: Int? = null,

    @ColumnInfo(name = "resolution_height")
    var resolutionHeight: Int? = null,

    @ColumnInfo(name = "quality")
    var quality: Int? = null,

    @ColumnInfo(name = "long_press_3s_ui_visible")
    var longPress3SUIVisible: Boolean? = null,

    @ColumnInfo(name = "use_bluetooth_for_transfer")
    var useBluetoothForTransfer: Boolean? = null,

    @ColumnInfo(name = "voice_link_priority_setting_visible")
    var voiceLinkPrioritySettingVisible: Boolean? = null,

    @ColumnInfo(name = "photo_post_processing_supported")
    var photoPostProcessingSupported: Boolean? = null,

    @ColumnInfo(name = "photo_post_processing_mode")
    var photoPostProcessingMode: Int? = null,

    @ColumnInfo(name = "photo_post_processing_target_pixels")
    var photoPostProcessingTargetPixels: Int? = null,

    @ColumnInfo(name = "wear_detection_supported")
    var wearDetectionSupported: Boolean? = null,

    @ColumnInfo(name = "general_params_supported")
    var generalParamsSupported: Boolean? = null,

    @ColumnInfo(name = "media_capture_supported")
    var mediaCaptureSupported: Boolean? = null,

    @ColumnInfo(name = "default_brightness_pct")
    var defaultBrightnessPct: Int? = null,

    @ColumnInfo(name = "default_saturation_pct")
    var defaultSaturationPct: Int? = null,

    @ColumnInfo(name = "live_codec")
    var liveCodec: Int? = null,

    @ColumnInfo(name = "ota_xfer")
    var otaXfer: Int? = null,

    @ColumnInfo(name = "live_cap")
    var liveCap: Int? = null,

    @ColumnInfo(name = "live_trans")
    var liveTrans: Int? = null,

    @ColumnInfo(name = "live_proto_ver")
    var liveProtoVer: Int? = null,

    @ColumnInfo(name = "default_sharpness_pct")
    var defaultSharpnessPct: Int? = null,

    @ColumnInfo(name = "default_contrast_pct")
    var defaultContrastPct: Int? = null,

    @ColumnInfo(name = "skin_id")
    var skinId: Int? = null,

    @ColumnInfo(name = "capability_mask0")
    var capabilityMask0: Int? = null,

    @ColumnInfo(name = "recording_params_supported")
    var recordingParamsSupported: Boolean? = null,

    @ColumnInfo(name = "recording_durations_json")
    var recordingDurationsJson: String? = null,

    @ColumnInfo(name = "default_recording_duration")
    var defaultRecordingDuration: Int? = null,

    @ColumnInfo(name = "recording_resolutions_json")
    var recordingResolutionsJson: String? = null,

    @ColumnInfo(name = "default_target_width")
    var defaultTargetWidth: Int? = null,

    @ColumnInfo(name = "default_target_height")
    var defaultTargetHeight: Int? = null,

    @ColumnInfo(name = "touch_mapping_supported")
    var touchMappingSupported: Boolean? = null,

    @ColumnInfo(name = "touch_mapping_json")
    var touchMappingJson: String? = null,

    @ColumnInfo(name = "home_features_supported")
    var homeFeaturesSupported: Boolean? = null,

    @ColumnInfo(name = "home_features_json")
    var homeFeaturesJson: String? = null,

    @ColumnInfo(name = "home_features_firmware_version")
    var homeFeaturesFirmwareVersion: String? = null,

    @ColumnInfo(name = "home_features_hf_ver")
    var homeFeaturesHfVer: Int? = null,

    @ColumnInfo(name = "simultaneous_translation_hands_free")
    var simultaneousTranslationHandsFree: Boolean? = null,

    @ColumnInfo(name = "voice_tone_pure_local")
    var voiceTonePureLocal: Boolean? = null,

    @ColumnInfo(name = "glasses_wifi_setting_visible")
    var glassesWifiSettingVisible: Boolean? = null,

    @ColumnInfo(name = "video_resolution_setting_visible")
    var videoResolutionSettingVisible: Boolean? = null,

    @ColumnInfo(name = "video_quality_setting_visible")
    var videoQualitySettingVisible: Boolean? = null,

    @ColumnInfo(name = "voice_wake_setting_visible")
    var voiceWakeSettingVisible: Boolean? = null,

    @ColumnInfo(name = "app_active_supported")
    var appActiveSupported: Boolean? = null,

    @ColumnInfo(name = "voice_action_supported")
    var voiceActionSupported: Boolean? = null,

    @ColumnInfo(name = "video_duration_setting_visible")
    var videoDurationSettingVisible: Boolean? = null,

    @ColumnInfo(name = "updated_at")
    var updatedAt: Long = System.currentTimeMillis()
)

/*
 * Moves per-device AI glasses settings out of the SPManager key-value store into
 * AiGlassesDeviceConfigRepository once, then warms the repository cache. migrateIfNeeded is the
 * entry point: if the migrated flag is set it only preloads; otherwise it gathers device MACs from
 * key names and the stored device_mac, builds one config per MAC with loadConfig, upserts it and
 * deletes that device's keys. The flag is written only after every device has been processed
 * without an exception, so a failure leaves it unset and the whole run repeats on the next call.
 */
package com.fenrozo.smartwatch.app.db.migration

import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPKeyHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import kotlinx.coroutines.runBlocking

object DeviceConfigSpMigrator {
    private const val TAG = "DeviceConfigSpMigrator"
    /**
     * Once this flag is true, later calls skip migration and only preload the cache.
     */
    private const val KEY_MIGRATED = "device_config_sp_migrated_v1"

    /**
     * Keys deleted for a device after its config is stored; the capability mask is listed here
     * even though loadConfig reads it separately.
     */
    private val migratableKeys = listOf(
        "ai_glasses_video_duration",
        "storage_used",
        "storage_total",
        "storage_usage_rate",
        "ai_glasses_resolution_width",
        "ai_glasses_resolution_height",
        "ai_glasses_quality",
        "ai_glasses_device_config_long_press_3s_ui_visible",
        "ai_glasses_device_config_use_bluetooth_for_transfer",
        "ai_glasses_device_config_voice_link_priority_setting_visible",
        "ai_glasses_device_capability_mask0",
        "ai_glasses_photo_post_processing_mode",
        "ai_glasses_photo_post_processing_target_pixels",
        "ai_glasses_photo_post_processing_capability_supported",
        "ai_glasses_wear_detection_supported",
        "ai_glasses_general_params_supported",
        "ai_glasses_default_brightness_pct",
        "ai_glasses_default_saturation_pct"
    )

    /**
     * Returns null for an absent key so the entity field stays unset instead of becoming 0; hasAny
     * serves only as a flag, and any present key makes it non-empty.
     */
    private fun readInt(mac: String, hasAny: MutableList<Boolean>, key: String): Int? {
        val fullKey = SPKeyHelper.getDeviceKey(key, mac)
        if (!SPManager.contains(fullKey)) return null
        hasAny.add(true)
        return SPManager.getInt(fullKey, 0)
    }

    private fun readBoolean(mac: String, hasAny: MutableList<Boolean>, key: String): Boolean? {
        val fullKey = SPKeyHelper.getDeviceKey(key, mac)
        if (!SPManager.contains(fullKey)) return null
        hasAny.add(true)
        return SPManager.getBoolean(fullKey, false)
    }

    /**
     * 从 SP 读取单个设备的所有配置字段，组装为 [AiGlassesDeviceConfig]。
     * 如果 SP 中没有任何该设备的配置数据，返回 null。
     */
    private fun loadConfig(mac: String): AiGlassesDeviceConfig? {
        // Only the entity id is normalized; every key lookup below uses mac as passed in, so a
        // lowercase MAC finds only lowercase-keyed entries.
        val normalizedMac = mac.trim().uppercase()
        val hasAny = mutableListOf<Boolean>()
        val config = AiGlassesDeviceConfig(normalizedMac).also { cfg ->
            cfg.videoDuration = readInt(mac, hasAny, "ai_glasses_video_duration")
            cfg.storageUsed = readInt(mac, hasAny, "storage_used")
            cfg.storageTotal = readInt(mac, hasAny, "storage_total")
            cfg.storageUsageRate = readInt(mac, hasAny, "storage_usage_rate")
            cfg.resolutionWidth = readInt(mac, hasAny, "ai_glasses_resolution_width")
            cfg.resolutionHeight = readInt(mac, hasAny, "ai_glasses_resolution_height")
            cfg.quality = readInt(mac, hasAny, "ai_glasses_quality")
            cfg.longPress3SUIVisible = readBoolean(mac, hasAny, "ai_glasses_device_config_long_press_3s_ui_visible")
            cfg.useBluetoothForTransfer = readBoolean(mac, hasAny, "ai_glasses_device_config_use_bluetooth_for_transfer")
            cfg.voiceLinkPrioritySettingVisible = readBoolean(mac, hasAny, "ai_glasses_device_config_voice_link_priority_setting_visible")
            cfg.photoPostProcessingMode = readInt(mac, hasAny, "ai_glasses_photo_post_processing_mode")
            cfg.photoPostProcessingTargetPixels = readInt(mac, hasAny, "ai_glasses_photo_post_processing_target_pixels")
            cfg.photoPostProcessingSupported = readBoolean(mac, hasAny, "ai_glasses_photo_post_processing_capability_supported")
            cfg.wearDetectionSupported = readBoolean(mac, hasAny, "ai_glasses_wear_detection_supported")
            cfg.generalParamsSupported = readBoolean(mac, hasAny, "ai_glasses_general_params_supported")
            cfg.defaultBrightnessPct = readInt(mac, hasAny, "ai_glasses_default_brightness_pct")
            cfg.defaultSaturationPct = readInt(mac, hasAny, "ai_glasses_default_saturation_pct")

            // The mask is assigned only when its key exists; otherwise the entity keeps its own
            // default for that field.
            val capabilityMaskKey = SPKeyHelper.getDeviceKey("ai_glasses_device_capability_mask0", mac)
            if (SPManager.contains(capabilityMaskKey)) {
                hasAny.add(true)
                cfg.capabilityMask0 = SPManager.getInt(capabilityMaskKey, 0)
            }
        }
        // Null means no key exists for this MAC, which makes migrateDevices skip it without
        // deleting anything.
        return if (hasAny.isNotEmpty()) config else null
    }

    /**
     * 从 SP 中发现所有设备 MAC。
     * 扫描所有 SP key 中以 "device_" 开头的条目（而非仅 migratableKeys）。
     */
    private fun collectDeviceMacs(): Set<String> {
        val macs = mutableSetOf<String>()
        for (key in SPManager.getAllKeys()) {
            // MACs come from key names, so any "device_" key with at least seven segments counts,
            // whether or not it is a migratable field.
            extractMacFromDeviceSpKey(key)?.let { macs += it }
        }
        // Also include the stored device_mac.
        val currentMac = SPManager.getString("device_mac", "")
        // The current device is added even if it has no keys; loadConfig then returns null and it
        // is skipped.
        if (currentMac.isNotBlank()) macs += currentMac.trim().uppercase()
        return macs
    }

    private suspend fun migrateDevices() {
        val macs = collectDeviceMacs()
        if (macs.isEmpty()) {
            AppLog.d(TAG, "无 SP 设备配置数据需要迁移")
            return
        }

        val repository = AiGlassesDeviceConfigRepository.getInstance()

        for (mac in macs) {
            // Devices without data are skipped, not counted as failures.
            val config = loadConfig(mac) ?: continue
            repository.insertOrUpdate(config)
            // Keys are removed only after the upsert returns, so an exception in insertOrUpdate
            // leaves them in place for the next attempt.
            removeDeviceSpKeys(mac)
            AppLog.d(TAG, "已迁移设备配置: $mac")
        }
    }

    /**
     * 预加载缓存。仅在已迁移完成的路径中调用。
     */
    private fun preloadCache() {
        // Blocks the calling thread until preloading ends; a failure is only logged and never
        // reaches the caller.
        runBlocking {
            try {
                AiGlassesDeviceConfigRepository.getInstance().preloadAll()
            } catch (e: Exception) {
                AppLog.w(TAG, "预加载设备配置缓存失败: ${e.message}")
            }
        }
    }

    private fun removeDeviceSpKeys(mac: String) {
        for (key in migratableKeys) {
            SPManager.remove(SPKeyHelper.getDeviceKey(key, mac))
        }
    }

    /**
     * 从 SP key 中提取 MAC：去掉 "device_" 前缀后按 "_" 分段，
     * 至少 7 段时取前 6 段以冒号拼接并转大写，否则返回 null。
     * 例如 device_AA_BB_CC_DD_EE_FF_field。
     */
    internal fun extractMacFromDeviceSpKey(key: String): String? {
        if (!key.startsWith("device_")) return null
        // Example: "device_AA_BB_CC_DD_EE_FF_storage_used" splits into 8 segments and gives
        // "AA:BB:CC:DD:EE:FF", while "device_mac" gives one segment and returns null.
        val segments = key.removePrefix("device_").split("_")
        return if (segments.size < 7) null
        else segments.take(6).joinToString(":").uppercase()
    }

    fun migrateIfNeeded() {
        // Already migrated, so the only remaining work is warming the cache.
        if (SPManager.getBoolean(KEY_MIGRATED, false)) {
            preloadCache()
            return
        }
        runBlocking {
            try {
                migrateDevices()
                // Set only after migrateDevices finishes; if preloadAll then throws, the flag
                // stays true and the error is just logged.
                SPManager.putBoolean(KEY_MIGRATED, true)
                AiGlassesDeviceConfigRepository.getInstance().preloadAll()
                AppLog.i(TAG, "SP → Room 设备配置迁移完成")
            } catch (e: Exception) {
                // Any failure is swallowed here, so the caller cannot tell whether migration
                // succeeded.
                AppLog.e(TAG, "SP → Room 设备配置迁移失败: ${e.message}", e)
            }
        }
    }
}

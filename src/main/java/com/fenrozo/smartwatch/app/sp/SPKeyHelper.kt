/*
 * Builds storage key strings. Global keys get a "global-" prefix, device keys embed the MAC with
 * colons turned into underscores, and extractMacFromKey turns the device form back into a
 * colon-separated MAC.
 */
package com.fenrozo.smartwatch.app.sp

/**
 * Key前缀助手类
 * 用于统一管理带前缀的key构建
 */
object SPKeyHelper {
    /**
     * 构建通用key（带global-前缀）
     */
    fun getGlobalKey(key: String): String = "global-$key"

    /**
     * 构建设备特定key（带device_前缀）
     */
    fun getDeviceKey(key: String, macAddress: String?): String {
        if (macAddress.isNullOrEmpty()) {
            // A null or empty MAC falls back to one shared slot, so key "x" becomes
            // "device_unknown_x".
            return "device_unknown_$key"
        }
        val normalizedMac = normalizeMacAddress(macAddress)
        return "device_${normalizedMac}_$key"
    }

    /**
     * 标准化MAC地址格式：将冒号替换为下划线
     * 例如："AA:BB:CC:DD:EE:FF" -> "AA_BB_CC_DD_EE_FF"
     */
    fun normalizeMacAddress(macAddress: String): String {
        return macAddress.replace(":", "_")
    }

    /**
     * 检查key是否为全局对象key
     */
    fun isGlobalKey(key: String): Boolean = key.startsWith("global-")

    /**
     * 检查key是否为设备特定key
     */
    fun isDeviceKey(key: String): Boolean = key.startsWith("device_")

    /**
     * 从设备key中提取MAC地址
     * 例如："device_AA_BB_CC_DD_EE_FF_xxx" -> "AA:BB:CC:DD:EE:FF"
     */
    fun extractMacFromKey(deviceKey: String): String? {
        if (!isDeviceKey(deviceKey)) return null
        
        // 移除 "device_" 前缀并分割
        val keyWithoutPrefix = deviceKey.removePrefix("device_")
        val parts = keyWithoutPrefix.split("_")
        
        if (parts.size < 2) return null
        
        // MAC地址是最后一段之前的前6段
        val macParts = parts.dropLast(1).take(6)
        // Keeps the first six segments before the last one. For "device_unknown_x" only one
        // segment remains, so null is returned.
        if (macParts.size < 6) return null
        
        // 将下划线转换回冒号
        return macParts.joinToString(":")
    }
}

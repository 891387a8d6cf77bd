/*
 * Holds one WiFi network entry and turns its raw fields into display labels. The describe methods
 * map frequency, security type and signal level to text. The companion builds an entry from the
 * SDK's AIGlassesWanWifiInfo, keeping only the name and marking it as previously connected.
 */
package com.fenrozo.smartwatch.app.model.home

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo

/**
 * WiFi网络信息数据类
 */
data class WiFiNetwork(
    val ssid: String,                    // WiFi名称
    val bssid: String,                   // MAC地址
    val signalStrength: Int,             // 信号强度 (0-4)
    val frequency: Int,                  // 频率 (2412, 5180等)
    val security: SecurityType,          // 加密类型
    val isConnected: Boolean = false,    // 是否已连接
    val isPreviouslyConnected: Boolean = false // 是否曾经连接过
) {
    /**
     * 加密类型枚举
     */
    enum class SecurityType {
        NONE,           // 开放网络
        WEP,            // WEP加密
        WPA,            // WPA加密
        WPA2,           // WPA2加密
        WPA3,           // WPA3加密
        UNKNOWN         // 未知
    }
    
    /**
     * 获取频段描述
     */
    fun getFrequencyBand(): String {
        // Any frequency above 4900 MHz counts as 5GHz: 5180 gives "5GHz", while 2412 and the 0 set
        // by fromWanWifiInfo both give "2.4GHz".
        return if (frequency > 4900) "5GHz" else "2.4GHz"
    }
    
    /**
     * 获取加密描述
     */
    fun getSecurityDescription(): String {
        return when (security) {
            SecurityType.NONE -> "开放"
            SecurityType.WEP -> "WEP"
            SecurityType.WPA -> "WPA"
            SecurityType.WPA2 -> "WPA2"
            SecurityType.WPA3 -> "WPA3"
            SecurityType.UNKNOWN -> "未知"
        }
    }
    
    /**
     * 获取信号强度描述
     */
    fun getSignalStrengthDescription(): String {
        // Only levels 0 to 4 get a label; any other value, such as -1 or 5, falls through to the
        // unknown label.
        return when (signalStrength) {
            0 -> "很弱"
            1 -> "弱"
            2 -> "一般"
            3 -> "强"
            4 -> "很强"
            else -> "未知"
        }
    }

    override fun toString(): String {
        // Quoting ssid and bssid makes the empty bssid from fromWanWifiInfo show up as '' in logs.
        return "WiFiNetwork(ssid='$ssid', bssid='$bssid', signalStrength=$signalStrength, frequency=$frequency, security=$security, isConnected=$isConnected, isPreviouslyConnected=$isPreviouslyConnected)"
    }
    
    companion object {
        /**
         * 从AIGlassesWanWifiInfo转换为WiFiNetwork
         */
        fun fromWanWifiInfo(wifiInfo: AIGlassesWanWifiInfo): WiFiNetwork {
            // The SDK record supplies only the name, so bssid is empty and signal and frequency
            // are 0. Such entries therefore report the weakest signal label and the 2.4GHz band.
            return WiFiNetwork(
                ssid = wifiInfo.name,
                bssid = "",
                signalStrength = 0,
                frequency = 0,
                security = SecurityType.UNKNOWN,
                isConnected = false,
                isPreviouslyConnected = true // 标记为曾经连接过
            )
        }
    }
}

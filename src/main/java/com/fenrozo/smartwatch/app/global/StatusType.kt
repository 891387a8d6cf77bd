package com.fenrozo.smartwatch.app.global

/**
 * AI眼镜状态类型枚举
 * 用于标识不同的设备状态
 */
enum class StatusType {
    /**
     * WiFi连接状态
     */
    WIFI_CONNECTION_STATUS,

    /**
     * WiFi开关状态
     */
    WIFI_ENABLED,

    /**
     * 当前连接的WiFi信息
     */
    CURRENT_WIFI_INFO,

    /**
     * 远程WiFi列表信息
     */
    WAN_WIFI_LIST,

    /**
     * 添加WiFi信息结果
     */
    WIFI_INFO_UPDATED,

    /**
     * 删除WiFi信息结果
     */
    WIFI_INFO_REMOVED,

    /**
     * 设备WiFi信息
     */
    DEVICE_WIFI_INFO,

    /**
     * 扫描到的WiFi热点列表
     */
    SCANNED_WIFI_HOTSPOTS,

    /**
     * 音量控制方式状态
     */
    VOLUME_CONTROL_METHOD,

    /**
     * 充电状态
     */
    BATTERY_STATE,

    /**
     * 电量百分比
     */
    BATTERY_LEVEL
}

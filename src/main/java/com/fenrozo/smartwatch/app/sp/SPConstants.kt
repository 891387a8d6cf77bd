package com.fenrozo.smartwatch.app.sp

/**
 * SharedPreferences 通用存储 Key 常量
 */
object SPConstants {

    // ========== 固定开/关 ==========

    /** 其他类别 - 是否开启视频防抖 */
    const val KEY_VIDEO_ANTI_SHAKE = "video_anti_shake"

    /** 其他类别 - 是否开启拍照降噪 */
    const val KEY_PHOTO_NOISE_REDUCTION = "photo_noise_reduction"

    /** 固定开/关 - 开发者模式 */
    const val KEY_DEBUG_MODE = "KEY_DEBUG_MODE"

    /** 其他类别 - 是否支持拍照后处理能力 */
    const val KEY_AI_GLASSES_PHOTO_POST_PROCESSING_CAPABILITY_SUPPORTED = "ai_glasses_photo_post_processing_capability_supported"

    /** 其他类别 - 系统语言 */
    const val KEY_SYSTEM_LANGUAGE = "system_language"

    /** 切换账号时不清除的 key */
    val nonClearableKeys: Set<String>
        get() = setOf(
            KEY_HOME_BT_GUIDE_SHOWN,
            KEY_HOME_GUIDE_ALL_SHOWN,
            KEY_USER_PROTOCOL,
            KEY_FIRST_LAUNCH
        )

    // ========== 首次启用向导引导 (Guide) ==========

    /** 首次启用向导引导 - 首页底部蓝牙模块提示框是否已弹出过一次 */
    const val KEY_HOME_BT_GUIDE_SHOWN = "home_bt_guide_shown"

    /** 首次启用向导引导 - 首页引导是否全部结束 */
    const val KEY_HOME_GUIDE_ALL_SHOWN = "home_guide_all_shown"

    /** 应用弹窗 - 用户是否勾选用户使用协议 */
    const val KEY_USER_PROTOCOL = "userProtocol"

    /** 首次打开App */
    const val KEY_FIRST_LAUNCH = "first_launch"

    /** 用户信息 - 用户年龄 */
    const val KEY_AGE = "age"

    /** 用户信息 - 用户性别 */
    const val KEY_GENDER = "gender"

    /** 用户信息 - 用户身高 */
    const val KEY_HEIGHT = "height"

    /** 用户信息 - 用户体重 */
    const val KEY_WEIGHT = "weight"

    /** 用户信息 - 用户登录密码 */
    const val KEY_USER_PASSWORD = "user_password"

    /** 用户信息 - 用户的token */
    const val KEY_USER_TOKEN = "user_token"

    /** 用户信息 - 手机区号 */
    const val KEY_AREA = "phoneArea"

    /** 用户信息 - 上次连接的设备 MAC 地址 */
    const val KEY_DEVICE_MAC = "device_mac"

    /** 用户信息 - 上次连接的设备名称 */
    const val KEY_DEVICE_NAME = "device_name"

    /** 用户信息 - 上次连接的设备版本 */
    const val KEY_DEVICE_VERSION = "device_version"

    /** 用户信息 - 目标步数 */
    const val KEY_TARGET_STEPS = "target_steps"

    // ========== AI Glasses ===========
    /** AI Glasses 语音链路优先策略 */
    const val KEY_AI_GLASSES_VOICE_LINK_PRIORITY_PREFER_BLUETOOTH = "ai_glasses_voice_link_priority_prefer_bluetooth"

    /** AI 语音连通性检查结果缓存 */
    const val KEY_AI_VOICE_ACCESS_CACHE = "ai_voice_access_cache"

    /** 其他类别 - AI Glasses 照片风格是否被用户手动修改 */
    const val KEY_AI_GLASSES_PHOTO_STYLE_USER_CUSTOMIZED = "ai_glasses_photo_style_user_customized"

    /** 其他类别 - AI Glasses 系统语言 */
    const val KEY_AI_GLASSES_SYSTEM_LANGUAGE = "ai_glasses_system_language"

    /** AI Glasses - 默认亮度 */
    const val KEY_AI_GLASSES_DEFAULT_BRIGHTNESS_PCT = "ai_glasses_default_brightness_pct"

    /** AI Glasses - 默认饱和度 */
    const val KEY_AI_GLASSES_DEFAULT_SATURATION_PCT = "ai_glasses_default_saturation_pct"

    /** AI Glasses - 设备能力 mask0 */
    const val KEY_AI_GLASSES_DEVICE_CAPABILITY_MASK0 = "ai_glasses_device_capability_mask0"

    /** AI Glasses - 是否显示长按3s的UI */
    const val KEY_AI_GLASSES_DEVICE_CONFIG_LONG_PRESS_3S_UI_VISIBLE = "ai_glasses_device_config_long_press_3s_ui_visible"

    /** AI Glasses - 是否使用蓝牙传输 */
    const val KEY_AI_GLASSES_DEVICE_CONFIG_USE_BLUETOOTH_FOR_TRANSFER = "ai_glasses_device_config_use_bluetooth_for_transfer"

    /** AI Glasses - 是否显示语音链路优先设置 */
    const val KEY_AI_GLASSES_DEVICE_CONFIG_VOICE_LINK_PRIORITY_SETTING_VISIBLE = "ai_glasses_device_config_voice_link_priority_setting_visible"

    /** AI Glasses - 是否支持通用参数管理 */
    const val KEY_AI_GLASSES_GENERAL_PARAMS_SUPPORTED = "ai_glasses_general_params_supported"

    /** AI Glasses - 拍照后处理模式 */
    const val KEY_AI_GLASSES_PHOTO_POST_PROCESSING_MODE = "ai_glasses_photo_post_processing_mode"

    /** AI Glasses - 拍照后处理目标像素 */
    const val KEY_AI_GLASSES_PHOTO_POST_PROCESSING_TARGET_PIXELS = "ai_glasses_photo_post_processing_target_pixels"

    /** AI Glasses - 录像质量 */
    const val KEY_AI_GLASSES_QUALITY = "ai_glasses_quality"

    /** AI Glasses - 录像分辨率-高 */
    const val KEY_AI_GLASSES_RESOLUTION_HEIGHT = "ai_glasses_resolution_height"

    /** AI Glasses - 录像分辨率-宽 */
    const val KEY_AI_GLASSES_RESOLUTION_WIDTH = "ai_glasses_resolution_width"

    /** AI Glasses - 录像时长 */
    const val KEY_AI_GLASSES_VIDEO_DURATION = "ai_glasses_video_duration"

    /** AI Glasses - 是否支持穿戴判断功能 */
    const val KEY_AI_GLASSES_WEAR_DETECTION_SUPPORTED = "ai_glasses_wear_detection_supported"

    /** 设置类别 - 是否开启自动保存 */
    const val KEY_AUTO_SAVE = "auto_save"

    /** 设置类别 - FTP 调试服务器地址 */
    const val KEY_FTP_DEBUG_SERVER = "ftp_debug_server"

    /** 设置类别 - FTP 调试服务器端口 */
    const val KEY_FTP_DEBUG_PORT = "ftp_debug_port"

    /** 设置类别 - FTP 调试用户名 */
    const val KEY_FTP_DEBUG_USERNAME = "ftp_debug_username"

    /** 设置类别 - FTP 调试密码 */
    const val KEY_FTP_DEBUG_PASSWORD = "ftp_debug_password"

    /** 设置类别 - 设备黑名单 */
    const val KEY_DEVICE_BLACK_LIST = "device_black_list"

    // ========== devices 类 ==========

    /** devices - classic_name_code */
    const val KEY_CLASSIC_BLE_NAME_CODE = "classic_name_code"

    // ========== glasses 类 ==========

    /** glasses - AI眼镜支持的语言信息 */
    const val KEY_GLASS_LANGUAGES = "glass_languages"

    /** glasses - AI眼镜音色 key 前缀 */
    const val KEY_GLASS_TONES_PREFIX = "glass_tones_"

    // ========== 存储空间类 ==========

    /** 存储空间 - 总空间 */
    const val KEY_STORAGE_TOTAL = "storage_total"

    /** 存储空间 - 使用率 */
    const val KEY_STORAGE_USAGE_RATE = "storage_usage_rate"

    /** 存储空间 - 已用空间 */
    const val KEY_STORAGE_USED = "storage_used"

    // ========== 网络类 ==========

    /** 网络端口类型 - WAN外网端口类型 */
    const val KEY_WAN_STATUS = "wan_status"

    /** 网络端口类型 - LAN局域网端口类型 */
    const val KEY_LAN_STATUS = "lan_status"

    /** 网络 - Wi-Fi 状态 */
    const val KEY_WIFI_STATUS = "wifi_status"

    /** 最近连接 Wi-Fi SSID */
    const val KEY_LAST_CONNECTED_SSID = "last_connected_ssid"

    /** 当前手机热点名称 */
    const val KEY_PHONE_HOTSPOT_SSID = "phone_hotspot_ssid"

    // ========== 影像超分 ==========

    /** 影像超分设置 - 是否开启影像超分 */
    const val KEY_IMAGE_SUPER_RESOLUTION_ENABLED =
        "image_super_resolution_enabled"

    /** 影像超分设置 - 是否开启饱和度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_SATURATION =
        "image_super_resolution_saturation"

    /** 影像超分设置 - 是否开启亮度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_BRIGHTNESS =
        "image_super_resolution_brightness"

    /** 影像超分设置 - 是否开启鲜艳度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_VIVID_ENABLED =
        "image_super_resolution_vivid_enabled"

    /** 影像超分设置 - 鲜艳度进度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_VIVID_PROGRESS =
        "image_super_resolution_vivid_progress"

    /** 影像超分设置 - 是否开启明亮度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_BRIGHT_ENABLED =
        "image_super_resolution_bright_enabled"

    /** 影像超分设置 - 明亮度进度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_BRIGHT_PROGRESS =
        "image_super_resolution_bright_progress"

    /** 影像超分设置 - 是否开启锐度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_SHARPNESS_ENABLED =
        "image_super_resolution_sharpness_enabled"

    /** 影像超分设置 - 锐度进度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_SHARPNESS_PROGRESS =
        "image_super_resolution_sharpness_progress"

    /** 影像超分设置 - 是否开启对比度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_CONTRAST_ENABLED =
        "image_super_resolution_contrast_enabled"

    /** 影像超分设置 - 对比度进度 */
    const val KEY_IMAGE_SUPER_RESOLUTION_CONTRAST_PROGRESS =
        "image_super_resolution_contrast_progress"

    /** OTA调试 - 是否保留本地ota升级包 */
    const val KEY_OTA_DEBUG_KEEP_LOCAL_FILE =
        "ota_debug_keep_local_file"

    /** 固定开/关 - 默认开关 Call */
    const val KEY_DEFAULT_OPEN_CALL = "default_open_call"

    // ========== 清除缓存 ==========

    /** 需要清空的 keys */
    val clearableKeys: Set<String>
        get() = setOf(
            KEY_GENDER,
            KEY_AGE,
            KEY_HEIGHT,
            KEY_WEIGHT,
            KEY_USER_TOKEN,
            KEY_USER_PASSWORD,
            KEY_DEVICE_MAC,
            KEY_DEVICE_NAME,
            KEY_DEVICE_VERSION,
            KEY_AI_GLASSES_VOICE_LINK_PRIORITY_PREFER_BLUETOOTH,
            KEY_AI_GLASSES_PHOTO_STYLE_USER_CUSTOMIZED,
            KEY_AI_GLASSES_SYSTEM_LANGUAGE,
            KEY_AUTO_SAVE,
            KEY_VIDEO_ANTI_SHAKE,
            KEY_PHOTO_NOISE_REDUCTION,
            KEY_DEBUG_MODE,
            KEY_DEFAULT_OPEN_CALL,
            KEY_IMAGE_SUPER_RESOLUTION_ENABLED,
            KEY_IMAGE_SUPER_RESOLUTION_SATURATION,
            KEY_IMAGE_SUPER_RESOLUTION_BRIGHTNESS,
            KEY_IMAGE_SUPER_RESOLUTION_VIVID_ENABLED,
            KEY_IMAGE_SUPER_RESOLUTION_VIVID_PROGRESS,
            KEY_IMAGE_SUPER_RESOLUTION_BRIGHT_ENABLED,
            KEY_IMAGE_SUPER_RESOLUTION_BRIGHT_PROGRESS,
            KEY_IMAGE_SUPER_RESOLUTION_SHARPNESS_ENABLED,
            KEY_IMAGE_SUPER_RESOLUTION_SHARPNESS_PROGRESS,
            KEY_IMAGE_SUPER_RESOLUTION_CONTRAST_ENABLED,
            KEY_IMAGE_SUPER_RESOLUTION_CONTRAST_PROGRESS,
            KEY_AREA,
            KEY_CLASSIC_BLE_NAME_CODE,
            KEY_TARGET_STEPS,
            KEY_GLASS_LANGUAGES,
            KEY_AI_VOICE_ACCESS_CACHE,
            KEY_WAN_STATUS,
            KEY_LAN_STATUS,
            KEY_LAST_CONNECTED_SSID,
            KEY_PHONE_HOTSPOT_SSID,
            KEY_FTP_DEBUG_SERVER,
            KEY_FTP_DEBUG_PORT,
            KEY_FTP_DEBUG_USERNAME,
            KEY_FTP_DEBUG_PASSWORD,
            KEY_DEVICE_BLACK_LIST,
            KEY_SYSTEM_LANGUAGE
        )
}

package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 眼镜设备配置事件
 * 包含眼镜设备的各种配置信息，如长按3秒UI显示控制等
 */
class AIGlassesDeviceConfigEvent(
    val longPress3SUIVisible: Boolean,
    /** 是否使用蓝牙传输 */
    val useBluetoothForTransfer: Boolean = false,
    /** 为 true 时展示语音/联动优先级设置入口 */
    val voiceLinkPrioritySettingVisible: Boolean = false,
    /** 默认 false，不展示拍照后处理开关 */
    val photoPostProcessingCapabilitySupported: Boolean = false,
    /** 佩戴检测是否可用 */
    val wearDetectionSupported: Boolean = true,
    val generalDeviceParamsSupported: Boolean = false,
    val mediaCaptureSupported: Boolean = false,
    val recordingParamsSupported: Boolean = false,
    val touchMappingSupported: Boolean = false,
    val homeFeaturesSupported: Boolean = false,
    val simultaneousTranslationHandsFree: Boolean = false,
    val voiceTonePureLocal: Boolean = false,
    /** 是否显示眼镜 WiFi 设置 */
    val glassesWifiSettingVisible: Boolean = true,
    val videoResolutionSettingVisible: Boolean = true,
    val videoQualitySettingVisible: Boolean = true,
    val voiceWakeSettingVisible: Boolean = true,
    val appActiveSupported: Boolean = false,
    /** 是否支持语音助手动作 */
    val voiceActionSupported: Boolean = true,
    val videoDurationSettingVisible: Boolean = true,
) : BaseEvent()

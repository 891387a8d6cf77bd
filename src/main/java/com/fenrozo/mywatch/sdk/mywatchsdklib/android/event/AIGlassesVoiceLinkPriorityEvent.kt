package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 语音通道优先级事件。
 *
 * @constructor 构造一个 [AIGlassesVoiceLinkPriorityEvent]。
 * @param preferBluetooth 表示是否优先使用蓝牙语音通道。
 */
class AIGlassesVoiceLinkPriorityEvent(
    /** 表示是否优先使用蓝牙语音通道。*/
    val preferBluetooth: Boolean
) : BaseEvent()

package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 声音播报事件。
 *
 * @constructor 构造一个 [AIGlassesVoiceToneEvent]。
 * @param voiceTone 声音播报类型。
 */
data class AIGlassesVoiceToneEvent(
    /** 声音播报类型。*/
    val voiceTone: String
) : BaseEvent()

package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 视频数量事件。
 *
 * @constructor 构造一个 [AIGlassesVideoCountEvent]。
 * @param count 当前存储的视频数量。
 */
data class AIGlassesVideoCountEvent(
    /** 当前存储的视频数量。*/
    val count: Int
) :
    BaseEvent()

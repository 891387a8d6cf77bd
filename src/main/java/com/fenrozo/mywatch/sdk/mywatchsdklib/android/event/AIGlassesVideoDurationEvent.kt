package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 视频时长事件。
 *
 * @constructor 构造一个 [AIGlassesVideoDurationEvent]。
 * @param duration 当前录制的视频时长。
 */
class AIGlassesVideoDurationEvent(
    /** 当前录制的视频时长。*/
    val duration: Int
) : BaseEvent()

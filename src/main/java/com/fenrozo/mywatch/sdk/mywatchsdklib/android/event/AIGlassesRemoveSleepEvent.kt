package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 是否接受移除所有休眠事件。
 *
 * @constructor 构造一个 [AIGlassesRemoveSleepEvent]。
 * @param isEnabled 是否接受移除所有休眠。
 */
class AIGlassesRemoveSleepEvent(
    /** 是否接受移除所有休眠。*/
    val isEnabled: Boolean
) : BaseEvent()

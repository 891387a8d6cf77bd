package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 恢复出厂设置事件。
 *
 * @constructor 构造一个 [AIGlassesResetFactoryDataEvent]。
 */
class AIGlassesResetFactoryDataEvent() : BaseEvent()

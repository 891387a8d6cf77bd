package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * AI眼镜控制方式事件
 */
class AIGlassesControlMethodEvent(val controlMethod: Int) : BaseEvent()

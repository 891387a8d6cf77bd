package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// Quality broadcast
class AIGlassesQualityEvent(
    val quality: Int
) : BaseEvent()

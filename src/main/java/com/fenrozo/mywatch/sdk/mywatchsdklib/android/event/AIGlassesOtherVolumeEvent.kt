package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// Other volume broadcast
data class AIGlassesOtherVolumeEvent(
    val volume: Int
) : BaseEvent()

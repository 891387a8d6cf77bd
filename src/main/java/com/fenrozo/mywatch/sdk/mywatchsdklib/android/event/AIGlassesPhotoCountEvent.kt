package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// Photo count broadcast
data class AIGlassesPhotoCountEvent(
    val count: Int
) : BaseEvent()

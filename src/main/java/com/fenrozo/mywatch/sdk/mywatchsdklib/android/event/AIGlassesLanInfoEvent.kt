package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// LAN info broadcast
data class AIGlassesLanInfoEvent(
    val ssid: String,
    val password: String
) : BaseEvent()

package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// LAN enable status broadcast
data class AIGlassesLanStatusEvent(
    val isEnabled: Boolean
) : BaseEvent()

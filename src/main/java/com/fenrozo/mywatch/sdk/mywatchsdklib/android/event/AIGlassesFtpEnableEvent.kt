package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

// FTP enable broadcast
data class AIGlassesFtpEnableEvent(
    val ftpIpAddress: String
) : BaseEvent()

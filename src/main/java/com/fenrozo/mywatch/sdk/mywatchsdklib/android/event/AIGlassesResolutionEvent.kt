package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 录像分辨率回传 (0x19)
 */
class AIGlassesResolutionEvent(val width: Int, val height: Int) : BaseEvent()

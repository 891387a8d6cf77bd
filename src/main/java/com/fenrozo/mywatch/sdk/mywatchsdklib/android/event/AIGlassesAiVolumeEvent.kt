package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 眼镜音量值事件
 * @param volume 当前音量
 */
data class AIGlassesAiVolumeEvent(val volume: Int) : BaseEvent()

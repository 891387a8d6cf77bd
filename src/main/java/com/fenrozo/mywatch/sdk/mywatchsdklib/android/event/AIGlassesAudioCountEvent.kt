package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 音频文件数量事件
 * @param count 音频文件数量
 */
data class AIGlassesAudioCountEvent(
    val count: Int
): BaseEvent()

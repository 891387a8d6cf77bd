package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * AI语音助手开关状态事件
 */
class AIGlassesAiVoiceSwitchEvent(val isEnabled: Boolean) : BaseEvent()

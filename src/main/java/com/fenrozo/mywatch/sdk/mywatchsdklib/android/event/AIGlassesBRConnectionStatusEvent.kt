package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 眼镜BR连接状态事件
 */
class AIGlassesBRConnectionStatusEvent(val isConnected: Boolean) : BaseEvent()

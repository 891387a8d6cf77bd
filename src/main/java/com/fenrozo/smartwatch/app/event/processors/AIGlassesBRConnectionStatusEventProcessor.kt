/*
 * Logs a BR connection change from the glasses as connected or disconnected, together with the MAC
 * address. It keeps no state and stores nothing. It reports priority 10 and asks for immediate
 * processing.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBRConnectionStatusEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜BR连接状态事件处理器
 * 负责处理AI眼镜BR连接状态变化
 */
class AIGlassesBRConnectionStatusEventProcessor : EventProcessor<AIGlassesBRConnectionStatusEvent> {
    
    override suspend fun processEvent(event: AIGlassesBRConnectionStatusEvent, macAddress: String?) {
        try {
            // The isConnected flag is mapped to the Chinese words for connected or disconnected,
            // and that text is used only in this log line.
            AppLog.d(TAG, "处理BR连接状态事件: ${if (event.isConnected) "已连接" else "已断开"}, macAddress=$macAddress")
            
        } catch (e: Exception) {
            AppLog.e(TAG, "处理BR连接状态事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesBRConnectionStatusEvent> {
        return AIGlassesBRConnectionStatusEvent::class.java
    }
    
    override fun getPriority(): Int = 10
    
    override fun needImmediateProcess(): Boolean = true
    
    companion object {
        private const val TAG = "AIGlassesBRConnectionStatusEventProcessor"
    }
}

/*
 * Writes the video count reported by the glasses into the shared global state rather than the
 * repository. Only the count is passed, and the device address appears solely in the logs. A
 * thrown exception is logged by message only and the event is dropped.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜视频数量事件处理器
 * 处理AIGlassesVideoCountEvent事件，缓存到GlobalStateManager中
 */
class AIGlassesVideoCountEventProcessor : EventProcessor<AIGlassesVideoCountEvent> {
    
    override suspend fun processEvent(event: AIGlassesVideoCountEvent, mac: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜视频数量事件: 数量=${event.count}, 设备=$mac")
            
            // 缓存到GlobalStateManager中
            GlobalStateManager.getInstance().updateVideoCount(event.count)
            
            AppLog.d(TAG, "AI眼镜视频数量已缓存: ${event.count}个")
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜视频数量事件失败: ${e.message}")
        }
    }
    
    override fun getEventType(): Class<AIGlassesVideoCountEvent> = AIGlassesVideoCountEvent::class.java
    
    override fun getPriority(): Int = 40
    
    override fun needImmediateProcess(): Boolean = false
    
    companion object {
        private const val TAG = "AIGlassesVideoCountEventProcessor"
    }
}

/*
 * Stores the audio file count reported by the glasses in GlobalStateManager and logs the result.
 * Nothing is written to a database. Any exception from the update is caught and logged, so
 * processEvent never throws.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

class AIGlassesAudioCountEventProcessor : EventProcessor<AIGlassesAudioCountEvent> {
    
    companion object {
        private const val TAG = "AIGlassesAudioCountEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesAudioCountEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜音频数量事件: 数量=${event.count}, 设备=$macAddress")
            
            // 更新GlobalStateManager中的音频计数
            GlobalStateManager.getInstance().updateAudioCount(event.count)
            AppLog.d(TAG, "AI眼镜音频数量已缓存: ${event.count}个")
            
        } catch (e: Exception) {
            // Only the exception message is passed to the logger, without the exception itself, so
            // no stack trace is recorded.
            AppLog.e(TAG, "处理AI眼镜音频数量事件失败: ${e.message}")
        }
    }
    
    override fun getEventType(): Class<AIGlassesAudioCountEvent> {
        return AIGlassesAudioCountEvent::class.java
    }
    
    override fun getPriority(): Int = 40
    
    override fun needImmediateProcess(): Boolean = false
}

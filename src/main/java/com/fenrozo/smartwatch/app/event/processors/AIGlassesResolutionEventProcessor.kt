/*
 * Saves the resolution reported by the glasses to the device configuration repository.
 * processEvent logs the width and height, then passes them with the MAC address to
 * setDeviceResolution. Unlike the recording-parameter processor, it runs no validity check first.
 * Any Exception is logged and not rethrown.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesResolutionEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜分辨率事件处理器
 * 
 * 处理AI眼镜分辨率相关事件，包括：
 * - AIGlassesResolutionEvent: AI眼镜分辨率
 * 
 */
class AIGlassesResolutionEventProcessor : EventProcessor<AIGlassesResolutionEvent> {
    
    /**
     * Lazily fetched singleton, obtained the first time an event is processed.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }
    
    companion object {
        private const val TAG = "AIGlassesResolutionEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesResolutionEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理AI眼镜分辨率事件: 宽度=${event.width}, 高度=${event.height}, 设备=$macAddress")
            
            // 使用AI眼镜设备配置Repository保存AI眼镜分辨率
            deviceConfigRepository.setDeviceResolution(macAddress, event.width, event.height)
            
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜分辨率事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesResolutionEvent> {
        return AIGlassesResolutionEvent::class.java
    }
    
    override fun needImmediateProcess(): Boolean {
        return true
    }
    
    override fun getPriority(): Int {
        // Fixed priority 3, matching the recording-parameter processor.
        return 3
    }
}

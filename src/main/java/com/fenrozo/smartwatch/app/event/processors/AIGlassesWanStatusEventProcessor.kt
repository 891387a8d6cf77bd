/*
 * Passes each WAN connection status event from the glasses, together with the MAC address, to the
 * app-wide GlobalStateManager singleton. This class does not check the address, so a null or blank
 * value reaches the manager unchanged. Any exception from the manager is logged and not rethrown.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜广域网连接状态事件处理器
 * 专门处理来自AIGlassesWanStatusEvent的广域网连接状态事件
 * 
 * 设计原则：
 * 1. 接收广域网连接状态事件并记录
 * 2. 将状态写入统一的GlobalStateManager
 */
class AIGlassesWanStatusEventProcessor : EventProcessor<AIGlassesWanStatusEvent> {
    
    companion object {
        private const val TAG = "AIGlassesWanStatusEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesWanStatusEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理广域网连接状态事件: status=${event.status}, macAddress=$macAddress")
        
            // This is the only state change here. The success log on the next line runs only if
            // this call returns normally.
            GlobalStateManager.getInstance().handleWanStatusEvent(event, macAddress)
            AppLog.d(TAG, "广域网连接状态已保存到GlobalStateManager: ${event.status}")
        
        } catch (e: Exception) {
            AppLog.e(TAG, "处理广域网连接状态事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesWanStatusEvent> = AIGlassesWanStatusEvent::class.java
    
    /**
     * 广域网连接状态事件需要立即处理
     */
    override fun needImmediateProcess(): Boolean = true
    
    /**
     * Returns 5, the lowest number among the three processors in this package.
     */
    override fun getPriority(): Int = 5
}

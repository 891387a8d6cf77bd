/*
 * Saves the voice tone reported by the glasses as that device's AI voice tone in the device status
 * store. processEvent logs the event and drops it when the MAC address is null. Otherwise it
 * launches a coroutine on the IO dispatcher that calls the repository, and returns without
 * waiting, so the write may finish after processEvent has returned. The repository singleton is
 * fetched lazily, on the first event that reaches the write.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AI眼镜语音音色事件处理器
 * 专门处理来自AIGlassesVoiceToneEvent的语音音色事件
 * 
 * 设计原则：
 * 1. 将语音音色异步保存到数据库
 * 2. 不需要立即处理
 */
class AIGlassesVoiceToneEventProcessor : EventProcessor<AIGlassesVoiceToneEvent> {
    
    companion object {
        private const val TAG = "AIGlassesVoiceToneEventProcessor"
    }
    
    /**
     * First accessed inside the launched coroutine, so getInstance runs on an IO thread.
     */
    private val deviceStatusRepository: DeviceStatusRepository by lazy {
        DeviceStatusRepository.getInstance()
    }
    
    override suspend fun processEvent(event: AIGlassesVoiceToneEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜语音音色事件: 音色=${event.voiceTone}, 设备=$macAddress")
        
        // 确保有设备地址
        if (macAddress == null) {
            AppLog.w(TAG, "MAC地址为空，无法保存语音音色数据")
            // Only null is rejected here, so an empty or blank address still reaches the
            // repository.
            return
        }
            
            // 异步保存到数据库
            CoroutineScope(Dispatchers.IO).launch {
                // Needed because the outer catch only covers the synchronous part: exceptions
                // thrown after launch returns would otherwise escape to the new scope.
                try {
                    deviceStatusRepository.updateAiVoiceTone(macAddress, event.voiceTone)
                    AppLog.d(TAG, "AI眼镜语音音色事件处理完成，已保存音色: ${event.voiceTone}, 设备=$macAddress")
        } catch (e: Exception) {
                    AppLog.e(TAG, "更新数据库语音音色失败: ${e.message}", e)
                }
            }
            
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜语音音色事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesVoiceToneEvent> = AIGlassesVoiceToneEvent::class.java
    
    override fun needImmediateProcess(): Boolean = false
    
    /**
     * Returns 50, higher than the 10 and 5 returned by the WAN processors in this package.
     */
    override fun getPriority(): Int = 50
}

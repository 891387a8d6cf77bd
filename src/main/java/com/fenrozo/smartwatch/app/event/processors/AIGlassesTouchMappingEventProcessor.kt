/*
 * Stores a touch-mapping tree reported by the glasses against the device address, but only when
 * the event is flagged valid. An invalid tree is logged with its version, module count and
 * rejection reason, then dropped. Exceptions are logged with their stack trace and swallowed.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜触控映射树事件处理器
 * 处理 AIGlassesTouchMappingEvent 事件，保存到数据库
 */
class AIGlassesTouchMappingEventProcessor : EventProcessor<AIGlassesTouchMappingEvent> {

    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }

    override suspend fun processEvent(event: AIGlassesTouchMappingEvent, mac: String?) {
        try {
            if (!event.valid) {
                AppLog.w(TAG, "忽略非法触控映射树: TM-Ver=${event.tmVer}, modules=${event.modules.size}, reason=${event.rejectedReason}, 设备=$mac")
                // Returning here keeps an invalid tree from ever reaching the repository.
                return
            }
            AppLog.d(TAG, "处理触控映射树: TM-Ver=${event.tmVer}, modules=${event.modules.size}, 设备=$mac")

            // 设置设备触控映射树
            deviceConfigRepository.setDeviceTouchMapping(mac, event)

        } catch (e: Exception) {
            AppLog.e(TAG, "处理触控映射树事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesTouchMappingEvent> {
        return AIGlassesTouchMappingEvent::class.java
    }

    /**
     * Of the processors in these files, this one has the smallest priority value. Together with
     * the video-duration processor, it is one of two that ask for immediate processing.
     */
    override fun getPriority(): Int = 3

    override fun needImmediateProcess(): Boolean = true

    companion object {
        private const val TAG = "AIGlassesTouchMappingEventProcessor"
    }
}

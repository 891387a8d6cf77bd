/*
 * Saves the video duration in seconds reported by the glasses for the device address through the
 * repository, logging before and after. If the save throws, the completion log is skipped and only
 * the exception message is logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜视频时长事件处理器
 * 处理AIGlassesVideoDurationEvent事件，保存到数据库
 */
class AIGlassesVideoDurationEventProcessor : EventProcessor<AIGlassesVideoDurationEvent> {

    /**
     * Obtained lazily, so the repository singleton is first requested when an event arrives.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }

    override suspend fun processEvent(event: AIGlassesVideoDurationEvent, mac: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜视频时长事件: 时长=${event.duration}秒, 设备=$mac")

            // 设置设备视频时长
            deviceConfigRepository.setDeviceVideoDuration(mac, event.duration)

            AppLog.d(TAG, "AI眼镜视频时长事件处理完成，已保存时长: ${event.duration}秒, 设备=$mac")
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜视频时长事件失败: ${e.message}")
        }
    }

    override fun getEventType(): Class<AIGlassesVideoDurationEvent> = AIGlassesVideoDurationEvent::class.java

    /**
     * Its priority value of 30 sits below the count and storage processors (40, 50) and above
     * touch mapping (3).
     */
    override fun getPriority(): Int = 30

    /**
     * Unlike the storage and count processors, this one asks for immediate processing.
     */
    override fun needImmediateProcess(): Boolean = true

    companion object {
        private const val TAG = "AIGlassesVideoDurationEventProcessor"
    }
}

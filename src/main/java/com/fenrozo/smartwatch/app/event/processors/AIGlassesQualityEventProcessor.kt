/*
 * Records the image quality level the glasses report in AiGlassesDeviceConfigRepository, under the
 * sender's MAC address. The value is logged with a readable label, and any exception is logged and
 * swallowed.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesQualityEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI 眼镜画质变化事件处理器
 */
class AIGlassesQualityEventProcessor : EventProcessor<AIGlassesQualityEvent> {
    companion object {
        private const val TAG = "AIGlassesQualityEventProcessor"
    }

    /**
     * Obtained lazily from the repository singleton on the first event.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy { AiGlassesDeviceConfigRepository.getInstance() }

    override suspend fun processEvent(event: AIGlassesQualityEvent, macAddress: String?) {
        try {
            val quality = event.quality
            // The when only labels the value for the log: 0, 1 and 2 get names, and anything else,
            // for example 5, logs as 未知(5).
            AppLog.d(
                TAG,
                "处理AI眼镜画质事件: 画质=${
                    when (quality) {
                        0 -> "高画质"
                        1 -> "中画质"
                        2 -> "低画质"
                        else -> "未知(${event.quality})"
                    }
                } (${event.quality}), 设备=$macAddress"
            )

            // Unlike the label, storage applies no range check, so out-of-range values are saved
            // too. A null MAC is passed through as is.
            deviceConfigRepository.setDeviceQuality(macAddress, event.quality)
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜画质事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesQualityEvent> = AIGlassesQualityEvent::class.java

    override fun needImmediateProcess(): Boolean = true

    override fun getPriority(): Int = 3
}

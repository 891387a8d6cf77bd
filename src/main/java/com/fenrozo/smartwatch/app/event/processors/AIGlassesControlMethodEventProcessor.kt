/*
 * Passes each control-method event from the glasses, with the sender's MAC address, to the shared
 * GlobalStateManager singleton, and logs the event before and after. Exceptions are logged and
 * swallowed, so a failed event is dropped and never reaches the caller. Through the EventProcessor
 * overrides it reports priority 3 and asks for immediate processing.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜控制方法事件处理器
 * 处理AIGlassesControlMethodEvent事件
 */
class AIGlassesControlMethodEventProcessor : EventProcessor<AIGlassesControlMethodEvent> {

    companion object {
        private const val TAG = "AIGlassesControlMethodEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesControlMethodEvent, macAddress: String?) {
        try {
            AppLog.d(
                TAG,
                "处理AI眼镜控制方法事件: method=$event, macAddress=$macAddress"
            )

            // 保存音量控制状态
            val globalStateManager = GlobalStateManager.getInstance()
            // The MAC address may be null and is passed on unchanged.
            globalStateManager.handleControlMethodEvent(event, macAddress)

            AppLog.d(TAG, "AI眼镜音量控制状态已保存到GlobalStateManager: ${event.controlMethod}")

        } catch (e: Exception) {
            // Nothing is retried, and no state change is rolled back here.
            AppLog.e(TAG, "处理AI眼镜控制方法事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesControlMethodEvent> {
        return AIGlassesControlMethodEvent::class.java
    }

    override fun getPriority(): Int {
        return 3
    }

    override fun needImmediateProcess(): Boolean {
        return true // 需要立即处理
    }
}

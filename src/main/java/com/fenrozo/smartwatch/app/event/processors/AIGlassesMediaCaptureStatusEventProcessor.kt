/*
 * Passes every media-capture status event to GlobalStateManager, whether or not the event is
 * valid. After that it checks whether the event is a valid AI-vision capture in the FAILED phase,
 * and if so it cancels the pending vision transfer in AiVoiceManager. Exceptions from either step
 * are caught and logged, so one bad event does not break the processor.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiVoiceManager

/**
 * AI眼镜媒体采集状态事件处理器
 */
class AIGlassesMediaCaptureStatusEventProcessor : EventProcessor<AIGlassesMediaCaptureStatusEvent> {

    companion object {
        private const val TAG = "AIGlassesMediaCaptureStatusEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesMediaCaptureStatusEvent, macAddress: String?) {
        try {
            GlobalStateManager.getInstance().handleMediaCaptureStatusEvent(event, macAddress)

            // 眼镜上报 AI_VISION + FAILED 时取消视觉传输
            if (event.valid &&
                (event.phase.toInt() and 0xFF) == AiGlassesMediaCapturePhase.FAILED.code &&
                (event.action.toInt() and 0xFF) == (AiGlassesMediaCaptureAction.AI_VISION.code.toInt() and 0xFF)
            ) {
                AiVoiceManager.cancelVisionTransferAfterDeviceFailed()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "处理媒体采集状态事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesMediaCaptureStatusEvent> {
        return AIGlassesMediaCaptureStatusEvent::class.java
    }

    override fun getPriority(): Int {
        return 3
    }

    override fun needImmediateProcess(): Boolean {
        return true
    }
}

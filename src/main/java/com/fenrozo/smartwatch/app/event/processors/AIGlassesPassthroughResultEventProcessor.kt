/*
 * Logs passthrough results from the glasses and reacts to failures. A result is dropped unless
 * DeviceValidator says its MAC belongs to the current device. Status 0x03 or 0x04 interrupts the
 * active voice session through AiVoiceManager, but only when TTS is not playing. Any exception is
 * caught and logged, so processEvent never throws to its caller.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPassthroughResultEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.DeviceValidator
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiVoiceManager

class AIGlassesPassthroughResultEventProcessor : EventProcessor<AIGlassesPassthroughResultEvent> {

    companion object {
        private const val TAG = "AIGlassesPassthroughEvt"
    }

    private val deviceValidator by lazy { DeviceValidator() }

    override suspend fun processEvent(event: AIGlassesPassthroughResultEvent, macAddress: String?) {
        try {
            // Returns before logging, so results from other devices leave no trace and can never
            // interrupt the session.
            if (!deviceValidator.isCurrentDeviceData(macAddress)) return
            AppLog.d(
                TAG,
                "passthrough result status=0x${Integer.toHexString(event.status)} msg=${event.message} mac=$macAddress"
            )
            
            // 如果设备处理透传失败，尝试中断并重置会话（TTS 播放中则跳过）
            if (event.status == 0x03 || event.status == 0x04) {
                // Checked before interrupting, so a failure that arrives during TTS playback is
                // only logged and the audio keeps playing.
                if (AiVoiceManager.isTtsActive()) {
                    AppLog.i(TAG, "Device failed to handle passthrough, but TTS is active. Skipping interrupt to avoid cutting off audio.")
                } else {
                    AppLog.i(TAG, "Device failed to handle passthrough (status=0x${Integer.toHexString(event.status)}), restarting voice session...")
                    // Not retried later: if TTS was active, this failure report is simply
                    // consumed.
                    AiVoiceManager.interruptActiveSession()
                }
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "process passthrough result: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesPassthroughResultEvent> = AIGlassesPassthroughResultEvent::class.java

    override fun needImmediateProcess(): Boolean = false

    override fun getPriority(): Int = 50
}

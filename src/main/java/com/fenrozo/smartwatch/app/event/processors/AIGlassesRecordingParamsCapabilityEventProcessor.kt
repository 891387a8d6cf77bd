/*
 * Handles recording-parameter capability events by checking them and then storing their duration
 * and resolution options in the device configuration repository. processEvent first drops any
 * event whose valid flag is false, logging its RC-Ver and the device. It then logs the incoming
 * values and passes the five capability fields with the MAC address to setDeviceRecordingParams in
 * a single call. Any Exception raised along the way is logged and not rethrown.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 录像参数能力事件处理器
 * 职责：
 * - 订阅并处理 AIGlassesRecordingParamsCapabilityEvent
 * - 使用 AiGlassesDeviceConfigRepository 更新/保存录像参数能力（时长列表、预设时长、分辨率列表、默认分辨率）
 */
class AIGlassesRecordingParamsCapabilityEventProcessor : EventProcessor<AIGlassesRecordingParamsCapabilityEvent> {
    
    companion object {
        private const val TAG = "AIGlassesRecordingParamsCapabilityEventProcessor"
    }
    
    /**
     * Resolved on first access, so the repository singleton is fetched only once an event is
     * processed.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }
    
    override suspend fun processEvent(event: AIGlassesRecordingParamsCapabilityEvent, macAddress: String?) {
        try {
            // Invalid events return before any write, so a malformed capability payload cannot
            // replace parameters already stored.
            if (!event.valid) {
                AppLog.w(TAG, "忽略非法录像参数能力: RC-Ver=${event.rcVer}, 设备=$macAddress")
                return
            }
            
            AppLog.d(TAG, "处理录像参数能力: durations=${event.durations}, defaultDuration=${event.defaultDurationSec}, resolutions=${event.resolutions}, defaultTargetWidth=${event.defaultTargetWidth}, defaultTargetHeight=${event.defaultTargetHeight}, 设备=$macAddress")
            
            // macAddress may be null here; this method passes it through unchanged without
            // checking it.
            deviceConfigRepository.setDeviceRecordingParams(
                macAddress = macAddress,
                durations = event.durations,
                defaultDurationSec = event.defaultDurationSec,
                resolutions = event.resolutions,
                defaultTargetWidth = event.defaultTargetWidth,
                defaultTargetHeight = event.defaultTargetHeight
            )
        } catch (e: Exception) {
            // The stack trace is logged and the exception is swallowed, so the caller sees normal
            // completion.
            AppLog.e(TAG, "处理录像参数能力事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesRecordingParamsCapabilityEvent> {
        return AIGlassesRecordingParamsCapabilityEvent::class.java
    }
    
    override fun needImmediateProcess(): Boolean {
        return true
    }
    
    /**
     * Fixed priority 3, the same value the resolution processor returns.
     */
    override fun getPriority(): Int {
        return 3
    }
}

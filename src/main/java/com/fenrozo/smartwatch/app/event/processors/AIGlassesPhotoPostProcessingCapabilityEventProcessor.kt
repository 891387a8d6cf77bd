/*
 * Stores the photo post-processing capability the glasses report in
 * AiGlassesDeviceConfigRepository, keyed by the sender's MAC. Mode and target pixels are written
 * in two separate calls. If the first call throws, the second is skipped, and the catch only logs.
 * PP-Ver appears in the log but is not stored.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

class AIGlassesPhotoPostProcessingCapabilityEventProcessor : EventProcessor<AIGlassesPhotoPostProcessingCapabilityEvent> {
    companion object {
        private const val TAG = "AIGlassesPhotoPostProcessingCapabilityEventProcessor"
    }

    /**
     * Fetched on first use, so constructing the processor does not touch the repository.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy { AiGlassesDeviceConfigRepository.getInstance() }

    override suspend fun processEvent(event: AIGlassesPhotoPostProcessingCapabilityEvent, macAddress: String?) {
        try {
            AppLog.d(
                TAG,
                "处理照片后处理能力事件: PP-Ver=${event.ppVer}, Mode=${event.mode}, TargetPixels=${event.targetPixels}, 设备=$macAddress"
            )

            // 将照片后处理模式缓存到 Room（按设备 MAC 地址）
            deviceConfigRepository.setDevicePhotoPostProcessingMode(macAddress, event.mode)
            // 将照片目标像素缓存到 Room（按设备 MAC 地址）
            deviceConfigRepository.setDevicePhotoPostProcessingTargetPixels(macAddress, event.targetPixels)

            AppLog.d(TAG, "照片导出后处理能力已缓存至 Room")
        } catch (e: Exception) {
            AppLog.e(TAG, "处理照片后处理能力事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesPhotoPostProcessingCapabilityEvent> = AIGlassesPhotoPostProcessingCapabilityEvent::class.java

    override fun needImmediateProcess(): Boolean = true

    override fun getPriority(): Int = 3
}

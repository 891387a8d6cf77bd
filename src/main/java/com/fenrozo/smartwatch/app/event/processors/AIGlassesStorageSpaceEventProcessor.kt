/*
 * Turns a storage-space report from the glasses into a whole-number usage percentage and saves
 * used space, total space and that rate for the device address. It also logs a warning when the
 * rate is above 90. Any exception from the calculation or the save is caught and logged by message
 * only, so the caller never sees a failure.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesStorageSpaceEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜存储空间事件处理器
 * 处理AIGlassesStorageSpaceEvent事件，保存存储空间信息到数据库
 */
class AIGlassesStorageSpaceEventProcessor : EventProcessor<AIGlassesStorageSpaceEvent> {
    
    /**
     * Fetched on first use, so building the processor does not touch the repository.
     */
    private val deviceConfigRepository: AiGlassesDeviceConfigRepository by lazy {
        AiGlassesDeviceConfigRepository.getInstance()
    }
    
    override suspend fun processEvent(event: AIGlassesStorageSpaceEvent, mac: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜存储空间事件: 已用=${event.usedSpace}MB, 总空间=${event.totalSpace}MB")
            
            // 计算使用率
            val usageRate = if (event.totalSpace > 0) {
                ((event.usedSpace.toFloat() / event.totalSpace.toFloat()) * 100).toInt()
            } else {
                // A zero or negative total gives 0 and avoids dividing by zero. Otherwise the
                // float ratio is truncated: 950 of 1000 gives 95, and 999 of 1000 gives 99, not
                // 100.
                0
            }
            
            // 保存存储空间信息
            deviceConfigRepository.saveDeviceStorageSpace(mac, event.usedSpace, event.totalSpace, usageRate)
            
            // 如果存储空间不足，记录警告
            if (usageRate > 90) {
                // The test is strictly greater than 90, so exactly 90 percent does not warn.
                AppLog.w(TAG, "AI眼镜存储空间不足，使用率: $usageRate%")
            }
            
            AppLog.d(TAG, "AI眼镜存储空间事件处理完成，使用率: $usageRate%")
        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜存储空间事件失败: ${e.message}")
        }
    }
    
    override fun getEventType(): Class<AIGlassesStorageSpaceEvent> = AIGlassesStorageSpaceEvent::class.java
    
    override fun getPriority(): Int = 50
    
    override fun needImmediateProcess(): Boolean = false
    
    companion object {
        private const val TAG = "AIGlassesStorageSpaceEventProcessor"
    }
}

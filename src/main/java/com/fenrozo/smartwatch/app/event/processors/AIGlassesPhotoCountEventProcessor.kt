/*
 * Caches the photo count reported by the glasses in the GlobalStateManager singleton. It does no
 * device check, and the MAC address only goes into the log.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI 眼镜照片数量事件处理器
 */
class AIGlassesPhotoCountEventProcessor : EventProcessor<AIGlassesPhotoCountEvent> {
    companion object {
        private const val TAG = "AIGlassesPhotoCountEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesPhotoCountEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜照片数量事件: 数量=${event.count}, 设备=${macAddress}")

            // The count is stored as given, with no range check, so a zero count replaces the
            // cached value like any other.
            GlobalStateManager.getInstance().updatePhotoCount(event.count)
            AppLog.d(TAG, "AI眼镜照片数量已缓存: ${event.count}张")

        } catch (e: Exception) {
            // Failures are logged and swallowed, so the cached count stays at its previous value.
            AppLog.e(TAG, "处理AI眼镜照片数量事件失败: ${e.message}")
        }
    }

    override fun getEventType(): Class<AIGlassesPhotoCountEvent> {
        return AIGlassesPhotoCountEvent::class.java
    }

    override fun needImmediateProcess(): Boolean {
        return false
    }

    override fun getPriority(): Int {
        return 40
    }
}

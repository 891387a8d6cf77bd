/*
 * Adds up the file counts in a batch export event by file type. It then passes the image, video
 * and audio totals to GlobalStateManager in a single call. Types 1, 2 and 3 map to image, video
 * and audio. Any other type is added to an unknown total that is logged but never stored. After
 * the update, the coroutine suspends for 100 ms before logging that it is done.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.delay

/**
 * AI眼镜批量导出事件处理器
 * 负责按类型统计AI眼镜批量导出的文件数量并更新全局缓存
 */
class AIGlassesBatchExportEventProcessor : EventProcessor<AIGlassesBatchExportEvent> {
    
    override suspend fun processEvent(event: AIGlassesBatchExportEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜批量导出事件，文件数量: ${event.infoList.size}")
            
            // 统计文件类型
            var imageCount = 0
            var videoCount = 0
            var audioCount = 0
            var unknownCount = 0
            
            // Example: entries with (type, count) of (1,4), (1,2), (3,5) and (7,1) give image 6,
            // video 0, audio 5 and unknown 1. An empty list passes three zeros.
            event.infoList.forEach { fileInfo ->
                when (fileInfo.fileType) {
                    1 -> imageCount += fileInfo.fileCount
                    2 -> videoCount += fileInfo.fileCount
                    3 -> audioCount += fileInfo.fileCount
                    else -> unknownCount += fileInfo.fileCount
                }
            }
            
            AppLog.d(TAG, "文件统计 - 图片: $imageCount, 视频: $videoCount, 音频: $audioCount, 未知: $unknownCount")
            GlobalStateManager.getInstance().updateAllFileCounts(
                imageCount, videoCount, audioCount
            )
            AppLog.d(TAG, "已更新全局缓存 - 图片: $imageCount, 视频: $videoCount, 音频: $audioCount")
            
            // 延迟一下
            delay(100)

            AppLog.d(TAG, "AI眼镜批量导出事件处理完成")
            
        } catch (e: Exception) {
            // Only the message is logged, so no stack trace is kept. A failure inside
            // updateAllFileCounts also skips the delay.
            AppLog.e(TAG, "处理AI眼镜批量导出事件失败: ${e.message}")
        }
    }
    
    override fun getEventType(): Class<AIGlassesBatchExportEvent> {
        return AIGlassesBatchExportEvent::class.java
    }
    
    override fun getPriority(): Int = 100
    
    override fun needImmediateProcess(): Boolean = false
    
    companion object {
        private const val TAG = "AIGlassesBatchExportEventProcessor"
    }
}

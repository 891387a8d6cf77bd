/*
 * Forwards the language that the glasses send back, together with the device MAC, to
 * GlassesAppLanguageCoordinator. Events without a usable MAC are dropped with a warning before the
 * try block. Exceptions thrown by the coordinator are caught and logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator

/**
 * AI 眼镜读取语言返回事件处理器；返回结果交由 [GlassesAppLanguageCoordinator] 处理。
 */
class AIGlassesLanguageEventProcessor : EventProcessor<AIGlassesLanguageEvent> {

    companion object {
        private const val TAG = "AIGlassesLanguageEventProcessor"
    }

    override suspend fun processEvent(event: AIGlassesLanguageEvent, macAddress: String?) {
        // 未带 MAC 不处理
        val mac = macAddress?.takeIf { it.isNotEmpty() }
        if (mac == null) {
            AppLog.w(TAG, "MAC 为空，忽略语言返回: lang=${event.languageCode} flag=${event.sourceFlag}")
            return
        }
        try {
            AppLog.d(TAG, "处理语言返回: lang=${event.languageCode} flag=${event.sourceFlag} mac=$mac")
            GlassesAppLanguageCoordinator.onDeviceLanguageReturned(mac, event)
        } catch (e: Exception) {
            AppLog.e(TAG, "处理语言返回失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesLanguageEvent> {
        return AIGlassesLanguageEvent::class.java
    }

    override fun getPriority(): Int = 3

    override fun needImmediateProcess(): Boolean = true
}

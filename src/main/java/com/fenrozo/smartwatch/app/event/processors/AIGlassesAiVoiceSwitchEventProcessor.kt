/*
 * Saves the glasses' AI voice switch state for one device through DeviceStatusRepository.
 * processEvent logs the event. When a MAC address is present, it starts a separate IO coroutine
 * that upserts the enabled flag, so the call returns before the write finishes. A null address
 * only logs a warning. Errors from the write are caught and logged inside the coroutine, because
 * the outer try block has already exited once launch returns.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AI眼镜AI语音开关事件处理器
 * 负责处理AI眼镜AI语音开关变化并保存到数据库
 */
class AIGlassesAiVoiceSwitchEventProcessor : EventProcessor<AIGlassesAiVoiceSwitchEvent> {

    /**
     * The repository singleton is looked up on first use rather than when the processor is
     * constructed.
     */
    private val deviceStatusRepository: DeviceStatusRepository by lazy { DeviceStatusRepository.instance }


    override suspend fun processEvent(event: AIGlassesAiVoiceSwitchEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "开始处理AI眼镜AI语音开关事件: 开关状态=${event.isEnabled}, 设备=$macAddress")

            // 更新语音唤醒开关状态到数据库
            macAddress?.let { 
                // A fresh CoroutineScope is created for each event and has no parent job, so
                // cancelling the caller's coroutine does not cancel this write.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        deviceStatusRepository.upsertVoiceWake(
                            macAddress = it,
                            enabled = event.isEnabled
                        )
                        AppLog.d(TAG, "AI眼镜AI语音开关事件处理完成，已保存状态: ${event.isEnabled}, 设备=$macAddress")
                    } catch (e: Exception) {
                        AppLog.e(TAG, "更新数据库AI语音开关状态失败: ${e.message}", e)
                    }
                }
            } ?: AppLog.w(TAG, "MAC地址为空，无法保存AI语音开关状态数据")

        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜AI语音开关事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesAiVoiceSwitchEvent> {
        return AIGlassesAiVoiceSwitchEvent::class.java
    }

    override fun getPriority(): Int = 50

    override fun needImmediateProcess(): Boolean = false

    companion object {
        private const val TAG = "AIGlassesAiVoiceSwitchEventProcessor"
    }
}

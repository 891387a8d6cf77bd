/*
 * Records whether the voice link should prefer Bluetooth in the current-device preferences. It
 * does so only for events whose address the validator accepts as the current device. The
 * preference setter takes no address, so whichever accepted event arrives last determines the
 * stored value. Exceptions are logged with their stack trace and swallowed.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.DeviceValidator
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper

/**
 * AI眼镜语音链路优先事件处理器
 * 处理 AIGlassesVoiceLinkPriorityEvent，更新 CurrentDevicePreferenceHelper
 */
class AIGlassesVoiceLinkPriorityEventProcessor : EventProcessor<AIGlassesVoiceLinkPriorityEvent> {

    /**
     * Created on first use, with each processor instance holding its own validator.
     */
    private val deviceValidator: DeviceValidator by lazy { DeviceValidator() }

    override suspend fun processEvent(event: AIGlassesVoiceLinkPriorityEvent, mac: String?) {
        try {
            // The check runs before any logging, so events from other devices are dropped without
            // a log entry.
            if (!deviceValidator.isCurrentDeviceData(mac)) return
            AppLog.d(TAG, "语音链路优先: preferBluetooth=${event.preferBluetooth}, mac=$mac")
            CurrentDevicePreferenceHelper.setVoiceLinkPriorityPreferBluetooth(event.preferBluetooth)
        } catch (e: Exception) {
            AppLog.e(TAG, "处理语音链路优先事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<AIGlassesVoiceLinkPriorityEvent> = AIGlassesVoiceLinkPriorityEvent::class.java

    override fun getPriority(): Int = 50

    override fun needImmediateProcess(): Boolean = false

    companion object {
        private const val TAG = "AIGlassesVoiceLinkPriorityEventProcessor"
    }
}

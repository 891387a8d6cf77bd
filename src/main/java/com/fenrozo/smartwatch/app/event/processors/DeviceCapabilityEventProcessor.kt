/*
 * Passes each device capability event, together with the MAC it arrived with, to
 * GlobalStateManager after logging it. No fields are checked here. A failure is logged with its
 * stack trace and then swallowed.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceCapabilityEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 设备能力位图事件处理器。
 */
class DeviceCapabilityEventProcessor : EventProcessor<DeviceCapabilityEvent> {

    override suspend fun processEvent(event: DeviceCapabilityEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理设备能力位图事件: $event, macAddress=$macAddress")
            GlobalStateManager.getInstance().handleDeviceCapabilityEvent(event, macAddress)
        } catch (e: Exception) {
            AppLog.e(TAG, "处理设备能力位图事件失败: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<DeviceCapabilityEvent> = DeviceCapabilityEvent::class.java

    /**
     * 3 is the lowest priority number of the three processors shown. Like the bind processor, this
     * one also asks for immediate processing.
     */
    override fun getPriority(): Int = 3

    override fun needImmediateProcess(): Boolean = true

    companion object {
        private const val TAG = "DeviceCapabilityEventProcessor"
    }
}

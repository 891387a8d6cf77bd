/*
 * Handles a WAN switch status event by writing the device's enabled flag into its status record,
 * keyed by MAC address. If the MAC is null, the event is logged and dropped. If a record exists,
 * only its Wi-Fi enabled field is updated; otherwise a new record is created with the flag and the
 * other three fields null. Every exception is caught and logged, so a failure never reaches the
 * caller.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 广域网开关状态事件处理器
 * 
 * 负责处理广域网开关状态事件，更新对应设备的广域网开关状态记录
 */
class AIGlassesWanSwitchStatusEventProcessor : EventProcessor<AIGlassesWanSwitchStatusEvent> {
    
    companion object {
        private const val TAG = "AIGlassesWanSwitchStatusEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesWanSwitchStatusEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理广域网开关状态事件: isEnabled=${event.isEnabled}, macAddress=$macAddress")
            
            // Without a MAC there is no key for the status row, so the event is dropped rather
            // than stored.
            if (macAddress == null) {
                AppLog.w(TAG, "MAC地址为空，无法保存广域网开关状态")
                return
            }
            
            // 检查是否已有该设备的状态记录
            val existingStatus = DeviceStatusRepository.getInstance().getByMac(macAddress)
            
            // The existing record is updated one field at a time, so fields set elsewhere keep
            // their values instead of being replaced by the nulls used for new records.
            if (existingStatus != null) {
                // 更新已有记录的Wi-Fi使能状态
                DeviceStatusRepository.getInstance().updateWifiEnabled(macAddress, event.isEnabled)
                AppLog.d(TAG, "广域网开关状态更新成功: $macAddress = ${event.isEnabled}")
            } else {
                // 创建新的设备状态记录
                val newDeviceStatus = DeviceStatus(macAddress, event.isEnabled, null, null, null)
                DeviceStatusRepository.getInstance().insertOrUpdate(newDeviceStatus)
                AppLog.d(TAG, "广域网开关状态新记录创建成功: $macAddress = ${event.isEnabled}")
            }
            
        } catch (e: Exception) {
            // A repository failure is only logged and not rethrown, so the stored record stays as
            // it was.
            AppLog.e(TAG, "处理广域网开关状态事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesWanSwitchStatusEvent> {
        return AIGlassesWanSwitchStatusEvent::class.java
    }
    
    override fun getPriority(): Int {
        return 10
    }
    
    override fun needImmediateProcess(): Boolean {
        // 需要立即处理
        return true
    }
}

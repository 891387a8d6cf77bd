/*
 * Stores the glasses' remove-to-sleep switch state for each device MAC address. processEvent logs
 * the event and returns early when no MAC is given. It then looks up the DeviceStatus row for that
 * MAC. If a row exists, updateSleepEnabled is called on it. Otherwise a new DeviceStatus holding
 * the MAC and the flag is built and inserted. Repository exceptions are caught and logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AIGlasses摘下休眠开关事件处理器
 * 
 */
class AIGlassesRemoveSleepEventProcessor : EventProcessor<AIGlassesRemoveSleepEvent> {
    
    companion object {
        private const val TAG = "AIGlassesRemoveSleepEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesRemoveSleepEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理摘下休眠开关事件: isEnabled=${event.isEnabled}, macAddress=$macAddress")
            
            // 确保有MAC地址
            if (macAddress == null) {
                AppLog.w(TAG, "MAC地址为空，无法保存摘下休眠开关状态")
                // The MAC is the key for the status record, so without one the event is discarded
                // instead of stored.
                return
            }
            
            // 获取设备状态仓库
            val deviceStatusRepository = DeviceStatusRepository.instance
            
            // 检查该MAC地址的记录是否存在
            val existingStatus = deviceStatusRepository.getByMac(macAddress)
            
            // A new DeviceStatus is built only when no row exists, and its remaining properties
            // take the constructor defaults. For example, an unknown MAC with isEnabled=false
            // yields a record with sleepEnabled=false.
            if (existingStatus != null) {
                // 记录存在，更新摘下休眠开关状态
                deviceStatusRepository.updateSleepEnabled(macAddress, event.isEnabled)
                AppLog.d(TAG, "摘下休眠开关状态更新成功: $macAddress = ${event.isEnabled}")
            } else {
                // 记录不存在，创建新的设备状态记录
                val deviceStatus = DeviceStatus(
                    macAddress = macAddress,
                    sleepEnabled = event.isEnabled
                )
                deviceStatusRepository.insertOrUpdate(deviceStatus)
                AppLog.d(TAG, "摘下休眠开关状态新记录创建成功: $macAddress = ${event.isEnabled}")
            }
            
        } catch (e: Exception) {
            // Errors from the lookup or either write end here and are not rethrown.
            AppLog.e(TAG, "处理摘下休眠开关事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesRemoveSleepEvent> {
        return AIGlassesRemoveSleepEvent::class.java
    }
    
    override fun needImmediateProcess(): Boolean {
        return true
    }
    
    override fun getPriority(): Int {
        // Fixed priority 10, the same value the Wi-Fi hotspot processor returns.
        return 10
    }
}

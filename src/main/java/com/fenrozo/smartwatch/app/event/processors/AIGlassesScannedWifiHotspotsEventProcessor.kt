/*
 * Forwards the list of Wi-Fi hotspots scanned by the glasses to the GlobalStateManager singleton.
 * processEvent logs the hotspot count and hands the whole list and the MAC address to
 * handleScannedWifiHotspotsEvent. It then logs success. Nothing is filtered or stored in this
 * class, so an empty list is forwarded like any other.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜扫描到的WiFi热点事件处理器
 * 
 * 处理AI眼镜扫描到的WiFi热点相关事件，包括：
 * - AIGlassesScannedWifiHotspotsEvent: AI眼镜扫描到的WiFi热点
 * 
 * 核心功能：
 * - 接收WiFi热点信息并转发给专门的管理器处理
 * - 连接事件系统和具体业务逻辑
 */
class AIGlassesScannedWifiHotspotsEventProcessor : EventProcessor<AIGlassesScannedWifiHotspotsEvent> {
    
    companion object {
        private const val TAG = "AIGlassesScannedWifiHotspotsEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesScannedWifiHotspotsEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理扫描到的WiFi热点事件: 热点数量=${event.wifiHotspots.size}, macAddress=$macAddress")
            
            // 使用GlobalStateManager保存WiFi热点数据
            GlobalStateManager.getInstance().handleScannedWifiHotspotsEvent(event.wifiHotspots, macAddress)
            
            // Reached only if the handler returns without throwing. The count is read from the
            // event again, not from the manager.
            AppLog.d(TAG, "WiFi热点数据已成功缓存到GlobalStateManager，共 ${event.wifiHotspots.size} 个热点")
        } catch (e: Exception) {
            // Handler failures are logged and swallowed, so the success log above is skipped.
            AppLog.e(TAG, "处理扫描到的WiFi热点事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesScannedWifiHotspotsEvent> {
        return AIGlassesScannedWifiHotspotsEvent::class.java
    }
    
    override fun needImmediateProcess(): Boolean {
        return true
    }
    
    override fun getPriority(): Int {
        // Fixed priority 10, matching the remove-sleep processor.
        return 10
    }
}

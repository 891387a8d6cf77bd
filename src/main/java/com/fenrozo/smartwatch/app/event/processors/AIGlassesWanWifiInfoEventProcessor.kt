/*
 * Turns a WAN Wi-Fi info event into stored connection data keyed by device MAC. The case depends
 * on whether the SSID and password are blank. If both are blank, the device's saved connection
 * info is deleted. If the SSID is not blank, the SSID and password are saved and the SSID is then
 * recorded as the last connected one in the Wi-Fi list store. A blank SSID with a non-blank
 * password is skipped. A null MAC stops either write. Exceptions are caught and logged.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.db.repository.NetworkConnectionInfoRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 广域网WiFi信息事件处理器
 * 
 * 负责处理广域网WiFi信息事件，保存WiFi连接信息到数据库
 */
class AIGlassesWanWifiInfoEventProcessor : EventProcessor<AIGlassesWanWifiInfoEvent> {
    
    companion object {
        private const val TAG = "AIGlassesWanWifiInfoEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesWanWifiInfoEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理广域网WiFi信息事件: ssid=${event.ssid}, macAddress=$macAddress")
            
            // SSID和密码都为空时删除已存在的WiFi连接信息
            if (event.ssid.isBlank() && event.password.isBlank()) {
                AppLog.i(TAG, "SSID和密码都为空，删除已存在的WiFi连接信息")
                
                // With a null MAC nothing is deleted, but the return below still runs, so a blank
                // event never reaches the save path.
                macAddress?.let { mac ->
                    // 删除WiFi连接信息
                    val networkConnectionRepository = NetworkConnectionInfoRepository.getInstance()
                    networkConnectionRepository.deleteByMacAddress(mac)
                    
                    AppLog.d(TAG, "已删除MAC地址为 $mac 的WiFi连接信息，并清空最近连接SSID")
                }
                return
            }
            
            // SSID不为空时保存WiFi连接信息
            if (event.ssid.isNotBlank()) {
                AppLog.i(TAG, "SSID不为空，保存WiFi连接信息")
                
                if (macAddress == null) {
                    AppLog.w(TAG, "MAC地址为空，无法保存WiFi连接信息")
                    return
                }
                
                // 获取WiFi连接信息仓库实例
                val wifiRepository = NetworkConnectionInfoRepository.getInstance()
                
                // 保存网络连接信息
                wifiRepository.saveNetworkInfoSync(macAddress, event.ssid, event.password)
                
                // 更新最后一次连接的SSID
                val wifiListRepository = AIGlassesWanWifiListInfoRepository.getInstance()
                wifiListRepository.updateLastConnectedSsid(macAddress, event.ssid)
                
                AppLog.d(TAG, "已保存WiFi连接信息并更新最近连接SSID: ${event.ssid}")
            } else {
                // The only case left is a blank SSID with a non-blank password, which writes
                // nothing.
                AppLog.w(TAG, "SSID为空但密码不为空，跳过保存（可能是无效数据）")
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "处理广域网WiFi信息事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesWanWifiInfoEvent> {
        return AIGlassesWanWifiInfoEvent::class.java
    }
    
    override fun getPriority(): Int {
        return 10
    }
    
    override fun needImmediateProcess(): Boolean {
        // 需要立即处理
        return true
    }
}

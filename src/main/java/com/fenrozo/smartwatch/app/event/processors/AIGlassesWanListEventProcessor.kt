/*
 * Mirrors the WAN WiFi list reported by the glasses into a per-device store. A null or blank MAC
 * address ends processing before any repository call. An empty list deletes the stored list for
 * that address. A non-empty list is passed to the repository, and each entry is then logged with
 * its password masked. All the work runs in the caller's coroutine, and any exception is logged
 * and swallowed, so the caller never sees a failure.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * AI眼镜广域网WiFi列表事件处理器
 * 专门处理来自AIGlassesWanListEvent的广域网WiFi列表事件
 * 
 * 设计原则：
 * 1. 接收广域网WiFi列表事件
 * 2. 根据WiFi列表是否为空进行不同处理：
 *    - WiFi列表为空：删除已存在的WiFi列表信息
 *    - WiFi列表不为空：保存WiFi列表信息
 */
class AIGlassesWanListEventProcessor : EventProcessor<AIGlassesWanListEvent> {
    
    companion object {
        private const val TAG = "AIGlassesWanListEventProcessor"
    }
    
    override suspend fun processEvent(event: AIGlassesWanListEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理广域网WiFi列表事件: wifiCount=${event.wifiList.size}, macAddress=$macAddress")
            
            // 验证MAC地址参数
            if (macAddress.isNullOrBlank()) {
                // Unlike the voice-tone processor, this also rejects an empty or whitespace-only
                // address.
                AppLog.w(TAG, "MAC地址为空，无法保存WiFi列表信息")
                return
            }
            
            // 根据WiFi列表是否为空进行不同处理
            if (event.wifiList.isEmpty()) {
                // WiFi列表为空：删除已存在的WiFi列表信息
                AppLog.i(TAG, "WiFi列表为空，删除已存在的WiFi列表信息")
                // An empty list acts as a clear. For example, if zero networks are reported for a
                // MAC address, the entries saved earlier for that address are removed.
                val repository = AIGlassesWanWifiListInfoRepository.getInstance()
                repository.deleteByMacAddress(macAddress)
                AppLog.d(TAG, "已删除MAC地址为 $macAddress 的WiFi列表信息")
            } else {
                // WiFi列表不为空：保存WiFi列表信息
                AppLog.i(TAG, "WiFi列表不为空，保存WiFi列表信息，共 ${event.wifiList.size} 个WiFi")
                // Called directly rather than launched, so the entry log below runs only if this
                // call returns without throwing.
                AIGlassesWanWifiListInfoRepository.getInstance()
                .handleWanWifiListEventSync(event.wifiList, macAddress)
                
                // 记录WiFi列表内容（密码不写入日志）
                event.wifiList.forEachIndexed { index, wifiInfo ->
                    AppLog.d(TAG, "WiFi[${index}]: ID=${wifiInfo.id}, 名称=${wifiInfo.name}, 密码=******")
                }
            }
            
        } catch (e: Exception) {
            // Covers both branches: a failed delete or save is only logged and never rethrown.
            AppLog.e(TAG, "处理广域网WiFi列表事件失败: ${e.message}", e)
        }
    }
    
    override fun getEventType(): Class<AIGlassesWanListEvent> = AIGlassesWanListEvent::class.java
    
    /**
     * WiFi列表事件需要立即处理
     */
    override fun needImmediateProcess(): Boolean = true
    
    /**
     * Returns 10, between the WAN status processor's 5 and the voice-tone processor's 50.
     */
    override fun getPriority(): Int = 10
}

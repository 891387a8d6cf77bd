/*
 * Holds the glasses' WiFi connection status, on/off flag and an accumulated list of scanned
 * hotspots, each in its own atomic so readers on any thread see whole values. Setters read the
 * current value and swap it with compareAndSet, logging when the swap succeeds.
 * setScannedWifiHotspots replaces the list when its SSID content changes, while addWifiHotspots
 * only appends unseen SSIDs, so repeated scans accumulate until clearWifiHotspots or
 * clearAllWifiStates. The two summary methods build log-friendly text from these values.
 */
package com.fenrozo.smartwatch.app.global

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiHotspot
import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * WiFi状态管理器
 * 用于管理AI眼镜设备的WiFi相关状态：
 * - WiFi连接状态
 * - WiFi开关状态
 * - 扫描到的WiFi热点列表
 *
 * 设计说明：
 * - 使用AtomicReference确保线程安全
 * - 包含状态描述方法
 */
class WifiStateManager {

    companion object {
    }

    // WiFi连接状态，使用AtomicReference保证线程安全
    private val wanConnectionStatus = AtomicReference<AIGlassesWanStatusEvent.WanConnectionStatus>(
        AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED
    )

    // WiFi开关状态，使用AtomicBoolean保证线程安全
    private val wifiEnabled = AtomicBoolean(false)

    // WiFi热点列表，使用AtomicReference保证线程安全
    private val scannedHotspots = AtomicReference<List<AIGlassesWifiHotspot>>(emptyList())

    /**
     * 获取当前WiFi连接状态
     * @return WanConnectionStatus 当前连接状态
     */
    fun getWifiConnectionStatus(): AIGlassesWanStatusEvent.WanConnectionStatus {
        return wanConnectionStatus.get()
    }

    /**
     * 设置WiFi连接状态
     * @param status 新的连接状态
     */
    fun setWifiConnectionStatus(status: AIGlassesWanStatusEvent.WanConnectionStatus) {
        // Because the value just read is the expected value, the swap fails only if another thread
        // wrote in between; a repeated status still succeeds and logs the same value on both
        // sides.
        val oldStatus = wanConnectionStatus.get()
        if (wanConnectionStatus.compareAndSet(oldStatus, status)) {
            AppLog.i("WifiStateManager", "WiFi连接状态变化: $oldStatus -> $status")
        }
    }

    /**
     * 获取WiFi开关状态
     * @return Boolean WiFi是否已开启
     */
    fun isWifiEnabled(): Boolean {
        return wifiEnabled.get()
    }

    /**
     * 设置WiFi开关状态
     * @param enabled WiFi是否已开启
     */
    fun setWifiEnabled(enabled: Boolean) {
        // Same read-then-swap pattern; setting true when already true still logs true -> true.
        val oldEnabled = wifiEnabled.get()
        if (wifiEnabled.compareAndSet(oldEnabled, enabled)) {
            AppLog.i("WifiStateManager", "WiFi开关状态变化: $oldEnabled -> $enabled")
        }
    }

    /**
     * 获取扫描到的WiFi热点列表
     * @return List<AIGlassesWifiHotspot> WiFi热点列表
     */
    fun getScannedWifiHotspots(): List<AIGlassesWifiHotspot> {
        return scannedHotspots.get()
    }

    /**
     * 设置扫描到的WiFi热点列表
     * @param hotspots WiFi热点列表
     */
    fun setScannedWifiHotspots(hotspots: List<AIGlassesWifiHotspot>) {
        val oldHotspots = scannedHotspots.get()

        // 检查热点列表是否有实质性变化
        val hasChanged = oldHotspots.size != hotspots.size ||
                        !oldHotspots.map { it.ssid }.toSet()
                            .equals(hotspots.map { it.ssid }.toSet())

        // hasChanged compares only the count and the set of SSIDs, so signal strength or order
        // changes are ignored: old [A, B] and new [B, A] are skipped, while [A, A] versus [A, B]
        // have different SSID sets and replace the list.
        if (hasChanged && scannedHotspots.compareAndSet(oldHotspots, hotspots)) {
            AppLog.i("WifiStateManager", "WiFi热点列表更新: 从 ${oldHotspots.size} 个热点更新为 ${hotspots.size} 个热点")
        } else if (!hasChanged) {
            AppLog.d("WifiStateManager", "WiFi热点列表无变化，跳过更新: ${hotspots.size} 个热点")
        }
    }

    /**
     * 添加扫描到的WiFi热点列表（增量更新）
     * 只添加不在当前列表中的新热点，保留所有已存在的热点
     * @param newHotspots 新扫描到的WiFi热点列表
     */
    fun addWifiHotspots(newHotspots: List<AIGlassesWifiHotspot>) {
        val currentHotspots = scannedHotspots.get()
        // Membership is decided by SSID alone, so a rescanned hotspot with a new signal strength
        // keeps its stored entry; for example current [A] and new [A, B] merge to [A, B].
        val currentSSIDs = currentHotspots.map { it.ssid }.toSet()

        AppLog.d("WifiStateManager", "当前已有热点数量: ${currentHotspots.size}, 新扫描到热点数量: ${newHotspots.size}")

        // 过滤出新的热点（SSID不在当前列表中的）
        val uniqueNewHotspots = newHotspots.filter { newHotspot ->
            !currentSSIDs.contains(newHotspot.ssid)
        }

        if (uniqueNewHotspots.isNotEmpty()) {
            // 合并：当前列表 + 新热点
            val mergedHotspots = currentHotspots + uniqueNewHotspots
            // The merged list is always larger than the list it was built from. If another thread
            // replaced the list after it was read, the merge is redone against the newer list.
            if (!scannedHotspots.compareAndSet(currentHotspots, mergedHotspots)) {
                // Retrying with the original input re-filters it against the newer list, so SSIDs
                // the other thread added are not appended a second time.
                addWifiHotspots(newHotspots)
                return
            }
            AppLog.i("WifiStateManager", "成功添加了 ${uniqueNewHotspots.size} 个新的WiFi热点，总热点数从 ${currentHotspots.size} 增加到 ${mergedHotspots.size}")

            // 详细记录新增的热点
            uniqueNewHotspots.forEach { hotspot ->
                AppLog.d("WifiStateManager", "新增热点: SSID=${hotspot.ssid}, 信号强度=${hotspot.signalStrength}")
            }
        } else {
            AppLog.d("WifiStateManager", "所有扫描到的热点都已存在，无需添加新热点")
        }
    }

    /**
     * 清除WiFi热点列表
     */
    fun clearWifiHotspots() {
        val oldHotspots = scannedHotspots.get()
        if (scannedHotspots.compareAndSet(oldHotspots, emptyList())) {
            AppLog.i("WifiStateManager", "清除所有WiFi热点数据")
        }
    }

    /**
     * 清除所有WiFi相关状态
     */
    fun clearAllWifiStates() {
        AppLog.i("WifiStateManager", "清除所有WiFi状态")
        // The three fields are reset one after another, not as a unit, so a concurrent reader may
        // briefly see a mix of old and cleared values.
        wanConnectionStatus.set(AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED)
        wifiEnabled.set(false)
        scannedHotspots.set(emptyList())
    }

    /**
     * 获取WiFi热点缓存统计信息
     * @return 包含缓存信息的字符串
     */
    fun getWifiHotspotsStats(): String {
        // The list is read once, so the total and the listed entries come from the same snapshot.
        val hotspots = getScannedWifiHotspots()
        return buildString {
            appendLine("=== WiFi热点缓存统计 ===")
            appendLine("累积热点总数: ${hotspots.size}")
            if (hotspots.isNotEmpty()) {
                appendLine("热点列表:")
                hotspots.forEachIndexed { index, hotspot ->
                    appendLine("  [$index] SSID=${hotspot.ssid}, 信号强度=${hotspot.signalStrength}")
                }
            } else {
                appendLine("暂无缓存的热点")
            }
        }
    }

    /**
     * 获取当前WiFi状态摘要
     * @return 包含所有WiFi状态信息的字符串
     */
    fun getWifiStatusSummary(): String {
        return buildString {
            appendLine("=== WiFi状态摘要 ===")
            // Each getter is read separately, so the three lines can reflect states from different
            // moments under concurrent updates.
            appendLine("WiFi连接状态: ${getWifiConnectionStatus()}")
            appendLine("WiFi开关状态: ${if (isWifiEnabled()) "开启" else "关闭"}")
            appendLine("扫描到的WiFi热点数量: ${getScannedWifiHotspots().size}")
        }
    }
}

/*
 * Passes each battery event, with its MAC address, to GlobalStateManager. While DebugManager's
 * BATTERY_DEBUG feature is enabled, it also writes a formatted record of the event through
 * AppLog.file under the name BatteryDebug. The state update runs first, so if it throws, the
 * record is skipped and the error is logged. saveBatteryLogToFile catches its own errors, so a
 * failed record cannot undo or block the saved state.
 */
package com.fenrozo.smartwatch.app.event.processors

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.smartwatch.app.event.EventProcessor
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * AI眼镜电池事件处理器
 * 负责处理AI眼镜电池变化
 */
class AIGlassesBatteryEventProcessor : EventProcessor<BatteryEvent> {

    override suspend fun processEvent(event: BatteryEvent, macAddress: String?) {
        try {
            AppLog.d(TAG, "处理AI眼镜电池事件: method=${event}, macAddress=$macAddress")

            // 交给GlobalStateManager保存电池状态
            GlobalStateManager.getInstance().handleBatteryEvent(event, macAddress)
            AppLog.d(TAG, "AI眼镜电池状态已保存到GlobalStateManager: ${event.isCharging}")
            
            // 保存电量数据到文件（仅调试模式）
            if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BATTERY_DEBUG)) {
                saveBatteryLogToFile(event, macAddress)
            }

        } catch (e: Exception) {
            AppLog.e(TAG, "处理AI眼镜电池事件失败: ${e.message}", e)
        }
    }

    /**
     * 构建电量日志条目
     */
    private fun buildBatteryLogEntry(
        battery: Int,
        isCharging: Boolean,
        originalBattery: Int,
        macAddress: String,
        timestamp: String
    ): String {
        // trimMargin strips everything up to and including each leading "|". This yields a
        // bracketed timestamp line, two-space-indented field lines and a closing --- separator.
        // The blank first and last lines are dropped.
        return """
            |[$timestamp] BatteryEvent接收
            |  电量(battery): ${battery}%
            |  充电状态(isCharging): $isCharging
            |  原始电量(originalBattery): $originalBattery
            |  设备MAC(macAddress): $macAddress
            |  ---
        """.trimMargin()
    }

    /**
     * 保存电量日志到文件
     */
    private fun saveBatteryLogToFile(event: BatteryEvent, macAddress: String?) {
        try {
            val timestamp = dateFormat.format(Date())
            // The MAC address parameter takes precedence over the event's own address. If both are
            // null, the entry records the fixed placeholder text instead.
            val actualMacAddress = macAddress ?: event.macAddress ?: "未知"
            val logEntry = buildBatteryLogEntry(
                event.battery,
                event.isCharging,
                event.originalBattery,
                actualMacAddress,
                timestamp
            )
            
            // 使用AppLog的文件输出功能
            AppLog.file("BatteryDebug", logEntry.trim())
        } catch (e: Exception) {
            AppLog.e(TAG, "保存电量日志异常: ${e.message}", e)
        }
    }

    override fun getEventType(): Class<BatteryEvent> {
        return BatteryEvent::class.java
    }

    override fun getPriority(): Int = 3

    override fun needImmediateProcess(): Boolean = true

    companion object {
        private const val TAG = "AIGlassesBatteryEventProcessor"
        
        /**
         * 日期格式化器
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    }
}

/*
 * Battery debug screen that receives BatteryEvent through EventBus on the main thread. It shows
 * the latest values in a panel and keeps an in-memory rolling text log, and also writes each entry
 * to the file log through AppLog. Every caller first adds entries with appendLog, which trims the
 * buffer to maxLogLines, and then calls refreshLogView, which copies the buffer into the
 * scrollable TextView and scrolls to the bottom. The buttons either clear the buffer or zip and
 * share the log directory through LogExportManager. Access to the buffer is synchronized on
 * logBuilder, and the buffer is emptied in onDestroy.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.ScrollView
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugBatteryBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.app.utils.LogExportManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugBatteryActivity :
    BaseMvvmActivity<ActivityDebugBatteryBinding, DebugMainViewModel>(R.layout.activity_debug_battery) {

    /** 日志缓冲区，用于存储接收到的事件日志 */
    private val logBuilder = StringBuilder()

    /** 最大日志行数，超过后自动清理旧记录 */
    private val maxLogLines = 500

    /**
     * This single shared formatter is used only from initView, click handlers and the MAIN-mode
     * subscriber, all of which run on the main thread.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 初始化按钮点击
        bindButtonListeners()
        setupLogView()

        // 输出初始日志
        appendLog("[${timeFormat.format(Date())}] 电量调试已启动，等待接收BatteryEvent事件...")
        // Appending alone does not update the TextView; this puts the startup line on screen.
        refreshLogView()
    }

    private fun setupLogView() {
        // Lets the TextView scroll its own content when it has no ScrollView parent.
        mBinding.tvBatteryLog.movementMethod = ScrollingMovementMethod()
    }

    // ==================== 电池信息展示 ====================

    /**
     * 更新电量信息面板
     */
    private fun showBatteryInfo(
        battery: Int,
        isCharging: Boolean,
        originalBattery: Int,
        macAddress: String,
        timestamp: String
    ) {
        // The values are printed as received, with no range check or clamping.
        mBinding.tvBatteryLevel.text = "电量: ${battery}%"
        mBinding.tvIsCharging.text = "充电状态: ${if (isCharging) "充电中" else "未充电"}"
        mBinding.tvOriginalBattery.text = "原始电量: $originalBattery"
        mBinding.tvMacAddress.text = "设备MAC: $macAddress"
        mBinding.tvEventTime.text = "接收时间: $timestamp"
    }

    // ==================== 日志展示 ====================

    /**
     * 刷新日志显示并自动滚动到底部
     */
    private fun refreshLogView() {
        synchronized(logBuilder) {
            // The whole buffer is rewritten on every call, which is at most maxLogLines lines.
            mBinding.tvBatteryLog.text = logBuilder.toString()
            // 滚动到底部
            val scrollView = mBinding.tvBatteryLog.parent as? ScrollView
            // post defers the scroll until the new text has been laid out, so fullScroll sees the
            // final height. If the parent is not a ScrollView, the safe cast gives null and
            // scrolling is skipped.
            scrollView?.post {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * 追加一行日志
     */
    private fun appendLog(logEntry: String) {
        synchronized(logBuilder) {
            logBuilder.append(logEntry).append("\n")
            // 超出最大行数时清理旧记录
            val lines = logBuilder.split("\n")
            if (lines.size > maxLogLines) {
                val kept = lines.drop(lines.size - maxLogLines)
                logBuilder.clear()
                logBuilder.append(kept.joinToString("\n"))
            }
        }
    }

    /**
     * 构建详细的事件日志内容
     */
    private fun buildEventLogText(
        battery: Int,
        isCharging: Boolean,
        originalBattery: Int,
        macAddress: String,
        timestamp: String
    ): String {
        // trimMargin removes the blank first and last lines and the indentation up to each "|".
        // Every event therefore adds six lines toward the 500-line limit.
        return """
            |[$timestamp] BatteryEvent接收
            |  电量(battery): $battery%
            |  充电状态(isCharging): $isCharging
            |  原始电量(originalBattery): $originalBattery
            |  设备MAC(macAddress): $macAddress
            |  ---
        """.trimMargin()
    }

    // ==================== 按钮事件 ====================

    /**
     * 导出并分享当前的日志目录（ZIP）
     */
    private fun exportLog() {
        try {
            val manager = LogExportManager
            val files = manager.getLogFileInfo()
            // An empty file list means there is nothing to zip, so the method returns before
            // sharing and before logging an export.
            if (files.isEmpty()) {
                ToastUtils.showShort("日志目录为空；请先产生若干 Battery 事件后再试")
                return
            }
            manager.exportAndShareCurrentLog(this)

            val exportedAt = "[${timeFormat.format(Date())}]"
            val exportMessage = "$exportedAt 已分享日志目录 (Zip)"
            appendLog(exportMessage)
            refreshLogView()
            AppLog.file("BatteryDebug", exportMessage)

            ToastUtils.showShort("已分享日志目录")
        } catch (e: Exception) {
            // e.message may be null, in which case the text shows "null".
            val errorMsg = "[${timeFormat.format(Date())}] 导出失败: ${e.message}"
            appendLog(errorMsg)
            refreshLogView()
            AppLog.file("BatteryDebug", errorMsg)
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 按钮点击监听
     */
    private fun bindButtonListeners() {
        mBinding.btnClearLog.setOnClickListener {
            // The refresh runs inside the same lock, so the view shows the empty buffer.
            synchronized(logBuilder) {
                logBuilder.clear()
                refreshLogView()
            }
        }

        mBinding.btnExportLog.setOnClickListener {
            exportLog()
        }
    }

    // ==================== EventBus 监听 ====================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryEvent(event: BatteryEvent?) {
        // The parameter is nullable, and null events are ignored without logging.
        if (event == null) {
            return
        }
        try {
            val battery = event.battery
            val isCharging = event.isCharging
            val originalBattery = event.originalBattery
            // Both a null and an empty MAC fall back to "未知".
            val macAddress = event.macAddress.takeIf { !it.isNullOrEmpty() } ?: "未知"
            // The timestamp is the phone's time of receipt, not a time taken from the event.
            val timestamp = timeFormat.format(Date())

            // 更新电量信息面板
            showBatteryInfo(battery, isCharging, originalBattery, macAddress, timestamp)

            // 追加详细日志
            val logText = buildEventLogText(
                battery, isCharging, originalBattery, macAddress, timestamp
            )
            // The panel keeps only the latest event, while the log keeps the history.
            appendLog(logText)
            refreshLogView()
            AppLog.file("BatteryDebug", logText)
        } catch (e: Exception) {
            val errorMsg = "[${timeFormat.format(Date())}] 处理BatteryEvent异常: ${e.message}"
            appendLog(errorMsg)
            refreshLogView()
            AppLog.file("BatteryDebug", errorMsg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Activity销毁时清理日志缓冲区
        synchronized(logBuilder) { logBuilder.clear() }
    }
}

/*
 * Debug screen that lists the log files and exports or clears them through LogExportManager.
 * initView wires the buttons, makes the info text scrollable and fills it once. refreshLogInfo
 * rebuilds the whole listing from the directory path, the total size and an entry per file. Each
 * export action passes this activity to LogExportManager and turns any thrown exception into a
 * toast. Clearing goes through a confirmation dialog and then refreshes the listing.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugLogBinding
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.LogExportManager
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 日志管理调试页
 *
 * 功能:
 * 1. 查看日志文件列表
 * 2. 导出当前日志
 * 3. 导出最近N天日志
 * 4. 导出所有日志
 * 5. 清理所有日志
 */
class DebugLogActivity : BaseMvvmActivity<ActivityDebugLogBinding, DebugMainViewModel>(R.layout.activity_debug_log) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bindButtons()
        setupLogView()
        // Initial fill; later refreshes come from the refresh button and after clearing.
        refreshLogInfo()
    }

    private fun bindButtons() {
        mBinding.btnRefresh.setOnClickListener {
            refreshLogInfo()
        }

        mBinding.btnExportAll.setOnClickListener {
            exportAllLogs()
        }

        mBinding.btnExportCurrent.setOnClickListener {
            exportCurrentLog()
        }

        mBinding.btnExportRecent.setOnClickListener {
            exportRecentLogs()
        }

        mBinding.btnExportAiVoice.setOnClickListener {
            exportAiVoiceLog()
        }

        mBinding.btnExportTtsAudio.setOnClickListener {
            exportTtsAudio()
        }

        mBinding.btnClearLogs.setOnClickListener {
            confirmClearLogs()
        }
    }

    private fun setupLogView() {
        // ScrollingMovementMethod lets the TextView scroll its own content, which the listing
        // needs because it grows with the number of files.
        mBinding.tvLogInfo.movementMethod = ScrollingMovementMethod()
    }

    /**
     * 刷新日志信息
     */
    private fun refreshLogInfo() {
        try {
            // Reads the file list, directory path and total size. An exception from any of them
            // replaces the whole listing with the error text.
            val logFiles = LogExportManager.getLogFileInfo()
            val logPath = LogExportManager.getLogDirectoryPath()
            val totalSize = LogExportManager.getTotalLogSize()

            val info = StringBuilder()
            info.append("=== 日志信息 ===\n\n")
            // A null directory path is shown as not initialised rather than as "null".
            info.append("日志目录: ${logPath ?: "未初始化"}\n")
            info.append("总文件数: ${logFiles.size}\n")
            info.append("总大小: ${LogExportManager.formatFileSize(totalSize)}\n\n")

            // An empty list still shows the header with a count of 0 and the total size, followed
            // by a no-files line.
            if (logFiles.isEmpty()) {
                info.append("暂无日志文件\n")
            } else {
                info.append("=== 日志文件列表 ===\n\n")
                // Numbering starts at 1, so the first file appears as "1. name".
                logFiles.forEachIndexed { index, file ->
                    info.append("${index + 1}. ${file.name}\n")
                    info.append("   大小: ${file.formattedSize}\n")
                    info.append("   修改时间: ${file.formattedTime}\n")
                    info.append("   路径: ${file.path}\n\n")
                }
            }

            // The text is assigned once, after building, so a partially built listing is never
            // shown.
            mBinding.tvLogInfo.text = info.toString()

        } catch (e: Exception) {
            // On failure the error appears both in the view and in a toast.
            mBinding.tvLogInfo.text = "获取日志信息失败: ${e.message}"
            ToastUtils.showShort("刷新失败: ${e.message}")
        }
    }

    /**
     * 导出所有日志
     */
    private fun exportAllLogs() {
        try {
            // Exceptions thrown while exporting are caught and shown as a toast; the listing is
            // not refreshed.
            LogExportManager.exportAndShareAllLogs(this)
        } catch (e: Exception) {
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 导出当前日志
     */
    private fun exportCurrentLog() {
        try {
            LogExportManager.exportAndShareCurrentLog(this)
        } catch (e: Exception) {
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 导出最近N天日志
     */
    private fun exportRecentLogs() {
        try {
            // The window is fixed at 7 days, although the method's comment says N days.
            LogExportManager.exportAndShareRecentLogs(this, 7)
        } catch (e: Exception) {
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 导出 AI 语音相关日志
     */
    private fun exportAiVoiceLog() {
        try {
            LogExportManager.exportAndShareAiVoiceLog(this)
        } catch (e: Exception) {
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 导出 TTS 音频文件
     */
    private fun exportTtsAudio() {
        try {
            // Uses the same catch-and-toast handling as the log exports.
            LogExportManager.exportTtsAudio(this)
        } catch (e: Exception) {
            ToastUtils.showShort("导出失败: ${e.message}")
        }
    }

    /**
     * 确认清理所有日志
     */
    private fun confirmClearLogs() {
        // Clearing runs only from the dialog's confirm action; cancel does nothing.
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = "清空全部日志",
            message = "警告：此操作将清空本地所有日志文件与导出压缩包，此操作不可逆！\n\n确定要继续吗？",
            confirmText = "确定",
            cancelText = "取消",
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {
                    // 用户取消，不执行操作
                }

                override fun onConfirm() {
                    clearLogs()
                }
            }
        )
    }

    /**
     * 清理所有日志
     */
    private fun clearLogs() {
        try {
            // The refresh runs only if clearing did not throw, so the listing then shows the
            // directory after clearing. On failure the old listing stays and a toast reports the
            // error.
            LogExportManager.clearAllLogs()
            refreshLogInfo()
        } catch (e: Exception) {
            ToastUtils.showShort("清理失败: ${e.message}")
        }
    }
}

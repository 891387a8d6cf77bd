/*
 * Runnable that deletes each selected recording's local file, removes the matching items from the
 * recording list by id, then exits selection mode.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.model.home.RecordingItem

/**
 * 确认删除选中的录音：删除文件并增量从列表移除
 */
internal class ConfirmDeleteSelectedRecordingsBlock(
    private val selectedRecordings: List<RecordingItem>,
    private val viewModel: RecordingViewModel) : Runnable {
    override fun run() {
            try {
                // 删除所有选中的录音文件
                selectedRecordings.forEach { recording ->
                    viewModel.deleteLocalRecordingFile(recording.filePath)
                }

                // 增量更新列表：移除选中的录音项
                val updatedList = viewModel.recordingList.value?.toMutableList() ?: mutableListOf()
                // Items are removed when their id equals any selected id, whatever their other
                // fields.
                updatedList.removeAll { recording ->
                    selectedRecordings.any { it.id == recording.id }
                }
                viewModel.recordingList.value = updatedList

                // 退出选择模式
                viewModel.exitSelectionMode()
                viewModel.logI("confirmDeleteSelectedRecordings", "删除${selectedRecordings.size}条录音成功")
            } catch (e: Exception) {
                // An exception from any deletion skips the remaining files, the list update and
                // the exit from selection mode; it is only logged.
                viewModel.logE("confirmDeleteSelectedRecordings", "删除录音失败", e)
            }
    }
}

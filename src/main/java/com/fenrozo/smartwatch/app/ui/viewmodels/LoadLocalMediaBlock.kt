/*
 * Runnable that publishes the view model's local audio files as RecordingItems, newest first, 25
 * per page. A fresh load resets currentPage to 0 and replaces the list, while a load-more advances
 * the page and appends to the list's current value. Each path raises its own loading flag at the
 * start and clears it at the end, and only a fresh load hands all sorted files to the legacy
 * transcoding check.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.model.home.RecordingItem

/**
 * loadLocalMedia 的加载逻辑
 *
 * 扫描本地已下载的录音文件列表，首次加载直接发送列表，追加加载时合并后发送
 */
internal class LoadLocalMediaBlock(
    private val loadMore: Boolean,
    private val viewModel: RecordingViewModel,
    private val showLoadingOverlay: Boolean) : Runnable {
    override fun run() {
            if (loadMore) {
                // 追加加载
                viewModel.isLoadingMoreRecordings.postValue(true)
                // Incremented before the range is computed, so currentPage names the page being
                // loaded.
                viewModel.currentPage++
            } else {
                // 首次加载或刷新
                viewModel.currentPage = 0
                if (showLoadingOverlay) {
                    viewModel.isLoadingLocalMedia.postValue(true)
                }
            }

            // 从整个文件夹获取所有音频文件（最新日期优先排序）
            val sortedFiles = viewModel.localAudioFiles.sortedByDescending { it.lastModified() }
            val totalFiles = sortedFiles.size
            viewModel.totalRecordingsCount.postValue(totalFiles)

            // 计算当前页需要加载的文件范围（每页25个）
            val startIndex = viewModel.currentPage * 25
            // Example: with 60 files, page 2 gives startIndex 50 and endIndex 60, a final page of
            // 10.
            val endIndex = minOf(startIndex + 25, totalFiles)
            val pageFiles = sortedFiles.subList(startIndex, endIndex)

            viewModel.logI("loadLocalMedia", "分页加载 - 页码: ${viewModel.currentPage}, 本页文件数: ${pageFiles.size}, 总文件数: $totalFiles")

            val recordingItems = pageFiles.map {
                RecordingItem(
                    id = it.absolutePath, // 使用绝对路径作为ID，确保唯一性
                    fileName = it.name,
                    filePath = it.absolutePath,
                    duration = viewModel.getAudioDuration(it.absolutePath)
                )
            }

            // 首次加载直接发送，追加加载时合并列表后发送
            if (loadMore) {
                val currentList = viewModel.recordingList.value ?: emptyList()
                val updatedList = currentList.toMutableList()
                updatedList.addAll(recordingItems)
                viewModel.recordingList.postValue(updatedList)
                viewModel.logI("loadLocalMedia", "追加加载完成，当前列表共${updatedList.size}个文件")
            } else {
                viewModel.recordingList.postValue(recordingItems)
                viewModel.logI("loadLocalMedia", "首次加载完成，共${recordingItems.size}个文件")
            }

            // 更新是否还有更多录音的状态
            viewModel.hasMoreRecordings.postValue(endIndex < totalFiles)

            if (loadMore) {
                viewModel.isLoadingMoreRecordings.postValue(false)
            } else {
                viewModel.isLoadingLocalMedia.postValue(false)
            }
            viewModel.saveLoadStatus(true)

            // 仅首次加载（非loadMore）时异步检测老文件并转码
            if (!loadMore) {
                viewModel.checkAndTranscodeLegacyFilesAsync(sortedFiles)
            }
    }
}

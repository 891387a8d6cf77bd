/*
 * Suspends while a new QueryMediaFileCountsBlock for the given MAC is invoked, and returns what it
 * yields.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

/**
 * 媒体文件数量查询 (回连同步阶段)
 */
object MediaFileDownloadManager {
    suspend fun queryMediaFileCounts(macAddress: String) = QueryMediaFileCountsBlock(macAddress)()
}

package com.fenrozo.smartwatch.network.model

/**
 * 下载进度
 * @property progress 0..1
 */
data class DownloadProgress(val progress: Float)

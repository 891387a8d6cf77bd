package com.fenrozo.smartwatch.app.ui.activities.debug

import java.io.File

/**
 * 设备端录音文件列表项
 */
data class DeviceVoiceRecordItem(
    val file: File,
    val fileName: String,
    val timestampMs: Long,
    val formattedTime: String,
    val durationSec: Float,
    val frameCount: Int,
    val fileSizeBytes: Long,
    val formattedSize: String,
    var isPlaying: Boolean = false
)

package com.fenrozo.smartwatch.app.live

/**
 * 实时流统计数据。
 */
data class LiveStreamStats(
    val videoCodec: String = "JPEG",
    val videoTransport: String = "TCP:7150",
    val fps: Int = 0,
    val decodeCostMs: Long = 0,
    val frameSizeKb: Float = 0f,
    val droppedFrames: Int = 0,
    val audioSupported: Boolean = false,
    val audioConnected: Boolean = false,
    val audioProtocol: String = "NONE",
    val audioPps: Int = 0,
    val audioKbps: Float = 0f,
    val audioPeakAmp: Int = 0,
    val audioTotalFrames: Long = 0,
    val isRecording: Boolean = false,
    val recordedAudioFrames: Long = 0,
    val signalChannelInfo: String = "",
)

/*
 * Holds parsed AVI facts: frame size, duration, the video frame and audio chunk lists, and the
 * audio and frame-rate formats.
 */
package com.fenrozo.smartwatch.app.media

data class AviMetadata(
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val videoFrames: List<AviVideoFrame>,
    val audioChunks: List<AviAudioChunk>,
    val audioSampleRate: Int = 8000,
    val audioChannels: Int = 1,
    val audioBitsPerSample: Int = 16,
    val videoFps: Float = 9f
)

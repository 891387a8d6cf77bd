/*
 * Produces one Opus-encoded frame of silence on demand by encoding a zero-filled PCM buffer once
 * and then handing out copies of the cached result. The constructor starts the encoder and warms
 * it up. nextFrame encodes again only while no frame is cached, and release drops both the encoder
 * and the cache. When the encoder cannot be created, nextFrame returns null and logs its warning
 * only once per instance.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.os.Build
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.activities.debug.PcmToOpusMediaCodecEncoder

/**
 * 将静音 PCM 帧编码为 Opus 帧，供 vision 传输阶段作为音频保活交错发送。
 *
 * 使用独立的 [PcmToOpusMediaCodecEncoder] 实例。
 */
internal class MultimodalVisionSilenceOpusGenerator(
    sampleRateHz: Int,
    frameDurationMs: Int,
) {
    /**
     * Sample count per frame times two; e.g. 16000 Hz and 20 ms give 320 samples and 640 bytes,
     * and a product below one sample is raised to one.
     */
    private val silenceFrame: ByteArray =
        ByteArray(
            (sampleRateHz * frameDurationMs / 1000).coerceAtLeast(1) * 2,
        )

    private var encoder: PcmToOpusMediaCodecEncoder? = null
    private var cachedFrame: ByteArray? = null
    private var unavailableLogged = false

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PcmToOpusMediaCodecEncoder.isSupported()) {
            try {
                encoder =
                    PcmToOpusMediaCodecEncoder(sampleRateHz).also { it.start() }
                // A warm-up failure only ends the loop; the encoder stays set, so nextFrame can
                // still try to encode.
                warmUp()
            } catch (e: Exception) {
                AppLog.w(
                    VoiceStreamDiagnostics.androidLogTag,
                    "Opus encoder start failed: ${e.message}",
                )
                encoder = null
            }
        }
    }

    val isLikelyUsable: Boolean
        get() = cachedFrame != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && encoder != null)

    private fun warmUp() {
        val enc = encoder ?: return
        var attempt = 0
        // Makes up to 12 encode calls and stops at the first non-empty, non-final output, since a
        // single call may deliver no output.
        while (attempt < 12 && cachedFrame == null) {
            try {
                enc.encode(silenceFrame, silenceFrame.size) { last, data, _ ->
                    if (!last && data.isNotEmpty()) {
                        cachedFrame = data.copyOf()
                    }
                }
            } catch (e: Exception) {
                AppLog.w(VoiceStreamDiagnostics.androidLogTag, "warmUp encode: ${e.message}")
                return
            }
            attempt++
        }
    }

    /** 返回一帧静音 Opus（副本）；编码器不可用或未产出数据时返回 null。 */
    fun nextFrame(): ByteArray? {
        // Copies are returned so a caller changing the array cannot alter the cached frame.
        cachedFrame?.let { return it.copyOf() }
        val enc = encoder
        if (enc == null) {
            if (!unavailableLogged) {
                unavailableLogged = true
                AppLog.w(
                    VoiceStreamDiagnostics.androidLogTag,
                    "Silence Opus unavailable (API ${Build.VERSION.SDK_INT}); vision transfer audio keepalive skipped",
                )
            }
            return null
        }
        var captured: ByteArray? = null
        try {
            enc.encode(silenceFrame, silenceFrame.size) { last, data, _ ->
                if (!last && data.isNotEmpty()) captured = data.copyOf()
            }
        } catch (e: Exception) {
            AppLog.w(VoiceStreamDiagnostics.androidLogTag, "nextFrame: ${e.message}")
            return null
        }
        captured?.let { cachedFrame = it.copyOf() }
        return captured
    }

    fun release() {
        try {
            encoder?.release()
        } catch (_: Exception) {
        }
        // Clearing both fields makes later nextFrame calls return null, since neither the cache
        // nor the encoder path remains.
        encoder = null
        cachedFrame = null
    }
}

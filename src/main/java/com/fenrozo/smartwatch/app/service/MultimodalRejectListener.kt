/*
 * Answers every voice stream start with a NETWORK_OR_SERVICE_UNAVAILABLE reject sent through
 * voiceHandler, after logging a warning that includes the start info. The three other callbacks it
 * overrides return Unit, so no audio is kept or forwarded.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamRejectReason
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.filetransfer.service.AiVoiceStreamHandler

/**
 * 多模态端点缺失时使用：STREAM_START 一律 reject NETWORK_OR_SERVICE_UNAVAILABLE(0x03)，
 * 音频帧、停止与中止回调忽略。
 */
internal class MultimodalRejectListener(
    private val voiceHandler: AiVoiceStreamHandler,
) : VoiceStreamListener {

    override fun onVoiceStreamStart(info: VoiceStreamStartInfo) {
        VoiceStreamDiagnostics.w(
            "[P6] STREAM_START reject: multimodal endpoints missing " +
                "-> NETWORK_OR_SERVICE_UNAVAILABLE(0x03) info=$info"
        )
        voiceHandler.sendStreamStartReject(VoiceStreamRejectReason.NETWORK_OR_SERVICE_UNAVAILABLE)
    }

    /**
     * Frames, stops and aborts that follow a rejected start are dropped here, and the class keeps
     * no session state that would need clearing.
     */
    override fun onOpusFrame(seq: Int, opusPayload: ByteArray) = Unit
    override fun onVoiceStreamStop(reason: Byte) = Unit
    override fun onVoiceStreamAbort(errorCode: Byte) = Unit
}

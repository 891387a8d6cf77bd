/*
 * Runs the app side of a device-driven Opus voice stream. handlePacket routes ai_voice packets by
 * command number to handlers that move a state machine between IDLE, AWAITING_APP_ACK and
 * STREAMING and call the listener. A device START enters AWAITING_APP_ACK and asks the listener to
 * decide. Frames that arrive before the answer are queued, and sendStreamStartAck replays them in
 * order. sendStreamStartReject, STOP and ABORT return to IDLE and discard the queue. Outgoing
 * packets come from VoiceStreamPacketBuilder, are serialized by PacketSerializer and written to
 * the current transport, or are logged as dropped when none is set.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.builder.VoiceStreamPacketBuilder
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.model.VoiceStreamRejectReason
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import com.fenrozo.filetransfer.protocol.PacketSerializer
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions
import com.fenrozo.filetransfer.transport.TransportHook
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import java.util.ArrayDeque
import kotlin.jvm.Volatile

/**
 * AI 语音流处理器（Opus RX）。
 *
 * 状态：IDLE ← → STREAM_START → AWAITING_APP_ACK → STREAMING → STREAM_STOP/STREAM_ABORT → IDLE
 *
 * 收发说明：
 * - 打包由 [com.fenrozo.filetransfer.protocol.PacketSerializer] 处理。
 * - 本类负责 ai_voice 模块命令分发与会话状态机。
 */
class AiVoiceStreamHandler(
    private var transport: TransportHook?
) {
    /**
     * Each handler reads this at call time rather than caching it. If START finds it null, the
     * session is rejected at once with LISTENER_NOT_ATTACHED.
     */
    @Volatile
    var listener: VoiceStreamListener? = null

    private enum class State {
        /** 无语音会话 */
        IDLE,
        /** 已收到 START，等待 APP 回 ACK/REJECT */
        AWAITING_APP_ACK,
        /** 已 ACK，收 Opus 帧 */
        STREAMING
    }

    /**
     * Only START sets AWAITING_APP_ACK and only sendStreamStartAck sets STREAMING. Reject, STOP,
     * ABORT and reset set IDLE.
     */
    private var state: State = State.IDLE
    /** 上一次发送给设备的对话相位，用于同相位去重 */
    private var lastDialogPhase: Byte = -1
    /**
     * Holds the seq of the last frame counted in this session and stays null until one arrives; it
     * is read only by the STOP and ABORT log lines.
     */
    private var lastSeq: Int? = null
    /**
     * Counts live and replayed frames alike, and START and reset zero it, while STOP and ABORT
     * keep it for their log lines.
     */
    private var frameCount: Long = 0L
    /**
     * Counts frames dropped because they arrived in IDLE.
     */
    private var ignoredByStateCount: Long = 0L

    /** STREAM_FRAME 顺序：AWAITING_APP_ACK 期内到达的帧缓存，ACK 后按序回调 [listener.onOpusFrame]。 */
    private val pendingFrames = ArrayDeque<Pair<Int, ByteArray>>()

    /**
     * Replaces the hook that sendPacket reads. A null hook makes later sends log TX_DROPPED
     * instead of writing any bytes.
     */
    fun setTransport(hook: TransportHook?) {
        transport = hook
    }

    /** 收到设备 STREAM_START 且已通知栈层、尚未 ACK 或 REJECT。 */
    val isAwaitingAppAck: Boolean
        get() = state == State.AWAITING_APP_ACK

    /** 已 ACK 设备 STREAM_START 且未 STOP/ABORT。 */
    val isDeviceVoiceStreamStreaming: Boolean
        get() = state == State.STREAMING

    /** 回到 IDLE 并清空会话计数与缓存帧。 */
    fun reset() {
        // Sends nothing to the device and does not call the listener, unlike reject, STOP and
        // ABORT.
        state = State.IDLE
        lastSeq = null
        lastDialogPhase = -1
        frameCount = 0L
        ignoredByStateCount = 0L
        pendingFrames.clear()
    }

    /**
     * Command numbers map as 1 START, 2 FRAME, 3 STOP, 4 ABORT, 11 user round interrupt and 13
     * device local intent claim. Any other command is logged as ignored and leaves state
     * unchanged.
     */
    fun handlePacket(packet: Packet) {
        if (packet.moduleId != ProtocolDefinitions.MODULE_AI_VOICE) return
        // STREAM_FRAME (0x02) 仅在开启帧日志时记录
        if (packet.command.toInt() != 2 || VoiceStreamDiagnostics.logOpusReceiveFrames) {
            HostLoggerRegistry.get().d(
                "FtpLib.AiVoiceStream",
                "[P5] handlePacket cmd=0x${packet.command.toInt() and 0xFF} " +
                    "state=$state payload=${packet.payload.size}"
            )
        }
        when (packet.command.toInt()) {
            1 -> handleStreamStart(packet.payload)
            2 -> handleStreamFrame(packet.payload)
            3 -> handleStreamStop(packet.payload)
            4 -> handleStreamAbort(packet.payload)
            11 -> handleUserRoundInterrupt(packet.payload)
            13 -> handleDeviceLocalIntentClaim(packet.payload)
            else -> {
                HostLoggerRegistry.get().w(
                    "FtpLib.AiVoiceStream",
                    "[P5] ignored cmd=0x${packet.command.toInt() and 0xFF}"
                )
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  设备上行处理
    // ------------------------------------------------------------------ //

    private fun handleStreamStart(payload: ByteArray) {
        // START needs at least 5 bytes: rate (2 bytes, big-endian), channels, frame duration and
        // flags. A sixth byte giving frames per packet is optional. A shorter payload is logged
        // and leaves the state untouched.
        if (payload.size < 5) {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "[P5] STREAM_START FAIL payloadTooShort len=${payload.size}"
            )
            return
        }
        // Big-endian unsigned 16-bit value, so bytes 0x3E 0x80 give (0x3E shl 8) or 0x80 = 16000.
        val sampleRateHz = ((payload[0].toInt() and 0xFF) shl 8) or (payload[1].toInt() and 0xFF)
        val channels = (payload[2].toInt() and 0xFF)
        val frameDurationMs = (payload[3].toInt() and 0xFF)
        val flags = (payload[4].toInt() and 0xFF)
        // When the sixth byte is missing or is 0, the result is 1, so framesPerPacket is never
        // below 1.
        val framesPerPacket = when {
            payload.size >= 6 ->
                (payload[5].toInt() and 0xFF).coerceAtLeast(1)
            else -> 1
        }
        val info = VoiceStreamStartInfo(
            sampleRateHz = sampleRateHz,
            channels = channels,
            frameDurationMs = frameDurationMs,
            flags = flags,
            framesPerPacket = framesPerPacket
        )
        HostLoggerRegistry.get().d(
            "FtpLib.AiVoiceStream",
            "STREAM_START rate=$sampleRateHz ch=$channels frameMs=$frameDurationMs " +
                "flags=0x${flags.toString(16)} fpp=$framesPerPacket; [P5] OK -> AWAITING_APP_ACK"
        )
        // 状态行同时写入持久化诊断文件
        val startLine =
            "STREAM_START rate=$sampleRateHz ch=$channels frameMs=$frameDurationMs " +
                "flags=0x${flags.toString(16)} fpp=$framesPerPacket listenerAttached=${listener != null}"
        HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $startLine")
        VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(startLine)

        // A new START restarts the session even when one is already STREAMING or still awaiting an
        // answer. Frames queued under the previous START are discarded and the dialog phase memory
        // is cleared.
        state = State.AWAITING_APP_ACK
        lastSeq = null
        lastDialogPhase = -1
        frameCount = 0L
        ignoredByStateCount = 0L
        pendingFrames.clear()

        // With no listener nothing could answer. Because state was just set to AWAITING_APP_ACK,
        // the immediate reject passes its own state check, sends the reject packet and returns to
        // IDLE.
        if (listener != null) {
            listener?.onVoiceStreamStart(info)
            HostLoggerRegistry.get().d("FtpLib.AiVoiceStream", "[P5] STREAM_START listener.onVoiceStreamStart invoked")
        } else {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "STREAM_START but no listener -> STREAM_START_REJECT; [P5] REJECT LISTENER_NOT_ATTACHED(0x04)"
            )
            val rejLine = "STREAM_START no listener -> send REJECT reason=LISTENER_NOT_ATTACHED(0x04)"
            HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $rejLine")
            VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(rejLine)
            sendStreamStartReject(VoiceStreamRejectReason.LISTENER_NOT_ATTACHED)
        }
    }

    /**
     * A frame in STREAMING goes straight to the listener. In AWAITING_APP_ACK it is parsed and
     * queued. In IDLE it is only counted and logged.
     */
    private fun handleStreamFrame(payload: ByteArray) {
        when (state) {
            State.STREAMING -> onStreamFrame(payload)
            State.AWAITING_APP_ACK -> {
                val seqOpus = parseFrame(payload)
                if (seqOpus == null) {
                    HostLoggerRegistry.get().w(
                        "FtpLib.AiVoiceStream",
                        "STREAM_FRAME buffer parse fail payload=${payload.size}; [P5] BUFFER_FAIL parse"
                    )
                    return
                }
                val (seq, opus) = seqOpus
                // 最多缓存 200 帧，超出时丢弃最早的帧
                while (pendingFrames.size >= 200) {
                    pendingFrames.removeFirst()
                    HostLoggerRegistry.get().w(
                        "FtpLib.AiVoiceStream",
                        "[P5] STREAM_FRAME buffer overflow drop oldest pending=${pendingFrames.size}"
                    )
                }
                pendingFrames.addLast(seq to opus)
                if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
                    HostLoggerRegistry.get().d(
                        "FtpLib.AiVoiceStream",
                        "[P5] STREAM_FRAME BUFFERED seq=$seq opusBytes=${opus.size} pending=${pendingFrames.size}"
                    )
                }
            }
            State.IDLE -> {
                ignoredByStateCount++
                val meta = VoiceStreamDiagnostics.streamFrameMeta(payload)
                if (meta != null) {
                    val (seq, opusLen) = meta
                    HostLoggerRegistry.get().w(
                        "FtpLib.AiVoiceStream",
                        "[P5] HANDLER_DROP state=$state seq=$seq opusLen=$opusLen ignoredByState=$ignoredByStateCount payload=${payload.size}"
                    )
                } else {
                    HostLoggerRegistry.get().w(
                        "FtpLib.AiVoiceStream",
                        "[P5] HANDLER_DROP state=$state ignoredByState=$ignoredByStateCount payload=${payload.size} (seq/opus meta invalid)"
                    )
                }
            }
        }
    }

    /**
     * lastSeq and frameCount are updated before the listener check, so a frame that reaches no
     * listener is still counted.
     */
    private fun onStreamFrame(payload: ByteArray) {
        val seqOpus = parseFrame(payload)
        if (seqOpus == null) {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "STREAM_FRAME too short or bad len ${payload.size}; [P5] FAIL parse"
            )
            return
        }
        val (seq, opus) = seqOpus
        lastSeq = seq
        frameCount++
        if (listener != null) {
            listener?.onOpusFrame(seq, opus)
            if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
                HostLoggerRegistry.get().d(
                    "FtpLib.AiVoiceStream",
                    "[P5] STREAM_FRAME OK seq=$seq opusBytes=${opus.size} frameCount=$frameCount -> listener"
                )
            }
        } else {
            HostLoggerRegistry.get().w("FtpLib.AiVoiceStream", "[P5] STREAM_FRAME FAIL no listener seq=$seq")
        }
    }

    private fun handleStreamStop(payload: ByteArray) {
        // An empty payload reads as reason 0. STOP is accepted in any state and sends nothing back
        // to the device; the listener is called only after state is IDLE and the queue is cleared.
        val reason = if (payload.isNotEmpty()) payload[0] else 0x00.toByte()
        HostLoggerRegistry.get().d(
            "FtpLib.AiVoiceStream",
            "STREAM_STOP reason=0x${reason.toInt() and 0xFF} " +
                "frameCount=$frameCount lastSeq=$lastSeq ignoredByState=$ignoredByStateCount; [P5] -> IDLE notify listener"
        )
        state = State.IDLE
        pendingFrames.clear()
        listener?.onVoiceStreamStop(reason)
    }

    private fun handleStreamAbort(payload: ByteArray) {
        // Follows the same pattern as STOP: it is accepted in any state, an empty payload gives
        // code 0, and the counters stay as they are until the next START or reset.
        val code = if (payload.isNotEmpty()) payload[0] else 0x00.toByte()
        HostLoggerRegistry.get().w(
            "FtpLib.AiVoiceStream",
            "STREAM_ABORT code=0x${code.toInt() and 0xFF} " +
                "frameCount=$frameCount lastSeq=$lastSeq ignoredByState=$ignoredByStateCount; [P5] -> IDLE notify listener"
        )
        state = State.IDLE
        pendingFrames.clear()
        listener?.onVoiceStreamAbort(code)
    }

    private fun handleUserRoundInterrupt(payload: ByteArray) {
        // State is left unchanged, so the interrupt is forwarded to the listener in any state; an
        // empty payload gives source 0.
        val source = if (payload.isNotEmpty()) payload[0] else 0x00.toByte()
        HostLoggerRegistry.get().d(
            "FtpLib.AiVoiceStream",
            "USER_ROUND_INTERRUPT source=0x${source.toInt() and 0xFF}; [P5] same"
        )
        listener?.onUserRoundInterrupt(source)
    }

    private fun handleDeviceLocalIntentClaim(payload: ByteArray) {
        // Exactly 2 bytes, intent type then flags, are required. Any other length is logged and
        // the listener is not called.
        if (payload.size != 2) {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "DEVICE_LOCAL_INTENT_CLAIM bad payload len=${payload.size} " +
                    "(expected 2); [P5] FAIL"
            )
            return
        }
        val intentType = payload[0]
        val flags = payload[1].toInt() and 0xFF
        HostLoggerRegistry.get().d(
            "FtpLib.AiVoiceStream",
            "DEVICE_LOCAL_INTENT_CLAIM intent=0x${intentType.toInt() and 0xFF} flags=0x${flags.toString(16)}; [P5] same"
        )
        listener?.onDeviceLocalIntentClaim(intentType, flags)
    }

    // ------------------------------------------------------------------ //
    //  帧解析 [seq(2)][opusLen(2)][opus(N)]
    // ------------------------------------------------------------------ //

    private fun parseFrame(payload: ByteArray): Pair<Int, ByteArray>? {
        // Layout is seq (2 bytes, big-endian), opusLen (2 bytes, big-endian), then the opus data.
        // Bytes past 4 + opusLen are ignored, so 00 05 00 03 AA BB CC DD yields seq 5 and opus AA
        // BB CC, dropping DD.
        if (payload.size < 4) return null
        val seq = ((payload[0].toInt() and 0xFF) shl 8) or (payload[1].toInt() and 0xFF)
        val opusLen = ((payload[2].toInt() and 0xFF) shl 8) or (payload[3].toInt() and 0xFF)
        // opusLen is built from two masked bytes, so it lies in 0..65535. The size check returns
        // null when the payload holds fewer bytes than the header declares.
        if (opusLen < 0 || payload.size < 4 + opusLen) return null
        // copyOfRange gives the listener a new array, separate from the packet payload.
        return seq to payload.copyOfRange(4, 4 + opusLen)
    }

    // ------------------------------------------------------------------ //
    //  APP → 设备发送
    // ------------------------------------------------------------------ //

    /** 通知设备 BR 已连接。 */
    fun sendBrConnectNotify() {
        sendPacket(VoiceStreamPacketBuilder.buildBrConnectNotify())
    }

    /** 发送对话状态；相位与上次相同且未强制时忽略。 */
    fun sendDialogStatus(phase: Byte, force: Boolean = false) {
        // A repeat of the last recorded phase is skipped unless force is true. START and reset set
        // the memory back to -1.
        if (!force && phase == lastDialogPhase) {
            HostLoggerRegistry.get().d(
                "FtpLib.AiVoiceStream",
                "[P5] sendDialogStatus: same phase 0x${phase.toInt() and 0xFF} ignored"
            )
            return
        }
        // The phase is recorded before sending, so a send dropped for lack of transport still
        // counts as sent, and resending that same phase then needs force.
        lastDialogPhase = phase
        sendPacket(VoiceStreamPacketBuilder.buildDialogStatus(phase))
    }

    /** 发送 Session 心跳。 */
    fun sendSessionHeartbeat() {
        sendPacket(VoiceStreamPacketBuilder.buildSessionHeartbeat())
    }

    /**
     * 发送语音转文本结束。
     */
    fun sendStreamEnd() {
        sendPacket(VoiceStreamPacketBuilder.buildStreamEnd())
    }

    /** 语音转文本暂停（本轮不结束）。 */
    fun sendStreamPause() {
        sendPacket(VoiceStreamPacketBuilder.buildStreamPause())
    }

    /** 语音转文本继续（暂停后恢复发送）。 */
    fun sendStreamResume() {
        sendPacket(VoiceStreamPacketBuilder.buildStreamResume())
    }

    /**
     * 用户接受 [VoiceStreamStartInfo] 后调用：切到 STREAMING 并发送 STREAM_START_ACK，
     * 再按序回调 AWAITING_APP_ACK 期间已缓冲的 STREAM_FRAME。非等待态时忽略。
     */
    fun sendStreamStartAck() {
        // Acts only while AWAITING_APP_ACK. A second call, or a call after reject, STOP or ABORT,
        // is logged to the diagnostic file and changes nothing.
        if (state != State.AWAITING_APP_ACK) {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "sendStreamStartAck ignored state=$state; [P5] IGNORED"
            )
            val ignoredLine = "IGNORED sendStreamStartAck state=$state"
            HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $ignoredLine")
            VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(ignoredLine)
            return
        }
        // State is switched first, then the ACK is sent, then the queued frames are replayed
        // oldest first.
        state = State.STREAMING
        sendPacket(VoiceStreamPacketBuilder.buildStreamStartAck())
        val replay = pendingFrames.size
        if (replay > 0 && VoiceStreamDiagnostics.logOpusReceiveFrames) {
            HostLoggerRegistry.get().d(
                "FtpLib.AiVoiceStream",
                "[P5] sendStreamStartAck flush pending=$replay frames"
            )
        }
        // Replayed frames update frameCount and lastSeq like live ones. If the listener is null at
        // this point, they are removed from the queue without being delivered.
        while (pendingFrames.isNotEmpty()) {
            val (seq, opus) = pendingFrames.removeFirst()
            frameCount++
            lastSeq = seq
            listener?.onOpusFrame(seq, opus)
            if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
                HostLoggerRegistry.get().d(
                    "FtpLib.AiVoiceStream",
                    "[P5] STREAM_FRAME OK seq=$seq opusBytes=${opus.size} frameCount=$frameCount (post-ack flush)"
                )
            }
        }
        HostLoggerRegistry.get().d("FtpLib.AiVoiceStream", "[P5] sendStreamStartAck OK -> STREAMING")
    }

    /**
     * 用户拒绝准备开启语音转文本。
     */
    fun sendStreamStartReject(reason: Byte) {
        // Acts only while AWAITING_APP_ACK. The queue is cleared before the reject is sent, so
        // buffered frames from this START are never delivered.
        if (state != State.AWAITING_APP_ACK) {
            HostLoggerRegistry.get().w(
                "FtpLib.AiVoiceStream",
                "sendStreamStartReject ignored state=$state; [P5] IGNORED"
            )
            val ignoredLine = "IGNORED sendStreamStartReject state=$state reason=0x${"%02X".format(reason.toInt() and 0xFF)}"
            HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $ignoredLine")
            VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(ignoredLine)
            return
        }
        state = State.IDLE
        pendingFrames.clear()
        sendPacket(VoiceStreamPacketBuilder.buildStreamStartReject(reason))
        HostLoggerRegistry.get().w(
            "FtpLib.AiVoiceStream",
            "[P5] sendStreamStartReject sent reason=0x${reason.toInt() and 0xFF} -> IDLE"
        )
    }

    /**
     * Commands 7 (START_ACK) and 8 (START_REJECT) also write a persistent diagnostic line after
     * sending. Command 12 uses a separate heartbeat log line.
     */
    private fun sendPacket(packet: Packet) {
        val bytes = PacketSerializer.toByteArray(packet)
        val cmd = packet.command.toInt() and 0xFF
        // 0x0C = SESSION_HEARTBEAT
        val heartbeat = packet.command.toInt() == 12
        val hook = transport
        if (hook != null) {
            // send runs before any logging, so an exception thrown by the transport skips the ACK
            // and REJECT diagnostic lines.
            hook.send(bytes)
            when (packet.command.toInt()) {
                // STREAM_START_ACK
                7 -> {
                    val line = "TX STREAM_START_ACK"
                    HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $line")
                    VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(line)
                }
                // STREAM_START_REJECT
                8 -> {
                    // Logs the first payload byte as the reason, or 0 when the payload is empty.
                    val reason = packet.payload.getOrNull(0)?.toInt()?.and(0xFF) ?: 0
                    val line = "TX STREAM_START_REJECT reason=0x%02X".format(reason)
                    HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $line")
                    VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(line)
                }
            }
            if (heartbeat) {
                HostLoggerRegistry.get().d(
                    "FtpLib.AiVoiceStream",
                    "[P5][VOICE_SESSION_HEARTBEAT] TX bytes=${bytes.size} cmd=0x$cmd"
                )
            } else {
                HostLoggerRegistry.get().d(
                    "FtpLib.AiVoiceStream",
                    "[P5] wire TX bytes=${bytes.size} cmd=0x$cmd"
                )
            }
        } else {
            HostLoggerRegistry.get().w("FtpLib.AiVoiceStream", "send dropped: no transport")
            // The dropped packet is recorded with its command and byte count and is not kept for a
            // later retry.
            val droppedLine = "TX_DROPPED no_transport cmd=0x%02X bytes=%d".format(cmd, bytes.size)
            HostLoggerRegistry.get().i("FtpLib.AiVoiceStream", "[P0-STATE] $droppedLine")
            VoiceStreamDiagnostics.appendPersistentDiagToFileOnly(droppedLine)
            if (heartbeat) {
                HostLoggerRegistry.get().w(
                    "FtpLib.AiVoiceStream",
                    "[P5][VOICE_SESSION_HEARTBEAT] wire TX FAIL no transport cmd=0x$cmd"
                )
            } else {
                HostLoggerRegistry.get().w(
                    "FtpLib.AiVoiceStream",
                    "[P5] wire TX FAIL no transport cmd=0x$cmd"
                )
            }
        }
    }

    companion object
}

/*
 * Feeds raw received chunks through one shared PacketParser and routes each completed packet by
 * module id: module 1 goes to FileTransferProtocol.dispatchPacket, module 2 goes to the optional
 * voice handler, and anything else is only logged. Before routing, the file-transfer protocol is
 * handed the parser so it can report receive progress. Voice packets are first summarised into
 * diagnostics, which track the last frame sequence number and a frame count between stream start
 * and stop or abort. FileTransferProtocol can request a reset through a callback wired at
 * construction.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.log.FileTransferLogger
import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.protocol.PacketParser
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

/**
 * Product 26 数据包解析与分发：按 moduleId 将数据包路由到 [FileTransferProtocol] 或语音流处理器。
 */
class Product26PacketDispatcher(
    private val fileTransferProtocol: FileTransferProtocol,
    private val voiceStreamHandler: AiVoiceStreamHandler?,
) {
    /**
     * This one instance keeps its state across onDataReceived calls and is configured once here
     * with a length cap and the expected product id and protocol version. Only resetParser clears
     * it.
     */
    private val packetParser: PacketParser = PacketParser().apply {
        maxDataPartLength = 6144
        expectedProductId = ProtocolDefinitions.PRODUCT_ID
        expectedProtocolVersion = ProtocolDefinitions.PROTOCOL_VERSION
    }

    /**
     * 在 [resetParser] 清空解析器与诊断状态后调用。
     */
    var onParserResetCallback: (() -> Unit)? = null

    /**
     * These hold the last STREAM_FRAME sequence and the number of frames since the last start,
     * stop, abort or reset. Both are updated only when diagnostics are enabled, because
     * logParsedPacket returns before touching them otherwise.
     */
    private var lastSeq: Int? = null
    private var parsedFrameCount = 0L

    private fun getLogger(): FileTransferLogger = FileTransferLog.logger

    private fun logParsedPacket(packet: Packet) {
        if (!VoiceStreamDiagnostics.enabled) return
        when (packet.command.toInt()) {
            // STREAM_START
            1 -> {
                lastSeq = null
                parsedFrameCount = 0L
                val p = packet.payload
                // A start payload needs at least five bytes. The rate is read big-endian from
                // bytes 0 and 1, so 0x3E 0x80 gives 0x3E80 = 16000.
                val detail = if (p.size >= 5) {
                    val rate = ((p[0].toInt() and 0xFF) shl 8) or (p[1].toInt() and 0xFF)
                    val channels = p[2].toInt() and 0xFF
                    val frameMs = p[3].toInt() and 0xFF
                    val flags = p[4].toInt() and 0xFF
                    "rate=$rate ch=$channels frameMs=$frameMs flags=0x${flags.toString(16)}"
                } else {
                    "payloadTooShort len=${p.size}"
                }
                VoiceStreamDiagnostics.d(
                    "[P2] PARSED STREAM_START $detail pl=${packet.payloadLength}",
                )
            }
            // STREAM_FRAME
            2 -> {
                val meta = VoiceStreamDiagnostics.streamFrameMeta(packet.payload)
                // When streamFrameMeta yields null, the frame is logged as failed and lastSeq and
                // the count stay as they were.
                if (meta == null) {
                    VoiceStreamDiagnostics.w(
                        "[P2] PARSED STREAM_FRAME FAIL badMeta payloadLen=${packet.payload.size} pl=${packet.payloadLength}",
                    )
                } else {
                    val (seq, opusLen) = meta
                    val prev = lastSeq
                    // The first frame after a reset logs "first". Otherwise it logs the gap, e.g.
                    // seq 10 after seq 8 logs 2.
                    val deltaStr = if (prev == null) "first" else (seq - prev).toString()
                    lastSeq = seq
                    parsedFrameCount++
                    if (VoiceStreamDiagnostics.logOpusReceiveFrames) {
                        VoiceStreamDiagnostics.d(
                            "[P2] PARSED STREAM_FRAME seq=$seq opusLen=$opusLen deltaFromPrev=$deltaStr parsedCount=$parsedFrameCount",
                        )
                    }
                }
            }
            // STREAM_STOP
            3 -> {
                // An empty payload falls back to reason 0 instead of throwing.
                val reason = packet.payload.getOrElse(0) { 0.toByte() }
                VoiceStreamDiagnostics.d(
                    "[P2] PARSED STREAM_STOP reason=0x${((reason.toInt()) and 0xFF)} lastSeq=$lastSeq parsedFrameCount=$parsedFrameCount",
                )
                // The counters are cleared only after being logged, so the stop line reports the
                // final totals.
                lastSeq = null
                parsedFrameCount = 0L
            }
            // STREAM_ABORT
            4 -> {
                val code = packet.payload.getOrElse(0) { 0.toByte() }
                VoiceStreamDiagnostics.w(
                    "[P2] PARSED STREAM_ABORT code=0x${((code.toInt()) and 0xFF)} lastSeq=$lastSeq parsedFrameCount=$parsedFrameCount",
                )
                lastSeq = null
                parsedFrameCount = 0L
            }
            // DEVICE_LOCAL_INTENT_CLAIM
            13 -> {
                val p = packet.payload
                // Intent and flags need two bytes. A shorter payload only produces a warning.
                if (p.size >= 2) {
                    val intent = (p[0].toInt()) and 0xFF
                    val flags = (p[1].toInt()) and 0xFF
                    VoiceStreamDiagnostics.d(
                        "[P2] PARSED DEVICE_LOCAL_INTENT_CLAIM intent=0x${intent.toString(16)} flags=0x${flags.toString(16)} payloadLen=${p.size} pl=${packet.payloadLength}",
                    )
                } else {
                    VoiceStreamDiagnostics.w(
                        "[P2] PARSED DEVICE_LOCAL_INTENT_CLAIM payloadTooShort len=${p.size} pl=${packet.payloadLength}",
                    )
                }
            }
            else -> {
                VoiceStreamDiagnostics.d(
                    "[P2] PARSED cmd=0x${packet.command.toInt() and 0xFF} pl=${packet.payloadLength}",
                )
            }
        }
    }

    /**
     * 将收到的数据喂入 [PacketParser]，并把解析出的数据包按 [Packet.moduleId] 分发。
     */
    fun onDataReceived(data: ByteArray) {
        if (VoiceStreamDiagnostics.logProduct26WireStepDetail) {
            VoiceStreamDiagnostics.d("[P2] feed chunkBytes=${data.size}")
        }
        // feed returns every packet completed by this chunk, possibly none. The pending state
        // logged below is what carries over to the next call.
        val packets = packetParser.feed(data)
        if (VoiceStreamDiagnostics.logProduct26WireStepDetail) {
            VoiceStreamDiagnostics.d("[P2] afterFeed completePackets=${packets.size} pending=${packetParser.pendingDebugString()}")
        }
        // Progress is reported after every feed, including feeds that complete no packet, and
        // before any packet is dispatched.
        fileTransferProtocol.notifyReceiveProgressFromParser(packetParser)
        for (packet in packets) {
            // moduleId is widened as a signed value and matched against 1 and 2. Any other value,
            // negative ones included, lands in the else branch.
            when (packet.moduleId.toInt()) {
                // 文件传输模块
                1 -> {
                    VoiceStreamDiagnostics.v(
                        "[P2] route FTP cmd=0x${packet.command.toInt() and 0xFF} pl=${packet.payloadLength} payload=${packet.payload.size}",
                    )
                    fileTransferProtocol.dispatchPacket(packet)
                }
                // 语音流模块
                2 -> {
                    // Diagnostics run before the null check, so voice packets are summarised even
                    // when they are then dropped.
                    logParsedPacket(packet)
                    if (voiceStreamHandler != null) {
                        // Routes of STREAM_FRAME (command 2) are logged only when per-frame
                        // logging is on, which keeps one line per audio frame out of the log
                        // unless enabled.
                        if (packet.command.toInt() != 2 || VoiceStreamDiagnostics.logOpusReceiveFrames) {
                            VoiceStreamDiagnostics.v("[P2] route VOICE -> handlePacket")
                        }
                        voiceStreamHandler.handlePacket(packet)
                    } else {
                        getLogger().w("P26Dispatcher", "dropping module 0x02 packet (no voice handler)")
                        VoiceStreamDiagnostics.w("[P2] FAIL drop VOICE no voiceStreamHandler cmd=0x${packet.command.toInt() and 0xFF}")
                    }
                }
                else -> {
                    getLogger().w("P26Dispatcher", "unknown module 0x${packet.moduleId.toInt() and 0xFF}")
                    VoiceStreamDiagnostics.w("[P2] FAIL unknown module=0x${packet.moduleId.toInt() and 0xFF}")
                }
            }
        }
    }

    fun resetParser() {
        // Parser and counters are cleared before the callback runs, so onParserResetCallback
        // observes the fresh state.
        packetParser.reset()
        lastSeq = null
        parsedFrameCount = 0L
        onParserResetCallback?.invoke()
        if (VoiceStreamDiagnostics.logProduct26WireStepDetail) {
            VoiceStreamDiagnostics.d("[P2] parser reset")
        }
    }

    init {
        // This lets FileTransferProtocol trigger resetParser. It runs after packetParser exists,
        // because Kotlin runs property initialisers and init blocks in declaration order.
        fileTransferProtocol.onResetParserRequested = { resetParser() }
    }
}

/*
 * Holds volatile diagnostic switches, parses stream frame headers, formats bytes as hex, and sends
 * messages tagged "Voice" through FileTransferLog.logger. The enabled flag gates only the logging,
 * while persistent diagnostics go to the host appender in persistentDiagAppender whatever that
 * flag says.
 */
package com.fenrozo.filetransfer.diag

import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.log.FileTransferLogger
import com.fenrozo.filetransfer.model.VoiceStreamStartInfo
import kotlin.math.min

/**
 * 语音推流诊断：日志走 FileTransferLog，持久化诊断追加到 appender。
 * 不读取 gadgets.log / gadgets.loglevel，不绑定 Android SystemProperty。
 */
object VoiceStreamDiagnostics {

    const val TAG = "Voice"
    const val BLE_INGRESS_HEX_BYTES_PER_LINE = 192

    /**
     * Checked by d, v, i, w, e and by the logging half of appendPersistentDiag; v also needs
     * verbosePipeline to be true.
     */
    @JvmField @Volatile var enabled: Boolean = true
    @JvmField @Volatile var verbosePipeline: Boolean = true
    @JvmField @Volatile var logBleIngressToLogcat: Boolean = true
    @JvmField @Volatile var logFullBleIngress: Boolean = true
    @JvmField @Volatile var logP1BleRoutingSkips: Boolean = true
    @JvmField @Volatile var logMultimodalTtsPcmChunks: Boolean = true
    @JvmField @Volatile var logOpusReceiveFrames: Boolean = true
    @JvmField @Volatile var logMultimodalUplinkDiag: Boolean = true

    /**
     * Host sink for persistent diagnostics; while it is null, file appends are dropped.
     */
    @JvmField @Volatile var persistentDiagAppender: VoiceStreamPersistentDiagAppender? = null

    @JvmField @Volatile var logFtpWireSendHex: Boolean = false
    @JvmField @Volatile var logProduct26WireStepDetail: Boolean = false

    /** 解析帧头：前 2 字节为序号，后 2 字节为负载长度；长度越界时返回 null。 */
    fun streamFrameMeta(payload: ByteArray): Pair<Int, Int>? {
        if (payload.size < 4) return null
        val seqNo = ((payload[0].toInt() and 0xFF) shl 8) or (payload[1].toInt() and 0xFF)
        val declaredLen = ((payload[2].toInt() and 0xFF) shl 8) or (payload[3].toInt() and 0xFF)
        // Example: 00 05 00 10 followed by 16 bytes (size 20) passes 16 + 4 <= 20 and returns (5,
        // 16); with only 15 trailing bytes it returns null.
        return if (declaredLen >= 0 && declaredLen + 4 <= payload.size) seqNo to declaredLen else null
    }

    /**
     * Shows at most maxBytes bytes as uppercase hex pairs and adds "..." when the input was cut,
     * so 50 bytes with the default 48 give 48 pairs followed by "...".
     */
    fun hexPreview(bytes: ByteArray, maxBytes: Int = 48): String {
        val show = min(bytes.size, maxBytes)
        val sb = StringBuilder(show * 3)
        for (i in 0 until show) {
            if (i > 0) sb.append(' ')
            sb.append("%02X".format(bytes[i].toInt() and 0xFF))
        }
        if (bytes.size > show) sb.append("...")
        return sb.toString()
    }

    /**
     * Empty input returns before require runs, so a non-positive bytesPerLine throws only for
     * non-empty bytes; 400 bytes at 192 per row give rows of 192, 192 and 16 bytes.
     */
    fun hexDumpLines(bytes: ByteArray, bytesPerLine: Int = BLE_INGRESS_HEX_BYTES_PER_LINE): List<String> {
        if (bytes.isEmpty()) return emptyList()
        require(bytesPerLine > 0)
        val out = ArrayList<String>((bytes.size + bytesPerLine - 1) / bytesPerLine)
        var start = 0
        while (start < bytes.size) {
            val end = min(start + bytesPerLine, bytes.size)
            val sb = StringBuilder((end - start) * 3)
            for (i in start until end) {
                if (i > start) sb.append(' ')
                sb.append("%02X".format(bytes[i].toInt() and 0xFF))
            }
            out.add(sb.toString())
            start = end
        }
        return out
    }

    val androidLogTag: String get() = "FtpLib.$TAG"

    /**
     * Read on each message, so a logger set through FileTransferLog.setLogger applies from the
     * next call.
     */
    private val logger: FileTransferLogger get() = FileTransferLog.logger

    fun d(msg: String) { if (enabled) logger.d(TAG, msg) }
    fun v(msg: String) { if (enabled && verbosePipeline) logger.d(TAG, msg) }
    fun i(msg: String) { if (enabled) logger.i(TAG, msg) }
    fun w(msg: String) { if (enabled) logger.w(TAG, msg) }
    fun e(msg: String, t: Throwable? = null) {
        if (!enabled) return
        if (t != null) logger.e(TAG, msg, t) else logger.e(TAG, msg)
    }

    /**
     * Whether the log line is written depends on enabled, but the file append is attempted every
     * time.
     */
    fun appendPersistentDiag(message: String) {
        if (enabled) logger.i(TAG, "[P0-STATE] $message")
        appendPersistentDiagToFileOnly(message)
    }

    fun appendPersistentDiagToFileOnly(message: String) {
        // Exceptions thrown by the host appender are caught and dropped here, so they never reach
        // the caller.
        try {
            persistentDiagAppender?.append(message)
        } catch (_: Exception) {
        }
    }

    fun maybeOpenOpusUplinkRoundDump(info: VoiceStreamStartInfo) {
    }

    fun appendOpusUplinkRoundDumpFrame(seq: Int, opus: ByteArray) {
    }

    fun closeOpusUplinkRoundDump() {
    }

    /**
     * Only writes a debug log through d, so the enabled flag controls it.
     */
    fun logMultimodalConvStateToSeqFile(state: String) {
        d("[P7] MultimodalConvState $state")
    }
}

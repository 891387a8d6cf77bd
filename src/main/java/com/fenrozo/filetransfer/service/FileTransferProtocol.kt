/*
 * Runs the phone side of a packet-based file transfer exchange. Request methods build a packet,
 * send it through the transport hook and start a single five-second response timeout.
 * onDataReceived feeds incoming bytes to the parser and routes each complete file-transfer packet
 * by its command byte. Replies to list, size, delete and the put and get requests are decoded here
 * and reported through the registered callbacks, while chunked PUT and GET transfers go to a
 * lazily created TransferStateMachine. The class tracks only one command timeout at a time, so
 * starting a new command replaces the previous command's timeout.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.builder.PacketBuilder
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.log.FileTransferLogger
import com.fenrozo.filetransfer.model.DeleResponseCallback
import com.fenrozo.filetransfer.model.FileDataChunk
import com.fenrozo.filetransfer.model.FileEntry
import com.fenrozo.filetransfer.model.FileInfo
import com.fenrozo.filetransfer.model.FileType
import com.fenrozo.filetransfer.model.FtpCommand
import com.fenrozo.filetransfer.model.GetFileCompletedCallback
import com.fenrozo.filetransfer.model.GetReceiveEntry
import com.fenrozo.filetransfer.model.GetResponseCallback
import com.fenrozo.filetransfer.model.GetTransferPurposeActivityCallback
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.filetransfer.model.ListResponseCallback
import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.PutResponseCallback
import com.fenrozo.filetransfer.model.SizeResponseCallback
import com.fenrozo.filetransfer.model.TransferErrorCallback
import com.fenrozo.filetransfer.model.TransferProgressCallback
import com.fenrozo.filetransfer.model.TransferPurpose
import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.model.TransferStatusCallback
import com.fenrozo.filetransfer.model.UnsolicitedGetSavePathProvider
import com.fenrozo.filetransfer.model.VerificationResult
import com.fenrozo.filetransfer.model.VerificationResultCallback
import com.fenrozo.filetransfer.protocol.PacketParser
import com.fenrozo.filetransfer.protocol.PacketSerializer
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions
import com.fenrozo.filetransfer.transport.TransportHook
import com.fenrozo.filetransfer.utils.ChecksumUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * FileTransferProtocol: 文件传输协议类
 * 封装文件传输协议的完整流程，提供回调机制
 */
class FileTransferProtocol {
    
    /**
     * Keeps state between feed calls; hasPendingFrame reports whether an incomplete frame is still
     * being assembled, and requestParserReset clears it.
     */
    private val packetParser = PacketParser()

    /**
     * 需要丢弃旧组包时的宿主回调，设置时同步给状态机。
     */
    var onResetParserRequested: (() -> Unit)? = null
        set(value) {
            field = value
            // Reading stateMachine here creates it if it does not exist yet. Creation installs
            // this same value, so the result is the same either way.
            stateMachine.setOnResetParserRequested(value)
        }
    
    // 传输层钩子：用于连接外部传输层
    private var transportHook: TransportHook? = null

    fun getTransportHook(): TransportHook? = transportHook

    /**
     * Sends from this class and from the state machine's transport wrapper both read this field at
     * send time, so replacing the hook also affects a state machine that already exists.
     */
    fun setTransportHook(hook: TransportHook) {
        transportHook = hook
    }
    
    // 回调
    private var listCallback: ListResponseCallback? = null
    /**
     * The list, put, get, dele and size callbacks are called only by this class, from the response
     * handlers and the command timeout. The remaining callbacks are also handed to the state
     * machine: it receives their values at creation through its constructor, and the setters
     * forward any later change.
     */
    private var putCallback: PutResponseCallback? = null
    private var getCallback: GetResponseCallback? = null
    private var getFileCompletedCallback: GetFileCompletedCallback? = null
    private var deleCallback: DeleResponseCallback? = null
    private var sizeCallback: SizeResponseCallback? = null
    private var transferProgressCallback: TransferProgressCallback? = null
    private var transferStatusCallback: TransferStatusCallback? = null
    private var transferErrorCallback: TransferErrorCallback? = null
    private var verificationResultCallback: VerificationResultCallback? = null

    fun setListResponseCallback(callback: ListResponseCallback?) {
        listCallback = callback
    }

    fun setPutResponseCallback(callback: PutResponseCallback?) {
        putCallback = callback
    }

    fun setGetResponseCallback(callback: GetResponseCallback?) {
        getCallback = callback
    }

    fun setGetFileCompletedCallback(callback: GetFileCompletedCallback?) {
        getFileCompletedCallback = callback
        // Like the other forwarding setters, this reads stateMachine, which creates it on first
        // use.
        stateMachine.setGetFileCompletedCallback(callback)
    }

    fun setDeleResponseCallback(callback: DeleResponseCallback?) {
        deleCallback = callback
    }

    fun setSizeResponseCallback(callback: SizeResponseCallback?) {
        sizeCallback = callback
    }

    fun setTransferProgressCallback(callback: TransferProgressCallback?) {
        transferProgressCallback = callback
        stateMachine.setTransferProgressCallback(callback)
    }

    fun setTransferStatusCallback(callback: TransferStatusCallback?) {
        transferStatusCallback = callback
        stateMachine.setTransferStatusCallback(callback)
    }

    fun setTransferErrorCallback(callback: TransferErrorCallback?) {
        transferErrorCallback = callback
        stateMachine.setTransferErrorCallback(callback)
    }

    fun setVerificationResultCallback(callback: VerificationResultCallback?) {
        verificationResultCallback = callback
        stateMachine.setVerificationResultCallback(callback)
    }

    /** 未主动 GET 时收到 TRANSFER_START，根据文件名/大小解析保存路径；未设置则忽略。 */
    private var unsolicitedSavePathProvider: UnsolicitedGetSavePathProvider? = null

    fun setUnsolicitedGetSavePathProvider(provider: UnsolicitedGetSavePathProvider?) {
        unsolicitedSavePathProvider = provider
    }

    // 内部状态
    private var pendingCommand: Byte? = null
    /**
     * Together with pendingCommand, this tracks the single outstanding command. Each of the five
     * response handlers clears both, whichever command was actually pending.
     */
    private var timeoutJob: Job? = null
    /**
     * Main.immediate means the timeout continuation, and so every timeout callback, runs on the
     * main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())

    /**
     * Created on first access. The constructor receives the callback fields as they are at that
     * moment.
     */
    private val stateMachine by lazy { createStateMachine() }

    /**
     * 接收数据（从外部调用）
     */
    fun onDataReceived(data: ByteArray) {
        // feed returns the packets it could complete from the bytes given so far.
        val packets = packetParser.feed(data)
        // Progress is reported before dispatch, so a frame that is still being assembled counts as
        // GET activity even when no packet completes in this call.
        notifyReceiveProgressFromParser(packetParser)
        for (packet in packets) {
            // Only module 1 packets reach handleCommand. Any other packet is logged and discarded.
            if (packet.moduleId.toInt() == 1) {
                dispatchPacket(packet)
            } else {
                logger.w(
                    "Protocol",
                    "onDataReceived: dropped module 0x" + (packet.moduleId.toInt() and 0xFF) +
                        "; use Product26PacketDispatcher",
                )
            }
        }
    }

    /**
     * 处理已完整解析的单包（仅处理文件传输模块）。
     */
    fun dispatchPacket(packet: Packet) {
        // Applies the same module filter as onDataReceived, for callers that parse packets
        // themselves. No receive-progress report happens on this path.
        if (packet.moduleId.toInt() != 1) return
        handleCommand(packet)
    }

    /** 与 [PacketParser.feed] 返回后一致，用于汇报组包进度 */
    fun notifyReceiveProgressFromParser(parser: PacketParser) {
        // Reports activity only in GET mode and only while the parser holds an incomplete frame.
        // Completed chunks reach the state machine through handleFileData instead.
        if (stateMachine.mode != TransferStateMachine.Mode.GET) return
        if (!parser.hasPendingFrame()) return
        stateMachine.onGetReceiveActivity()
    }

    /**
     * 请求设备文件列表
     * @param filter 文件类型过滤，默认全部
     */
    fun list(filter: ListFileTypeFilter = ListFileTypeFilter.ALL) {
        logger.d("Protocol", "list filter=${filter.name}")
        val packet = PacketBuilder.buildListPacket(filter)
        sendPacket(packet)
        // Replaces any earlier pending command's timeout, so only the most recent request can time
        // out.
        startCommandTimeout(FtpCommand.LIST)
    }

    /**
     * 请求设备文件大小
     */
    fun size(fileName: String) {
        logger.d("Protocol", "size fileName=$fileName")
        val packet = PacketBuilder.buildSizePacket(fileName)
        sendPacket(packet)
        startCommandTimeout(FtpCommand.SIZE)
    }

    /**
     * 删除文件
     */
    fun dele(fileName: String) {
        logger.d("Protocol", "dele fileName=$fileName")
        val packet = PacketBuilder.buildDelePacket(fileName)
        sendPacket(packet)
        startCommandTimeout(FtpCommand.DELE)
    }

    /**
     * 请求从设备获取文件
     */
    fun get(fileName: String, savePath: String) {
        logger.d("Protocol", "get fileName=$fileName savePath=$savePath")
        // The request carries only the file name. The state machine is put into receive mode
        // separately, by prepareGetReceive.
        val packet = PacketBuilder.buildGetPacket(fileName)
        sendPacket(packet)
        startCommandTimeout(FtpCommand.GET)
    }

    /**
     * push 手机文件到设备
     */
    fun put(filePath: String, fileName: String, fileType: FileType) {
        logger.d("Protocol", "put fileName=$fileName fileType=${fileType.name}")
        val file = File(filePath)
        // A missing path or a directory fails at once through the error callback. No packet is
        // sent and no timeout is started.
        if (!file.exists() || !file.isFile) {
            logger.e("Protocol", "put failed: file not found $filePath")
            transferErrorCallback?.onError("File not found: $filePath")
            return
        }
        
        // Only the size and type are announced here. The chunks are sent after startPutTransfer
        // hands the file to the state machine.
        val fileSize = file.length()
        val packet = PacketBuilder.buildPutPacket(fileName, fileSize, fileType.value)
        sendPacket(packet)
        startCommandTimeout(FtpCommand.PUT)
    }

    /**
     * 启动 PUT 块传输
     */
    fun startPutTransfer(
        filePath: String,
        fileName: String,
        fileType: FileType,
        chunkSize: Int,
        transferPurpose: TransferPurpose = TransferPurpose.DEFAULT
    ) {
        logger.d("Protocol", "startPutTransfer fileName=$fileName chunkSize=$chunkSize")
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            logger.e("Protocol", "startPutTransfer failed: file not found $filePath")
            transferErrorCallback?.onError("File not found: $filePath")
            return
        }

        val fileSize = file.length()
        val checksum = ChecksumUtils.calculateFile(filePath)
        // The code treats a negative checksum as a failed computation. A valid checksum is passed
        // to the state machine together with the file info.
        if (checksum < 0) {
            logger.e("Protocol", "startPutTransfer failed: checksum computation failed")
            transferErrorCallback?.onError("Failed to compute file checksum")
            return
        }

        // chunkSize is clamped to 1..MAX_CHUNK_SIZE. For example, 0 becomes 1, and any value above
        // MAX_CHUNK_SIZE becomes MAX_CHUNK_SIZE.
        val fileInfo = FileInfo(
            fileSize, fileType, fileName, filePath,
            chunkSize.coerceIn(1, ProtocolDefinitions.MAX_CHUNK_SIZE),
            transferPurpose = transferPurpose
        )
        // No packet or command timeout is started here. Sending is left to the state machine,
        // through its transport wrapper.
        stateMachine.startPut(fileInfo, checksum)
    }

    /**
     * 重置解析器，并通知宿主丢弃旧组包
     */
    fun requestParserReset() {
        // The local parser is cleared first, then the host callback runs. The state machine holds
        // the same callback and can trigger it on its own.
        packetParser.reset()
        onResetParserRequested?.invoke()
    }

    /**
     * 取消传输
     */
    fun cancelTransfer() {
        // Delegates entirely to the state machine. A pending command timeout is left running.
        stateMachine.cancel()
    }

    /**
     * 登记后续 TRANSFER_START 的接收参数（文件名、大小、类型、保存路径）。
     *
     * @param receiveEntry 默认为 [GetReceiveEntry.APP_GET]
     */
    fun prepareGetReceive(
        fileName: String,
        fileSize: Long,
        fileType: Byte,
        savePath: String,
        chunkProgressTimeoutMs: Long? = null,
        receiveEntry: GetReceiveEntry = GetReceiveEntry.APP_GET,
    ) {
        logger.d(
            "Protocol",
            "prepareGetReceive entry=$receiveEntry fileName=$fileName fileSize=$fileSize savePath=$savePath",
        )
        // Only prepares the state machine for a coming TRANSFER_START; no packet is sent.
        // maybeStartUnsolicitedGet reuses this method with the DEVICE_PUSH entry and no chunk
        // progress timeout.
        stateMachine.startGet(fileName, fileSize, fileType, savePath, chunkProgressTimeoutMs, receiveEntry)
    }

    /**
     * 设置 GET 传输用途活动回调（转交给状态机）。
     */
    fun setGetTransferPurposeActivityCallback(callback: GetTransferPurposeActivityCallback?) {
        // Unlike the other callbacks, this one is not stored on this class, so calling the setter
        // creates the state machine if needed.
        stateMachine.setGetTransferPurposeActivityCallback(callback)
    }

    private fun sendPacket(packet: Packet) {
        val bytes = PacketSerializer.toByteArray(packet)
        logger.d(
            "Send",
            "command=0x" + (packet.command.toInt() and 0xFF).toString(16) + " totalLen=" + bytes.size,
        )
        // A hex dump of every outgoing frame is written only when this diagnostics flag is set.
        if (VoiceStreamDiagnostics.logFtpWireSendHex) {
            logger.d("Send", "send raw hex=" + formatHexPreview(bytes))
        }
        // With no hook set, the packet is not sent and nothing reports it. The caller still starts
        // its timeout.
        transportHook?.send(bytes)
    }

    private fun startCommandTimeout(command: Byte) {
        // Cancelling first means an earlier command that has not yet been answered loses its
        // timeout and never reports one.
        cancelPendingTimeout()
        pendingCommand = command
        timeoutJob = scope.launch {
            // Each command gets five seconds. If a response handler calls cancelPendingTimeout
            // before then, this job stops.
            delay(5000L)
            // Re-checks the pending command in case cancelPendingTimeout cleared it while this job
            // was resuming.
            if (pendingCommand == command) {
                logger.w("Protocol", "command timeout: 0x" + (command.toInt() and 0xFF).toString(16))
                pendingCommand = null
                timeoutJob = null
                // 发送超时错误回调
                when (command.toInt()) {
                    0x10 -> listCallback?.onListError(ProtocolDefinitions.ERROR_CODE_TIMEOUT)
                    0x20 -> putCallback?.onPutRejected(ProtocolDefinitions.ERROR_CODE_TIMEOUT)
                    0x30 -> getCallback?.onGetRejected(ProtocolDefinitions.ERROR_CODE_TIMEOUT)
                    0x40 -> deleCallback?.onDeleError(ProtocolDefinitions.ERROR_CODE_TIMEOUT)
                    0x50 -> sizeCallback?.onSizeError(ProtocolDefinitions.ERROR_CODE_TIMEOUT)
                }
            }
        }
    }

    /**
     * Called by the five response handlers, so any such response clears the timeout whatever
     * command it answers.
     */
    private fun cancelPendingTimeout() {
        timeoutJob?.cancel()
        timeoutJob = null
        pendingCommand = null
    }

    private fun handleCommand(packet: Packet) {
        // Codes 0x11 to 0x51 answer the request commands and are decoded in this class. The lower
        // codes, 0x0A and 0x0E drive the transfer state machine. Any command byte not listed is
        // ignored without a log line.
        when (packet.command.toInt()) {
            0x11 -> handleListResponse(packet.payload)
            0x21 -> handlePutResponse(packet.payload)
            0x31 -> handleGetResponse(packet.payload)
            0x41 -> handleDeleResponse(packet.payload)
            0x51 -> handleSizeResponse(packet.payload)
            0x02 -> {
                // PUT: TRANSFER_ACK 交给状态机处理
                stateMachine.onPutTransferAck()
            }
            0x03 -> {
                logger.w("Protocol", "TRANSFER_NACK received, resetting")
                // NACK is handled in any mode: the state machine is reset and the error callback
                // fires even if no transfer was running.
                stateMachine.reset()
                transferErrorCallback?.onError("Transfer rejected")
            }
            0x04 -> {
                stateMachine.onPutNextChunkRequest()
            }
            0x05 -> {
                stateMachine.onPutRetryRequest()
            }
            0x00 -> handleTransferStart(packet.payload)
            0x0A -> handleFileData(packet.payload)
            0x06 -> handleGetTransferComplete(packet.payload)
            0x0E -> handleVerificationResult(packet.payload)
            0x01 -> handleTransferStop()
        }
    }

    private fun handleListResponse(payload: ByteArray) {
        cancelPendingTimeout()

        // An empty payload and a success payload too short to hold a count both report error code
        // 0.
        if (payload.isEmpty()) {
            logger.w("Protocol", "LIST_RESPONSE payload is empty")
            listCallback?.onListError(0x00.toByte())
            return
        }

        val status = payload[0]
        if (status != 0x00.toByte()) {
            // On failure, byte 1 holds the error code. If that byte is missing, the code is 0.
            val errorCode = if (payload.size >= 2) payload[1] else 0x00.toByte()
            logger.d("Protocol", "LIST_RESPONSE failed status=$status errorCode=${errorCode.toInt() and 0xFF}")
            listCallback?.onListError(errorCode)
            return
        }

        // payload 格式: status(1) + count(2) + list(变长)
        if (payload.size < 3) {
            logger.w("Protocol", "LIST_RESPONSE payload too short for count size=" + payload.size)
            listCallback?.onListError(0x00.toByte())
            return
        }

        // The count is a big-endian 16-bit value; for example, bytes 00 05 give 5 entries.
        val count = ((payload[1].toInt() and 0xFF) shl 8) or (payload[2].toInt() and 0xFF)
        logger.d("Protocol", "LIST_RESPONSE success count=$count")
        val fileList = ArrayList<FileEntry>()
        // list 从偏移 3 开始读取（status=1字节，count=2字节）
        var offset = 3

        // Each entry is type(1) + nameLen(1) + name. After the header, 01 03 61 62 63 02 01 64
        // yields a type 1 entry with a three-byte name and then a directory (type 2) with a
        // one-byte name. A truncated entry ends the loop, and the entries read so far are still
        // delivered, so the list can be shorter than count.
        for (i in 0 until count) {
            if (offset + 2 > payload.size) break

            val fileType = payload[offset++].toInt() and 0xFF
            val fileNameLen = payload[offset++].toInt() and 0xFF

            if (offset + fileNameLen > payload.size) break

            // The raw bytes are kept next to the decoded name, because UTF-8 decoding replaces
            // malformed sequences.
            val fileNameBytes = payload.sliceArray(offset until offset + fileNameLen)
            val fileName = String(payload, offset, fileNameLen, Charsets.UTF_8)
            offset += fileNameLen

            fileList.add(
                FileEntry(
                    name = fileName,
                    isDirectory = fileType == 2,
                    fileType = fileType.toByte(),
                    rawNameBytes = fileNameBytes
                )
            )
        }

        listCallback?.onListResponse(fileList)
    }

    private fun handlePutResponse(payload: ByteArray) {
        cancelPendingTimeout()

        // An empty payload only clears the timeout; no callback runs.
        if (payload.isEmpty()) return

        when (payload[0]) {
            0x00.toByte() -> {
                var chunkSize = ProtocolDefinitions.DEFAULT_CHUNK_SIZE
                if (payload.size >= 4) {
                    // On success, the chunk size is read big-endian from bytes 2-3; byte 1 is not
                    // read. For example, 02 00 gives 512. A shorter payload or a zero value keeps
                    // DEFAULT_CHUNK_SIZE.
                    chunkSize = ((payload[2].toInt() and 0xFF) shl 8) or (payload[3].toInt() and 0xFF)
                    if (chunkSize == 0) chunkSize = ProtocolDefinitions.DEFAULT_CHUNK_SIZE
                }
                logger.d("Protocol", "PUT_RESPONSE accepted chunkSize=$chunkSize")
                putCallback?.onPutAccepted(chunkSize)
            }
            else -> {
                val reason = if (payload.size >= 2) payload[1] else 0x00.toByte()
                logger.d("Protocol", "PUT_RESPONSE rejected reason=${reason.toInt() and 0xFF}")
                putCallback?.onPutRejected(reason)
            }
        }
    }

    private fun handleGetResponse(payload: ByteArray) {
        cancelPendingTimeout()

        if (payload.isEmpty()) return

        logger.d(
            "Protocol",
            "handleGetResponse: payload.size=${payload.size} payloadHex=${formatHexPreview(payload, 16)}",
        )
        val status = payload[0]
        // payload 格式: status(1) + file_size(4) + file_type(1)
        if (status == 0x00.toByte() && payload.size >= 6) {
            // Bytes 1-4 hold a big-endian size; for example, 00 00 10 00 gives 4096.
            val fileSize = ((payload[1].toInt() and 0xFF) shl 24) or
                            ((payload[2].toInt() and 0xFF) shl 16) or
                            ((payload[3].toInt() and 0xFF) shl 8) or
                            (payload[4].toInt() and 0xFF)
            val fileType = payload[5]
            logger.d("Protocol", "GET_RESPONSE accepted fileSize=$fileSize fileType=${fileType.toInt() and 0xFF}")
            getCallback?.onGetAccepted(fileSize.toLong(), fileType)
        } else {
            logger.d("Protocol", "GET_RESPONSE rejected: payload.size=${payload.size} (need >=6), status=${status.toInt()}")
            val reason = if (payload.size > 1) payload[1] else 0x00.toByte()
            logger.d("Protocol", "GET_RESPONSE rejected errorCode=${reason.toInt() and 0xFF}")
            getCallback?.onGetRejected(reason)
        }
    }
    
    private fun handleDeleResponse(payload: ByteArray) {
        cancelPendingTimeout()
        
        if (payload.isEmpty()) return
        
        when (payload[0]) {
            0x00.toByte() -> {
                logger.d("Protocol", "DELE_RESPONSE success")
                deleCallback?.onDeleSuccess()
            }
            else -> {
                val errorCode = if (payload.size >= 2) payload[1] else 0x00.toByte()
                logger.d("Protocol", "DELE_RESPONSE error errorCode=${errorCode.toInt() and 0xFF}")
                deleCallback?.onDeleError(errorCode)
            }
        }
    }
    
    private fun handleSizeResponse(payload: ByteArray) {
        cancelPendingTimeout()
        
        if (payload.isEmpty()) return
        
        // Unlike GET_RESPONSE, the size here is read from bytes 2-5, big-endian, and byte 1 is
        // skipped. A status-0 reply shorter than six bytes goes to onSizeError, with byte 1 as its
        // code.
        if (payload[0] == 0x00.toByte() && payload.size >= 6) {
            val fileSize = ((payload[2].toInt() and 0xFF) shl 24) or
                          ((payload[3].toInt() and 0xFF) shl 16) or
                          ((payload[4].toInt() and 0xFF) shl 8) or
                          (payload[5].toInt() and 0xFF)
            logger.d("Protocol", "SIZE_RESPONSE success fileSize=$fileSize")
            sizeCallback?.onSizeSuccess(fileSize.toLong())
        } else {
            val errorCode = if (payload.size >= 2) payload[1] else 0x00.toByte()
            logger.d("Protocol", "SIZE_RESPONSE error errorCode=${errorCode.toInt() and 0xFF}")
            sizeCallback?.onSizeError(errorCode)
        }
    }
    
    // GET 相关包处理
    private fun handleTransferStart(payload: ByteArray) {
        // Fields missing from the payload keep these defaults: size 0, DEFAULT_CHUNK_SIZE, an
        // empty name, type 0 and the DEFAULT purpose.
        var fileSize = 0L
        var chunkSize = ProtocolDefinitions.DEFAULT_CHUNK_SIZE
        var fileName = ""
        var fileType = 0.toByte()
        var transferPurpose = TransferPurpose.DEFAULT
        var offset = 0
        
        // The payload is a run of tagged fields. A field cut short by the end of the payload stops
        // parsing, but the values already read are kept. An unknown tag advances the offset by one
        // byte, so its value bytes are then read as tags.
        while (offset < payload.size) {
            val tlvType = payload[offset].toInt() and 0xFF
            when (tlvType) {
                // 文件大小
                7 -> {
                    if (offset + 5 > payload.size) break
                    // Tag 7 carries a 4-byte big-endian value; for example, 07 00 01 00 00 sets
                    // fileSize to 65536.
                    fileSize = (((payload[offset + 1].toInt() and 0xFF) shl 24) or
                               ((payload[offset + 2].toInt() and 0xFF) shl 16) or
                               ((payload[offset + 3].toInt() and 0xFF) shl 8) or
                               (payload[offset + 4].toInt() and 0xFF)).toLong()
                    offset += 5
                }
                // 文件类型
                8 -> {
                    if (offset + 2 > payload.size) break
                    fileType = payload[offset + 1]
                    offset += 2
                }
                // 文件名
                9 -> {
                    if (offset + 2 > payload.size) break
                    // Tag 9 is length-prefixed: 09 03 followed by three bytes gives a three-byte
                    // UTF-8 name.
                    val len = payload[offset + 1].toInt() and 0xFF
                    if (offset + 2 + len > payload.size) break
                    fileName = String(payload, offset + 2, len, Charsets.UTF_8)
                    offset += 2 + len
                }
                // 块大小
                10 -> {
                    if (offset + 3 > payload.size) break
                    chunkSize = ((payload[offset + 1].toInt() and 0xFF) shl 8) or
                                (payload[offset + 2].toInt() and 0xFF)
                    if (chunkSize == 0) chunkSize = ProtocolDefinitions.DEFAULT_CHUNK_SIZE
                    offset += 3
                }
                // 传输用途
                11 -> {
                    if (offset + 2 > payload.size) break
                    val purposeByte = payload[offset + 1]
                    // If that byte is not a known purpose, it is read as a length and that many
                    // value bytes are skipped; for example, 0B 02 xx yy moves the offset by four.
                    // A zero or overrunning length, or a tag that sits in the last two bytes, ends
                    // parsing.
                    val purpose = TransferPurpose.fromByte(purposeByte)
                    if (purpose != null) {
                        transferPurpose = purpose
                        offset += 2
                    } else if (offset + 2 < payload.size) {
                        val vLen = payload[offset + 1].toInt() and 0xFF
                        if (vLen >= 1 && offset + 2 + vLen <= payload.size) {
                            offset += 2 + vLen
                        } else break
                    } else break
                }
                else -> {
                    offset++
                }
            }
        }

        // A blank or missing name is replaced by a timestamped placeholder, so the later steps
        // always receive a non-empty name.
        val resolvedFileName = fileName.ifBlank {
            "device_push_${System.currentTimeMillis()}.bin"
        }
        // Runs before onGetTransferStart so that, when nothing was requested, the state machine
        // can be switched into GET before it sees this start packet.
        maybeStartUnsolicitedGet(resolvedFileName, fileSize, fileType, transferPurpose)

        logger.d(
            "Protocol",
            "TRANSFER_START fileSize=" + fileSize + " chunkSize=" + chunkSize +
                " fileName=" + fileName + " resolvedName=" + resolvedFileName + " purpose=" + transferPurpose,
        )
        if (transferPurpose == TransferPurpose.VISION) {
            logger.i(
                "AiVision",
                "TRANSFER_START purpose=VISION fileName=$resolvedFileName fileSize=$fileSize fileType=0x${fileType.toInt() and 0xFF}",
            )
        } else if (transferPurpose == TransferPurpose.VISUAL_QA) {
            logger.i(
                "Protocol",
                "TRANSFER_START purpose=VISUAL_QA fileName=$resolvedFileName fileSize=$fileSize fileType=0x${fileType.toInt() and 0xFF}",
            )
        } else if (transferPurpose == TransferPurpose.PHOTO_TRANSLATION) {
            logger.i(
                "AiPhotoTranslation",
                "TRANSFER_START purpose=PHOTO_TRANSLATION fileName=$resolvedFileName fileSize=$fileSize fileType=0x${fileType.toInt() and 0xFF}",
            )
        }

        // Called whether or not a GET was prepared; the state machine decides how to treat the
        // start in its current mode.
        stateMachine.onGetTransferStart(fileSize, fileType, resolvedFileName, chunkSize, transferPurpose)
    }

    /**
     * 状态机空闲时收到 fileSize > 0 的 TRANSFER_START，尝试按文件名/大小自动接收。
     */
    private fun maybeStartUnsolicitedGet(
        resolvedFileName: String,
        fileSize: Long,
        fileType: Byte,
        transferPurpose: TransferPurpose,
    ) {
        // Automatic receiving starts only when the state machine is idle and the size is positive.
        // A TRANSFER_START that arrives during an active PUT or GET is left entirely to
        // onGetTransferStart.
        if (stateMachine.mode != TransferStateMachine.Mode.NONE || fileSize <= 0) return
        val provider = unsolicitedSavePathProvider ?: return
        val savePath = provider.resolveSavePath(resolvedFileName, fileSize, fileType, transferPurpose)
        // A null or blank path declines the transfer. The start packet still reaches the state
        // machine, which then stays in NONE mode.
        if (savePath.isNullOrBlank()) {
            logger.w("Protocol", "unsolicited GET: provider returned empty path name=" + resolvedFileName)
            return
        }
        logger.d(
            "Protocol",
            "unsolicited GET: DEVICE_PUSH savePath=" + savePath + " name=" + resolvedFileName + " purpose=" + transferPurpose,
        )
        prepareGetReceive(
            resolvedFileName,
            fileSize,
            fileType,
            savePath,
            receiveEntry = GetReceiveEntry.DEVICE_PUSH,
        )
    }
    
    private fun handleFileData(payload: ByteArray) {
        // The payload must hold at least one data byte plus the 6-byte trailer. For example, a
        // 10-byte payload gives 4 data bytes, a sequence number from bytes 4-5 and a checksum from
        // bytes 6-9.
        if (payload.size < 7) {
            logger.w("Protocol", "FILE_DATA payload too short size=${payload.size}")
            return
        }
        
        // 最后 6 字节是尾部（chunkSeq 2B + checksum 4B）
        val chunkData = payload.copyOfRange(0, payload.size - 6)
        val offset = payload.size - 6
        val chunkSeq = ((payload[offset].toInt() and 0xFF) shl 8) or
                       (payload[offset + 1].toInt() and 0xFF)
        val receivedChecksum = ((payload[offset + 2].toInt() and 0xFF) shl 24) or
                               ((payload[offset + 3].toInt() and 0xFF) shl 16) or
                               ((payload[offset + 4].toInt() and 0xFF) shl 8) or
                               (payload[offset + 5].toInt() and 0xFF)
        
        // The checksum is masked to an unsigned 32-bit Long, so FF FF FF FF becomes 4294967295
        // rather than -1.
        val chunk = FileDataChunk(chunkData, chunkSeq, receivedChecksum.toLong() and 0xFFFFFFFFL)
        
        val ok = stateMachine.onGetFileData(chunk)
        // A false result means the state machine did not accept the chunk. Only in GET mode is
        // this treated as a bad chunk and a retry requested; otherwise it is just logged.
        if (!ok) {
            if (stateMachine.mode == TransferStateMachine.Mode.GET) {
                logger.w(
                    "Protocol",
                    "FILE_DATA chunk " + chunkSeq + " checksum/size mismatch, requesting retry",
                )
                stateMachine.onGetFileDataChecksumFailed()
            } else {
                logger.w(
                    "Protocol",
                    "FILE_DATA chunk " + chunkSeq + " dropped: mode=" + stateMachine.mode +
                        " (need GET after prepareGetReceive); see StateMachine logs",
                )
            }
        }
    }
    
    private fun handleGetTransferComplete(payload: ByteArray) {
        // A payload shorter than four bytes is ignored, and the state machine is not notified.
        if (payload.size < 4) return
        
        val sourceChecksum = ((payload[0].toInt() and 0xFF) shl 24) or
                              ((payload[1].toInt() and 0xFF) shl 16) or
                              ((payload[2].toInt() and 0xFF) shl 8) or
                              (payload[3].toInt() and 0xFF)
        
        // Bytes 0-3 are read big-endian and passed on unsigned, like the FILE_DATA checksum.
        stateMachine.onGetTransferComplete(sourceChecksum.toLong() and 0xFFFFFFFFL)
    }
    
    private fun handleVerificationResult(payload: ByteArray) {
        if (payload.isEmpty()) return
        
        // A result byte that fromByte does not recognise is treated as a failed upload.
        val result = VerificationResult.fromByte(payload[0])
        if (result == null) {
            // Outside PUT mode, an unrecognised result is dropped without a log line.
            if (stateMachine.mode != TransferStateMachine.Mode.PUT) return
            logger.w("Protocol", "VERIFICATION_RESULT unknown code=${payload[0].toInt() and 0xFF}, resetting")
            stateMachine.reset()
            transferErrorCallback?.onError("Unknown verification result")
            return
        }
        // Every recognised result is forwarded, and the state machine decides what it means in its
        // current mode.
        stateMachine.onPutVerificationResult(result)
    }
    
    private fun handleTransferStop() {
        logger.d("Protocol", "TRANSFER_STOP received")
        val cmd = pendingCommand
        // The state machine is told about every stop. The pending command only decides whether
        // this class also clears its timeout and may report CANCELLED.
        val handled = stateMachine.onRemoteTransferStop()
        // 仅在等待 GET / PUT 响应时处理
        if (cmd == FtpCommand.GET || cmd == FtpCommand.PUT) {
            cancelPendingTimeout()
            // CANCELLED is reported here only if the state machine did not handle the stop itself,
            // so the same stop does not produce a second status.
            if (!handled) {
                transferStatusCallback?.onStatusChanged(TransferStatus.CANCELLED, "Cancelled by device")
            }
        }
    }
    
    /**
     * 创建状态机（延迟初始化）
     */
    private fun createStateMachine(): TransferStateMachine {
        // The wrapper looks up transportHook on every send, so a hook set after creation is still
        // used.
        return TransferStateMachine(
            transport = TransportHook { data -> transportHook?.send(data) },
            progressCallback = transferProgressCallback,
            statusCallback = transferStatusCallback,
            errorCallback = transferErrorCallback,
            verificationCallback = verificationResultCallback,
            getFileCompletedCallback = getFileCompletedCallback
        ).also { 
            // Installs the current reset callback; any later change arrives through the property
            // setter.
            it.setOnResetParserRequested(onResetParserRequested)
        }
    }
    
    /**
     * 日志记录器
     */
    private val logger: FileTransferLogger get() = FileTransferLog.logger
}

/**
 * 将字节数组格式化为以空格分隔的十六进制字符串，最多输出 [maxBytes] 个字节
 */
private fun formatHexPreview(bytes: ByteArray, maxBytes: Int = bytes.size): String {
    // A negative maxBytes counts as 0. For example, bytes 0A FF 01 with maxBytes 2 give "0A FF
    // ...". With the default, all three bytes are shown and no ellipsis is added.
    val shown = bytes.take(maxBytes.coerceAtLeast(0))
    val hex = shown.joinToString(" ") { "%02X".format(it) }
    return if (bytes.size > shown.size) "$hex ..." else hex
}

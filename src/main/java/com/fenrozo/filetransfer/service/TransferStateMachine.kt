/*
 * Runs one file transfer at a time over a TransportHook: either receiving a file from the device
 * (GET) or sending one to it (PUT). Protocol events arrive through the public on* methods. These
 * check mode, update the shared session fields, answer through sendPacket and report to optional
 * callbacks. Timer coroutines (TRANSFER_START wait, chunk watchdog, stall retry, PUT ACK wait) and
 * the PUT read loop run on scope and switch to mainDispatcher before changing session state. GET
 * needs startGet, then onGetTransferStart, then onGetFileData calls, then onGetTransferComplete,
 * which writes and verifies the file; PUT needs startPut, then onPutTransferAck, which starts the
 * chunk loop, and onPutVerificationResult, which ends it. Each ending path goes through reset,
 * which cancels the jobs and returns mode to NONE.
 */
package com.fenrozo.filetransfer.service

import com.fenrozo.filetransfer.builder.PacketBuilder
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.filetransfer.log.FileTransferLogger
import com.fenrozo.filetransfer.model.FileDataChunk
import com.fenrozo.filetransfer.model.FileInfo
import com.fenrozo.filetransfer.model.FileType
import com.fenrozo.filetransfer.model.GetFileCompletedCallback
import com.fenrozo.filetransfer.model.GetReceiveEntry
import com.fenrozo.filetransfer.model.GetTransferPurposeActivityCallback
import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.TransferErrorCallback
import com.fenrozo.filetransfer.model.TransferProgressCallback
import com.fenrozo.filetransfer.model.TransferPurpose
import com.fenrozo.filetransfer.model.TransferStatus
import com.fenrozo.filetransfer.model.TransferStatusCallback
import com.fenrozo.filetransfer.model.VerificationResult
import com.fenrozo.filetransfer.model.VerificationResultCallback
import com.fenrozo.filetransfer.protocol.PacketSerializer
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions
import com.fenrozo.filetransfer.transport.TransportHook
import com.fenrozo.filetransfer.utils.ChecksumUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile

/**
 * File transfer state machine
 * Supports GET (device to app) and PUT (app to device)
 */
class TransferStateMachine(
    private val transport: TransportHook,
    private var progressCallback: TransferProgressCallback?,
    private var statusCallback: TransferStatusCallback?,
    private var errorCallback: TransferErrorCallback?,
    private var verificationCallback: VerificationResultCallback?,
    private var getFileCompletedCallback: GetFileCompletedCallback?,
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) {

    /**
     * NONE means no session; startGet and startPut only start from NONE.
     */
    enum class Mode { NONE, PUT, GET }

    /**
     * Only startGet, startPut and reset assign this, and every GET or PUT handler returns early
     * unless it matches.
     */
    var mode: Mode = Mode.NONE
        private set

    /**
     * Moves through PREPARING and TRANSFERRING to COMPLETED, ERROR or CANCELLED; reset puts it
     * back to IDLE without telling statusCallback.
     */
    var status: TransferStatus = TransferStatus.IDLE
        private set

    /**
     * Every timer and the PUT loop is launched here on backgroundDispatcher; each job is cancelled
     * through its own field rather than through this scope.
     */
    internal val scope = CoroutineScope(backgroundDispatcher + Job())

    /**
     * Received GET chunk bytes keyed by chunkIndex; null means no GET data session, which the GET
     * handlers treat as a reason to ignore input. A repeated index overwrites the earlier bytes.
     */
    internal var chunks: MutableMap<Int, ByteArray>? = null
    /**
     * Ceiling of fileSize / chunkSize, e.g. 12000 bytes in 5000-byte chunks gives 3; valid indices
     * are 0 until this value.
     */
    private var totalChunks: Int = 0
    /**
     * Adds the length of every accepted chunk, duplicates included, so it can exceed getFileSize;
     * it also becomes resumeOffset.
     */
    internal var recvBytes: Long = 0
    /**
     * Stored from TRANSFER_COMPLETE; verification compares against the method parameter directly.
     */
    private var expectedChecksum: Long = 0
    /**
     * Fires 10 s after startGet unless TRANSFER_START arrives and cancels it.
     */
    private var getTimeoutJob: Job? = null
    /**
     * Per-chunk watchdog; it is restarted on each accepted chunk or parsed packet and aborts the
     * GET when it expires.
     */
    private var chunkTimeoutJob: Job? = null
    /**
     * Stall protection that resends RETRY_REQUEST with growing delays; see scheduleRetry.
     */
    private var retryJob: Job? = null
    /**
     * RETRY_REQUESTs sent by stall protection since the last accepted chunk; reaching 5 aborts the
     * GET.
     */
    internal var resendCount: Int = 0
    /** Last chunkIndex stored for GET progress; used for arrival-order diagnostics only. */
    private var lastChunkIndex: Int? = null
    /** Purpose reported active for VISION / VISUAL_QA / PHOTO_TRANSLATION transfers; cleared on reset. */
    private var pendingPurpose: TransferPurpose? = null
    /**
     * Told true when a VISION, VISUAL_QA or PHOTO_TRANSLATION GET starts and false when
     * clearPurpose runs.
     */
    private var purposeActivityCallback: GetTransferPurposeActivityCallback? = null

    /** Reset parser when checksum mismatch requires re-sync */
    private var resetParserCallback: (() -> Unit)? = null

    /**
     * File being uploaded; runPutLoop reads its path, size and chunkSize.
     */
    internal var putFileInfo: FileInfo? = null
    /**
     * Whole-file checksum given to startPut and sent unchanged in TRANSFER_COMPLETE.
     */
    internal var putChecksum: Long = 0
    /**
     * Index of the next chunk to send; each restart of runPutLoop resumes here.
     */
    private var putChunkIndex: Int = 0
    private var totalPutChunks: Int = 0
    /**
     * Bytes handed to the transport so far; runPutLoop recomputes it from putChunkIndex whenever
     * it starts.
     */
    internal var bytesSent: Long = 0
    /**
     * The running PUT loop; it is cancelled before any new loop starts, so at most one loop is
     * tracked.
     */
    private var putChunkJob: Job? = null
    /**
     * Fires 10 s after TRANSFER_START is sent unless onPutTransferAck cancels it.
     */
    private var ackTimeoutJob: Job? = null
    /**
     * Cancelled when a PUT verification result arrives and on reset.
     */
    internal var verificationJob: Job? = null

    internal var getFileName: String? = null
    private var savePath: String? = null
    private var getFileSize: Long = 0
    private var fileType: Byte = FileType.UNKNOWN.value
    /**
     * Starts at the default and is replaced by the size announced in TRANSFER_START when that lies
     * in 1..MAX_CHUNK_SIZE.
     */
    private var chunkSize: Int = ProtocolDefinitions.DEFAULT_CHUNK_SIZE
    private var purpose: TransferPurpose = TransferPurpose.DEFAULT
    /**
     * Watchdog period; startGet sets it from chunkProgressTimeoutMs, and reset leaves it
     * unchanged.
     */
    private var chunkTimeoutMs: Long = 30_000L
    /** How this GET session was registered (app-initiated vs device-initiated prepare). */
    private var receiveEntry: GetReceiveEntry = GetReceiveEntry.APP_GET
    /**
     * -1 disables stall retries; after each accepted chunk it holds recvBytes, which arms
     * scheduleRetry.
     */
    internal var resumeOffset: Long = -1

    /**
     * Cancels any pending stall retry and clears the field, so a later scheduleRetry starts a
     * fresh backoff.
     */
    private fun cancelRetryJob() {
        retryJob?.cancel()
        retryJob = null
    }

    /**
     * Local abort of the current GET session: [TRANSFER_STOP] on wire plus failure callbacks.
     */
    internal fun abortGet(logMessage: String, callbackMessage: String) {
        // Only acts during GET, so a timer firing after the session already ended does nothing;
        // TRANSFER_STOP goes out before the state is cleared.
        if (mode != Mode.GET) return
        logger().w("StateMachine", logMessage)
        sendPacket(PacketBuilder.buildTransferStopPacket())
        val err = errorCallback
        val status = statusCallback
        // The timer jobs are cancelled and nulled first, so no timer from this session can fire
        // later against a new session.
        getTimeoutJob?.cancel()
        getTimeoutJob = null
        chunkTimeoutJob?.cancel()
        chunkTimeoutJob = null
        // The failure callbacks run after reset, so listeners already see mode NONE and status
        // IDLE.
        reset()
        err?.onError(callbackMessage)
        status?.onStatusChanged(TransferStatus.ERROR, callbackMessage)
    }

    /**
     * Shared logger from FileTransferLog, used for all diagnostics here.
     */
    internal fun logger(): FileTransferLogger = FileTransferLog.logger

    /**
     * Sends RETRY_REQUEST after firstDelayMs and then at doubling gaps. Starting at 2000 ms, sends
     * happen at 2, 6, 14, 30 and 62 s, and the wake at 126 s aborts because resendCount is 5. The
     * chunk watchdog may abort earlier if it is not restarted.
     */
    private fun scheduleRetry(firstDelayMs: Long, resetResendCount: Boolean) {
        cancelRetryJob()
        // Nothing is scheduled before the first accepted chunk or after completion or reset,
        // because resumeOffset is then -1.
        if (resumeOffset < 0) return
        if (resetResendCount) resendCount = 0
        retryJob = scope.launch {
            var delayMs = firstDelayMs
            // The loop also stops once resumeOffset drops below zero, which completion, abort and
            // reset all do.
            while (this.isActive && resumeOffset >= 0) {
                delay(delayMs)
                withContext(mainDispatcher) {
                    // State is re-checked after each sleep because the session may have ended
                    // during the delay; return@withContext only skips this pass.
                    if (mode != Mode.GET || chunks == null || resumeOffset < 0) return@withContext
                    // Five resends without a newly accepted chunk ends the session; abortGet
                    // cancels this job through cancelRetryJob.
                    if (resendCount >= 5) {
                        abortGet(
                            logMessage = "Max resend attempts reached",
                            callbackMessage = "Transfer failed: max resend attempts reached",
                        )
                        return@withContext
                    }
                    resendCount++
                    logger().w("StateMachine", "Resending RETRY_REQUEST (stall protection), attempt $resendCount")
                    sendPacket(PacketBuilder.buildRetryRequestPacket())
                }
                // Doubling happens after each send, so gaps go 2000, 4000, 8000 ms and so on.
                delayMs *= 2
            }
        }
    }

    /**
     * Logs arrival order for diagnosis only and never rejects a chunk. The first matching branch
     * wins: with prev=4, index 4 is a duplicate, 3 is out of order, 7 is a gap, and 5 logs
     * nothing.
     */
    private fun logChunkArrival(chunk: FileDataChunk) {
        val prev = lastChunkIndex
        when {
            prev == null && chunk.chunkIndex != 0 ->
                logger().w("StateMachine", "GET FILE_DATA arrival: first stored chunkIndex=${chunk.chunkIndex} (expected 0); possible late join, duplicate TRANSFER_START, or device indexing")
            prev != null && chunk.chunkIndex == prev ->
                logger().w("StateMachine", "GET FILE_DATA duplicate arrival chunkIndex=${chunk.chunkIndex} (retransmit or overwrite)")
            prev != null && chunk.chunkIndex < prev ->
                logger().w("StateMachine", "GET FILE_DATA out-of-order arrival cur=${chunk.chunkIndex} after prev=$prev (backfill / reorder)")
            prev != null && chunk.chunkIndex != prev + 1 ->
                logger().w("StateMachine", "GET FILE_DATA gap in arrival order prev=$prev cur=${chunk.chunkIndex} (expected ${prev + 1}); missing indices on wire or reorder")
        }
        lastChunkIndex = chunk.chunkIndex

        // got counts distinct indices stored, not bytes received.
        val got = chunks!!.size
        val tc = totalChunks
        // Every chunk is logged up to 512 chunks. Above that, only indices 0 to 2, the last index
        // and multiples of tc/64 are logged; for tc=1000 that means every 15th index.
        if (tc <= 512) {
            logger().d(
                "StateMachine",
                "GET FILE_DATA ok chunkIndex=${chunk.chunkIndex} len=${chunk.data.size} distinctSlots=$got/$tc recvBytes=$recvBytes",
            )
        } else {
            val sampleEvery = (tc / 64).coerceAtLeast(1)
            if (
                chunk.chunkIndex <= 2 ||
                chunk.chunkIndex == tc - 1 ||
                chunk.chunkIndex % sampleEvery == 0
            ) {
                logger().d(
                    "StateMachine",
                    "GET FILE_DATA ok chunkIndex=${chunk.chunkIndex} len=${chunk.data.size} distinctSlots=$got/$tc recvBytes=$recvBytes (sampled: totalChunks=$tc > 512)",
                )
            }
        }
    }

    /**
     * The field is cleared before the callback, so a purpose is reported inactive only once.
     */
    private fun clearPurpose() {
        pendingPurpose?.let { p ->
            pendingPurpose = null
            purposeActivityCallback?.onGetTransferActive(p, false)
        }
    }

    /**
     * Replaces any running watchdog, so each call restarts the full chunkTimeoutMs wait.
     */
    private fun startChunkWatchdog() {
        chunkTimeoutJob?.cancel()
        chunkTimeoutJob = scope.launch {
            delay(chunkTimeoutMs)
            withContext(mainDispatcher) {
                abortGet(
                    "GET no data received for ${chunkTimeoutMs}ms, aborting",
                    "Transfer timeout",
                )
            }
        }
    }

    /**
     * Serializes the packet with PacketSerializer and passes the bytes to the transport with no
     * framing of its own.
     */
    internal fun sendPacket(packet: Packet) {
        val data = PacketSerializer.toByteArray(packet)
        transport.send(data)
    }

    /**
     * Runs on backgroundDispatcher for the file reads and switches to mainDispatcher for each
     * state update and send.
     */
    private suspend fun runPutLoop() {
        // With no file info or path it returns without sending anything or reporting an error.
        val info = putFileInfo ?: return
        val pathStr = info.filePath ?: return
        val file = File(pathStr)
        // A missing file reports an error and resets without telling the device.
        if (!file.exists()) {
            logger().e("StateMachine", "PUT failed: file not found ${info.filePath}")
            withContext(mainDispatcher) {
                errorCallback?.onError("File not found")
                reset()
            }
            return
        }
        // One buffer is reused for every read, and copyOf(len) gives each packet its own bytes.
        val buffer = ByteArray(info.chunkSize)
        FileInputStream(file).use { fis ->
            // Reading resumes at the first unsent chunk, and bytesSent is set to match it.
            val startIndex = withContext(mainDispatcher) {
                // Example: chunkSize 1000, fileSize 2500, putChunkIndex 2 gives bytesSent 2000 and
                // a seek to byte 2000; the cap keeps bytesSent within fileSize.
                bytesSent = (putChunkIndex.toLong() * info.chunkSize).coerceAtMost(info.fileSize)
                putChunkIndex
            }
            fis.channel.position(startIndex.toLong() * info.chunkSize)
            // The loop ends when all chunks are sent, when mode leaves PUT, or when the job is
            // cancelled at withContext or delay.
            while (putChunkIndex < totalPutChunks && mode == Mode.PUT) {
                val len = fis.read(buffer)
                // A read at end of file stops the loop before totalPutChunks, and then no
                // TRANSFER_COMPLETE is sent.
                if (len <= 0) break
                val chunkData = buffer.copyOf(len)
                val checksum = ChecksumUtils.calculateChunkContent(chunkData, 0, chunkData.size)
                val chunk = FileDataChunk(
                    data = chunkData,
                    chunkIndex = putChunkIndex,
                    checksum = checksum
                )
                val packet = PacketBuilder.buildFileDataPacket(chunk)
                withContext(mainDispatcher) {
                    sendPacket(packet)
                    bytesSent += len.toLong()
                    putChunkIndex++
                    val percentage = if (info.fileSize > 0) ((bytesSent * 100) / info.fileSize).toInt() else 0
                    // Logs at most about once per 10 percentage points, but progressCallback still
                    // gets every chunk.
                    if (percentage >= lastPutProgressPercent + 10 || percentage >= 100) {
                        lastPutProgressPercent = percentage
                        logger().d("StateMachine", "PUT progress $percentage% chunk $putChunkIndex/$totalPutChunks")
                    }
                    progressCallback?.onProgress(bytesSent, info.fileSize, percentage)
                }
                // Short pause between chunks, which also lets a cancellation take effect.
                delay(10L)
            }
        }
        // TRANSFER_COMPLETE is sent only if every chunk was sent and the session is still PUT.
        if (mode == Mode.PUT && putChunkIndex >= totalPutChunks) {
            logger().d("StateMachine", "PUT sending TRANSFER_COMPLETE checksum=$putChecksum")
            withContext(mainDispatcher) {
                sendPacket(PacketBuilder.buildTransferCompletePacket(putChecksum))
            }
        }
    }

    // --- GET (from device) ---

    /**
     * Call when receiving TRANSFER_START from device
     */
    fun onGetTransferStart(
        fileSize: Long,
        fileType: Byte,
        fileName: String,
        chunkSize: Int,
        transferPurpose: TransferPurpose = TransferPurpose.DEFAULT
    ) {
        // TRANSFER_START is accepted only after startGet has put the machine in GET mode.
        if (mode != Mode.GET) {
            logger().w(
                "StateMachine",
                "GET TRANSFER_START ignored: mode=$mode (need GET after prepareGetReceive, or set UnsolicitedGetSavePathProvider for device-first push). fileSize=$fileSize fileName=$fileName purpose=$transferPurpose",
            )
            return
        }
        // Sizes outside 1..MAX_CHUNK_SIZE, including zero or negative values, fall back to the
        // default.
        val announcedChunkSize = if (chunkSize in 1..ProtocolDefinitions.MAX_CHUNK_SIZE) chunkSize else ProtocolDefinitions.DEFAULT_CHUNK_SIZE
        // Rejects a negative size or a chunk count that does not fit in Int; a zero-size file
        // passes.
        if (fileSize < 0 || (fileSize + announcedChunkSize - 1) / announcedChunkSize > Int.MAX_VALUE) {
            abortGet(
                "GET TRANSFER_START invalid fileSize=$fileSize chunkSize=$announcedChunkSize, aborting",
                "Invalid file size",
            )
            return
        }
        // The prepare timer and any stall-retry state from an earlier TRANSFER_START in this
        // session are cleared.
        getTimeoutJob?.cancel()
        getTimeoutJob = null
        cancelRetryJob()
        resumeOffset = -1
        resendCount = 0
        this.getFileSize = fileSize
        this.fileType = fileType
        // Same clamp as announcedChunkSize; totalChunks below is derived from this value.
        this.chunkSize = if (chunkSize in 1..ProtocolDefinitions.MAX_CHUNK_SIZE) chunkSize else ProtocolDefinitions.DEFAULT_CHUNK_SIZE
        this.purpose = transferPurpose
        // A fileSize of 0 gives 0 chunks, so every FILE_DATA is rejected and completion writes an
        // empty file.
        totalChunks = ((fileSize + this.chunkSize - 1) / this.chunkSize).toInt()
        // A fresh map drops any chunks stored before a repeated TRANSFER_START.
        chunks = mutableMapOf()
        lastChunkIndex = null
        logger().d(
            "StateMachine",
            "GET TRANSFER_START entry=$receiveEntry fileSize=$fileSize chunkSize=${this.chunkSize} totalChunks=$totalChunks purpose=$purpose, sending ACK",
        )
        // ACK goes out first, then the status changes and the watchdog starts waiting for the
        // first chunk.
        sendPacket(PacketBuilder.buildTransferAckPacket())
        status = TransferStatus.TRANSFERRING
        statusCallback?.onStatusChanged(status, "Downloading")
        startChunkWatchdog()
        // Only these three purposes are recorded as pending and reported active; clearPurpose
        // reports them inactive on reset.
        if (transferPurpose == TransferPurpose.VISION ||
            transferPurpose == TransferPurpose.VISUAL_QA ||
            transferPurpose == TransferPurpose.PHOTO_TRANSLATION
        ) {
            pendingPurpose = transferPurpose
            purposeActivityCallback?.onGetTransferActive(transferPurpose, true)
        }
    }

    /**
     * Call before sending GET_INFO_REQUEST to start GET
     * @param chunkProgressTimeoutMs Per-chunk progress timeout (ms); null = 30 s.
     */
    fun startGet(
        fileName: String,
        fileSize: Long,
        fileType: Byte,
        savePath: String,
        chunkProgressTimeoutMs: Long? = null,
        receiveEntry: GetReceiveEntry = GetReceiveEntry.APP_GET,
    ) {
        // Ignored while any transfer is active, leaving the current session untouched.
        if (mode != Mode.NONE) return
        // Starting at -1 means the first progress log fires at 9% or more.
        lastGetProgressPercent = -1
        this.receiveEntry = receiveEntry
        chunkTimeoutMs = chunkProgressTimeoutMs ?: 30_000L
        mode = Mode.GET
        status = TransferStatus.PREPARING
        this.getFileName = fileName
        this.savePath = savePath
        this.getFileSize = fileSize
        this.fileType = fileType
        // These chunk values are provisional; onGetTransferStart recomputes them from the device's
        // announcement.
        this.chunkSize = ProtocolDefinitions.DEFAULT_CHUNK_SIZE // Default chunk size (5KB)
        chunks = mutableMapOf()
        totalChunks = ((fileSize + chunkSize - 1) / chunkSize).toInt()
        recvBytes = 0
        expectedChecksum = 0
        lastChunkIndex = null
        logger().d(
            "StateMachine",
            "GET start entry=${this.receiveEntry} fileName=$fileName fileSize=$fileSize totalChunks=$totalChunks savePath=$savePath",
        )
        statusCallback?.onStatusChanged(status, "Preparing download")
        getTimeoutJob?.cancel()
        // If TRANSFER_START does not arrive within 10 s, abortGet sends TRANSFER_STOP and reports
        // a timeout.
        getTimeoutJob = scope.launch {
            delay(10_000L)
            withContext(mainDispatcher) {
                abortGet(
                    "GET timeout waiting for TRANSFER_START",
                    "Transfer timeout",
                )
            }
        }
    }

    /**
     * Returns false when a chunk is rejected, and nothing is sent for it. Returns true once the
     * chunk is stored and NEXT_CHUNK_REQUEST has been sent.
     */
    fun onGetFileData(chunk: FileDataChunk): Boolean {
        if (mode != Mode.GET || chunks == null) {
            val m = if (chunks == null) "null" else "ok"
            logger().w(
                "StateMachine",
                "GET FILE_DATA rejected early: mode=$mode chunksMap=$m chunkIndex=${chunk.chunkIndex} dataLen=${chunk.data.size} — need GET + prepareGetReceive before data?",
            )
            return false
        }
        // Indices outside 0 until totalChunks are dropped so they never reach the map or
        // recvBytes.
        if (chunk.chunkIndex < 0 || chunk.chunkIndex >= totalChunks) {
            logger().w(
                "StateMachine",
                "GET FILE_DATA rejected: chunkIndex=${chunk.chunkIndex} outside 0 until $totalChunks dataLen=${chunk.data.size}",
            )
            return false
        }
        // A length mismatch alone does not drop data; the chunk is validated by its checksum.
        val expectedLen: Int = if (chunk.chunkIndex == totalChunks - 1) {
            ((getFileSize % chunkSize.toLong()).toInt()).takeIf { it != 0 } ?: chunkSize
        } else {
            chunkSize
        }
        if (chunk.data.size != expectedLen) {
            logger().w(
                "StateMachine",
                "GET FILE_DATA chunk ${chunk.chunkIndex} size differs from protocol expectation " +
                    "(expected=$expectedLen got=${chunk.data.size}); validating by checksum only",
            )
        }
        // A chunk whose content checksum disagrees is dropped without storing it or restarting the
        // watchdog.
        val calculatedContentChecksum = ChecksumUtils.calculateChunkContent(chunk.data, 0, chunk.data.size)
        val declaredContentChecksum = chunk.checksum
        if (calculatedContentChecksum != declaredContentChecksum) {
            // Masking to 32 bits keeps the hex unsigned and 8 digits wide.
            val expectedHex = (declaredContentChecksum and 0xFFFFFFFFL).toString(16).padStart(8, '0')
            val calculatedHex = (calculatedContentChecksum and 0xFFFFFFFFL).toString(16).padStart(8, '0')
            logger().w(
                "StateMachine",
                "GET FILE_DATA chunk ${chunk.chunkIndex} checksum mismatch " +
                    "expected(local)=0x$calculatedHex got(device)=0x$expectedHex",
            )
            return false
        }

        // Log per-chunk content checksum for debugging.
        val localU32 = calculatedContentChecksum and 0xFFFFFFFFL
        val tc = totalChunks
        val dataLen = chunk.data.size
        logger().d(
            "StateMachine",
            "GET FILE_DATA contentChecksum chunkIndex=${chunk.chunkIndex} totalChunks=$tc len=$dataLen " +
                "local=${localU32} 0x${localU32.toString(16).padStart(8, '0')}",
        )

        // The pending retry is cancelled here, and scheduleRetry below starts a new one with
        // resendCount set back to 0.
        cancelRetryJob()
        chunks!![chunk.chunkIndex] = chunk.data
        recvBytes += chunk.data.size
        logChunkArrival(chunk)
        // Duplicates inflate recvBytes, so this can pass 100; a zero-size file reports 0.
        val percentage = if (getFileSize > 0) ((recvBytes * 100) / getFileSize).toInt() else 0
        if (percentage >= lastGetProgressPercent + 10 || percentage >= 100) {
            lastGetProgressPercent = percentage
            val distinct = chunks!!.size
            logger().d(
                "StateMachine",
                "GET progress $percentage% distinctSlots=$distinct/$totalChunks recvBytes=$recvBytes/want=$getFileSize (slots are unique chunkIndex keys, not contiguous coverage)",
            )
        }
        progressCallback?.onProgress(recvBytes, getFileSize, percentage)

        // Reset the missing-flow watchdog on each received data packet.
        startChunkWatchdog()
        // Each accepted chunk asks for the next one and moves resumeOffset forward, which arms
        // stall retries from 2 s.
        sendPacket(PacketBuilder.buildNextChunkRequestPacket())
        resumeOffset = recvBytes
        scheduleRetry(2000L, true)
        return true
    }

    /**
     * Call when GET chunk checksum fails - sends [RETRY_REQUEST] and requests a parser reset.
     */
    fun onGetFileDataChecksumFailed() {
        // Works in any mode: the parser reset callback runs before RETRY_REQUEST is sent.
        logger().w("StateMachine", "GET sending RETRY_REQUEST and requesting parser reset")
        resetParserCallback?.invoke()
        sendPacket(PacketBuilder.buildRetryRequestPacket())
    }

    /**
     * Call when any packet is successfully parsed for current GET
     * Restarts the per-chunk timeout watchdog.
     */
    fun onGetReceiveActivity() {
        // Keeps an active GET alive on any parsed packet; the retry backoff restarts at 2 s but
        // resendCount keeps counting.
        if (mode != Mode.GET || chunks == null) return
        startChunkWatchdog()
        if (resumeOffset >= 0) scheduleRetry(2000L, resetResendCount = false)
    }

    /**
     * Call when receiving TRANSFER_COMPLETE from device
     */
    fun onGetTransferComplete(fileChecksum: Long) {
        // Ignored unless a GET session with a chunk map and save path is active.
        val path = savePath
        if (mode != Mode.GET || chunks == null || path == null) {
            val m = if (chunks == null) "null" else "ok"
            val sp = if (savePath == null) "null" else "set"
            logger().w(
                "StateMachine",
                "GET TRANSFER_COMPLETE ignored: mode=$mode chunksMap=$m savePath=$sp fileChecksum=$fileChecksum",
            )
            return
        }
        // Timers stop before disk work, so neither the watchdog nor a retry can abort the session
        // mid-verification.
        chunkTimeoutJob?.cancel()
        chunkTimeoutJob = null
        cancelRetryJob()
        resumeOffset = -1
        resendCount = 0
        expectedChecksum = fileChecksum
        logger().d(
            "StateMachine",
            "GET TRANSFER_COMPLETE verify target savePath=$path getFileName=$getFileName " +
                "getFileSize=$getFileSize recvBytes=$recvBytes totalChunks=$totalChunks",
        )
        val assembled = chunks!!
        val assembledCount = assembled.size

        // One-shot diagnostic: list missing chunk indices when the counts differ.
        if (assembledCount != totalChunks) {
            var missingTotal = 0
            val missingFirst = ArrayList<Int>(48)
            for (i in 0 until totalChunks) {
                if (assembled[i] == null) {
                    missingTotal++
                    if (missingFirst.size < 48) missingFirst.add(i)
                }
            }
            val hex32 = (fileChecksum and 0xFFFFFFFFL).toString(16).padStart(8, '0')
            logger().w(
                "StateMachine",
                "GET TRANSFER_COMPLETE assemble: distinctSlots=$assembledCount expectedIndices=$totalChunks " +
                    "missingTotal=$missingTotal missingFirst48=$missingFirst fileChecksum=0x$hex32 " +
                    "lastArrivalChunkIndex=$lastChunkIndex",
            )
        } else {
            val hex32 = (fileChecksum and 0xFFFFFFFFL).toString(16).padStart(8, '0')
            logger().d(
                "StateMachine",
                "GET TRANSFER_COMPLETE assemble: distinctSlots=$assembledCount/$totalChunks " +
                    "recvBytes=$recvBytes fileChecksum=0x$hex32 lastArrivalChunkIndex=$lastChunkIndex",
            )
        }

        try {
            // Sum of per-chunk checksums (mod 2^32), logged for diagnostics.
            var sumChunkChecksumU32 = 0L
            // Byte-sum of the whole file, compared against the device checksum.
            var byteLoopSumU32 = 0L
            // "rw" creates the file if needed, and setLength(0) removes any leftover content
            // before chunks are written in index order.
            RandomAccessFile(path, "rw").use { raf ->
                raf.setLength(0)
                for (i in 0 until totalChunks) {
                    val chunkSliceData = assembled[i]
                    // The return leaves onGetTransferComplete from inside use, which still closes
                    // the file; bytes already written stay at path.
                    if (chunkSliceData == null) {
                        logger().e("StateMachine", "GET missing chunk $i, sending CHUNK_MISSING")
                        sendPacket(PacketBuilder.buildVerificationResultPacket(VerificationResult.CHUNK_MISSING))
                        reset()
                        return
                    }
                    raf.write(chunkSliceData)
                    // Kept only for the log line, as a cross-check against the byte sum.
                    sumChunkChecksumU32 =
                        (sumChunkChecksumU32 + ChecksumUtils.calculate(chunkSliceData, 0, chunkSliceData.size)) and 0xFFFFFFFFL
                    // byte-loop: add each byte as unsigned
                    for (b in chunkSliceData) {
                        // Each byte counts as unsigned, so bytes 0xFF and 0x01 add 256.
                        byteLoopSumU32 += (b.toLong() and 0xFFL)
                    }
                }
            }
            // The byte sum is reduced mod 2^32 before it is compared with the device value.
            val computedFromByteLoop = byteLoopSumU32 and 0xFFFFFFFFL
            val result = if (ChecksumUtils.wholeFileChecksumMatchesDevice(fileChecksum, computedFromByteLoop)) {
                VerificationResult.SUCCESS
            } else {
                VerificationResult.CHECKSUM_ERROR
            }
            logger().d(
                "StateMachine",
                "GET TRANSFER_COMPLETE checksum match=$result savePath=$path " +
                    "computedByteLoop=$computedFromByteLoop sumOfChunkContentChecksums(mod2^32)=$sumChunkChecksumU32 " +
                    "expectedDevice=$fileChecksum (byteLoop vs sumOfChunks should be equal; total should equal device if definitions match)",
            )

            // The device gets the verification result before any local callback runs.
            sendPacket(PacketBuilder.buildVerificationResultPacket(result))
            if (result == VerificationResult.SUCCESS) {
                status = TransferStatus.COMPLETED
                verificationCallback?.onVerificationSuccess()
                statusCallback?.onStatusChanged(status, "Download complete")

                // Hand the completed file to the completion callback
                val fn = getFileName
                val sp = savePath
                // The completion callback needs both a file name and a save path; otherwise it is
                // skipped even on success.
                if (!fn.isNullOrEmpty() && !sp.isNullOrEmpty()) {
                    // A DEFAULT-purpose image or animation still completes; only warnings are
                    // logged.
                    if (purpose == TransferPurpose.DEFAULT &&
                        (fileType == FileType.IMAGE.value || fileType == FileType.ANIMATION.value)
                    ) {
                        logger().w(
                            "StateMachine",
                            "GET file completed with purpose=DEFAULT but fileType looks like image/animation; " +
                                "for AI vision (识图) device must send 0x0B 0x01 in TRANSFER_START (see TransferPurpose.VISION)",
                        )
                        logger().w(
                            "AiVision",
                            "purpose=DEFAULT for image-like file; app will not run vision pipeline — use 0x0B 0x01 in TRANSFER_START",
                        )
                    }
                    getFileCompletedCallback?.onGetFileCompleted(fn, sp, fileType, getFileSize, purpose)
                }
            } else {
                // On mismatch, the written file stays at the save path, and reset below returns
                // status to IDLE.
                logger().w("StateMachine", "GET checksum mismatch")
                status = TransferStatus.ERROR
                verificationCallback?.onVerificationFailed(result)
                errorCallback?.onError("Checksum mismatch")
            }
        } catch (e: Exception) {
            logger().e("StateMachine", "GET save file failed: ${e.message}", e)
            errorCallback?.onError("Save file failed: ${e.message}")
            sendPacket(PacketBuilder.buildVerificationResultPacket(VerificationResult.FILE_HEADER_ERROR))
        }
        // Runs after success, mismatch and exceptions; the missing-chunk path has already reset
        // and returned.
        reset()
    }

    // --- PUT (to device) ---

    private var lastPutProgressPercent = -1
    /**
     * Starting at -1 means the first GET progress log fires at 9% or more; startGet sets it back
     * to -1.
     */
    private var lastGetProgressPercent = -1

    /**
     * Call before app sends PUT.
     * ACK timeout: 10 s after TRANSFER_START is sent.
     */
    fun startPut(fileInfo: FileInfo, fileChecksum: Long) {
        // Ignored while any transfer is active.
        if (mode != Mode.NONE) return
        lastPutProgressPercent = -1
        mode = Mode.PUT
        status = TransferStatus.PREPARING
        this.putFileInfo = fileInfo
        this.putChecksum = fileChecksum
        this.putChunkIndex = 0
        // Ceiling division; a zero-size file gives 0 chunks, so the loop sends no data and goes
        // straight to TRANSFER_COMPLETE.
        this.totalPutChunks = ((fileInfo.fileSize + fileInfo.chunkSize - 1) / fileInfo.chunkSize).toInt()
        this.bytesSent = 0
        logger().d(
            "StateMachine",
            "PUT start fileName=${fileInfo.fileName} fileSize=${fileInfo.fileSize} " +
                "totalChunks=$totalPutChunks chunkSize=${fileInfo.chunkSize}",
        )
        statusCallback?.onStatusChanged(status, "Starting upload")
        // TRANSFER_START goes out before the ACK timer starts; the timer resets only if the
        // machine is still in PUT.
        sendPacket(PacketBuilder.buildTransferStartPacket(fileInfo))
        ackTimeoutJob?.cancel()
        ackTimeoutJob = scope.launch {
            delay(10_000L)
            withContext(mainDispatcher) {
                if (mode == Mode.PUT) {
                    logger().w("StateMachine", "PUT TRANSFER_ACK timeout")
                    errorCallback?.onError("Transfer ACK timeout")
                    reset()
                }
            }
        }
    }

    /**
     * Call when receiving NEXT_CHUNK_REQUEST from device
     */
    fun onPutNextChunkRequest() {
        // Restarts the loop at putChunkIndex, so a request that arrives while a loop is running
        // resumes from the next unsent chunk.
        if (mode != Mode.PUT) return
        // Only a single producer loop runs at a time: cancel the previous one before restarting.
        putChunkJob?.cancel()
        putChunkJob = scope.launch {
            runPutLoop()
        }
    }

    /**
     * Call when receiving RETRY_REQUEST during PUT: step back one chunk and resume sending.
     */
    fun onPutRetryRequest() {
        if (mode != Mode.PUT) return
        logger().w("StateMachine", "PUT RETRY_REQUEST for chunk $putChunkIndex, resending")
        // Example: with putChunkIndex 5, sending restarts at chunk 4, the last one sent;
        // runPutLoop rolls bytesSent back to match.
        putChunkIndex = (putChunkIndex - 1).coerceAtLeast(0)
        putChunkJob?.cancel()
        putChunkJob = scope.launch {
            runPutLoop()
        }
    }

    /**
     * Call when receiving TRANSFER_ACK from device
     */
    fun onPutTransferAck() {
        // The ACK is honoured only for an active PUT with file info; it cancels the ACK timer and
        // starts sending.
        if (mode != Mode.PUT || putFileInfo == null) return
        ackTimeoutJob?.cancel()
        ackTimeoutJob = null
        logger().d("StateMachine", "PUT TRANSFER_ACK received, sending chunks")
        status = TransferStatus.TRANSFERRING
        statusCallback?.onStatusChanged(status, "Uploading")
        // Begin the producer loop immediately after ACK.
        putChunkJob?.cancel()
        putChunkJob = scope.launch { runPutLoop() }
    }

    /**
     * Call when receiving VERIFICATION_RESULT from device after TRANSFER_COMPLETE
     */
    fun onPutVerificationResult(result: VerificationResult) {
        // Result and status are applied only during PUT; reset afterwards ends the session either
        // way.
        if (mode != Mode.PUT) return
        verificationJob?.cancel()
        verificationJob = null
        logger().d("StateMachine", "PUT VERIFICATION_RESULT $result")
        status = if (result == VerificationResult.SUCCESS) TransferStatus.COMPLETED else TransferStatus.ERROR
        if (result == VerificationResult.SUCCESS) {
            verificationCallback?.onVerificationSuccess()
            statusCallback?.onStatusChanged(TransferStatus.COMPLETED, "Upload complete")
        } else {
            logger().w("StateMachine", "PUT verification failed: $result")
            verificationCallback?.onVerificationFailed(result)
            errorCallback?.onError("Verification failed: $result")
        }
        reset()
    }

    /**
     * Device sent [TRANSFER_STOP] (cancel) - stop GET/PUT and reset without sending another STOP.
     * @return true if a transfer was active.
     */
    fun onRemoteTransferStop(): Boolean {
        // Returns false and changes nothing when idle; no TRANSFER_STOP is sent back in either
        // case.
        if (mode == Mode.NONE) {
            logger().d("StateMachine", "TRANSFER_STOP ignored: no active transfer")
            return false
        }
        logger().d("StateMachine", "TRANSFER_STOP from device, cancelling local transfer mode=$mode")
        // statusCallback is captured before reset, and CANCELLED is reported after the state is
        // cleared.
        val sc = statusCallback
        reset()
        sc?.onStatusChanged(TransferStatus.CANCELLED, REMOTE_STOP_MESSAGE)
        return true
    }

    /**
     * App-initiated cancel: send TRANSFER_STOP to device then reset.
     */
    fun cancel() {
        // Works in any mode; TRANSFER_STOP is sent only if a session is active, and CANCELLED is
        // reported before reset sets IDLE.
        logger().d("StateMachine", "transfer cancelled")
        putChunkJob?.cancel()
        if (mode != Mode.NONE) {
            logger().d("StateMachine", "sending TRANSFER_STOP to device")
            sendPacket(PacketBuilder.buildTransferStopPacket())
        }
        status = TransferStatus.CANCELLED
        statusCallback?.onStatusChanged(status, "Cancelled")
        reset()
    }

    /**
     * Clears all session state and jobs and requests a parser reset. chunkSize, chunkTimeoutMs,
     * expectedChecksum, the progress counters and all callbacks keep their values; startGet and
     * startPut set the ones they use.
     */
    fun reset() {
        resetParserCallback?.invoke()
        clearPurpose()
        ackTimeoutJob?.cancel()
        ackTimeoutJob = null
        verificationJob?.cancel()
        verificationJob = null
        getTimeoutJob?.cancel()
        getTimeoutJob = null
        chunkTimeoutJob?.cancel()
        chunkTimeoutJob = null
        cancelRetryJob()
        resumeOffset = -1
        resendCount = 0
        receiveEntry = GetReceiveEntry.APP_GET
        mode = Mode.NONE
        status = TransferStatus.IDLE
        putChunkJob?.cancel()
        putChunkJob = null
        putFileInfo = null
        putChunkIndex = 0
        totalPutChunks = 0
        bytesSent = 0
        getFileName = null
        savePath = null
        getFileSize = 0
        fileType = FileType.UNKNOWN.value
        purpose = TransferPurpose.DEFAULT
        chunks = null
        recvBytes = 0
        lastChunkIndex = null
    }

    /**
     * Each setter replaces its callback at any time; null silences that event.
     */
    fun setGetFileCompletedCallback(callback: GetFileCompletedCallback?) {
        getFileCompletedCallback = callback
    }

    fun setGetTransferPurposeActivityCallback(callback: GetTransferPurposeActivityCallback?) {
        purposeActivityCallback = callback
    }

    /**
     * This callback runs on every reset and on each GET checksum failure.
     */
    fun setOnResetParserRequested(callback: (() -> Unit)?) {
        resetParserCallback = callback
    }

    fun setTransferErrorCallback(callback: TransferErrorCallback?) {
        errorCallback = callback
    }

    fun setTransferProgressCallback(callback: TransferProgressCallback?) {
        progressCallback = callback
    }

    fun setTransferStatusCallback(callback: TransferStatusCallback?) {
        statusCallback = callback
    }

    fun setVerificationResultCallback(callback: VerificationResultCallback?) {
        verificationCallback = callback
    }

    /**
     * Holds the status message reported when the device stops a transfer.
     */
    companion object {
        /** Callback message when device sends TRANSFER_STOP. */
        const val REMOTE_STOP_MESSAGE = "Cancelled by device"
    }
}

/*
 * Opens a TCP connection to a live audio server, retrying for up to 12 seconds, then reads a byte
 * stream of framed 16-bit PCM, splits it into frames, runs each payload through an AGC processor
 * and passes the result to a callback. connect launches a single coroutine on the IO scope that
 * owns the connect loop, the receive loop and cleanup, while disconnect cancels that job and
 * resets shared state. The socket and reset logic are guarded by the instance monitor, which
 * @Synchronized resetState also uses. Listener callbacks run on the main dispatcher and are read
 * at call time, so setListeners should come before connect. Throughput and peak fields are
 * volatile so other threads can poll them while the receive loop updates them.
 */
package com.fenrozo.smartwatch.app.live

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onPcmDataReceived gets each AGC-processed payload and its length, called on the IO coroutine,
 * not the main thread.
 */
class TcpLiveAudioManager(
    private val onPcmDataReceived: ((ByteArray, Int) -> Unit)? = null
) {

    /**
     * Blocking connect and read calls run on this IO scope, so callers of connect are not blocked.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Published only after a successful connect inside the synchronized block, and compared by
     * identity in the finally block to tell whether a finished job still owns the state.
     */
    private var socket: Socket? = null
    private var connectJob: Job? = null

    private var onConnected: (() -> Unit)? = null
    private var onDisconnected: ((String?) -> Unit)? = null

    @Volatile
    private var connected = false
    val isConnected: Boolean get() = connected

    /**
     * Frames per second over the last window of at least one second; for example, 50 frames in
     * 1250 ms gives seconds = 1.25 and 40.
     */
    @Volatile
    var currentPps = 0
        private set

    /**
     * Kilobytes per second of clean PCM; for example, 64000 bytes in 1000 ms gives 64000 / 1024 /
     * 1 = 62.5.
     */
    @Volatile
    var currentKbps = 0f
        private set

    /**
     * Copied once per stats window from the running peak, which is only cleared at the
     * three-second log, so it can reflect up to three seconds of samples.
     */
    @Volatile
    var latestPeakAmp = 0
        private set

    @Volatile
    var totalFramesParsed = 0L
        private set

    /**
     * Holds bytes not yet parsed into whole frames between reads, so a frame split across reads is
     * joined on the next read.
     */
    private val pcmBuffer = ByteArrayOutputStream()
    private val agcProcessor = LiveAudioAgcProcessor()

    fun setListeners(onConnected: () -> Unit, onDisconnected: (String?) -> Unit) {
        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
    }

    /**
     * Calling disconnect first cancels any earlier job and closes its socket, so one connect at a
     * time owns the state.
     */
    fun connect(ip: String, port: Int = LiveStreamMockDebugHelper.effectiveTcpAudioPort) {
        disconnect()

        // Clears gain state so a new stream does not start with gain from the previous one.
        agcProcessor.reset()

        connectJob = scope.launch {
            val startTime = System.currentTimeMillis()
            // Elapsed time is checked before each attempt, and an attempt can block up to 2000 ms,
            // so the last attempt may begin just under 12 s and finish near 14 s.
            val timeoutMs = 12000L
            val retryIntervalMs = 500L
            var connectedSocket: Socket? = null

            while (isActive && connectedSocket == null) {
                if (System.currentTimeMillis() - startTime >= timeoutMs) {
                    break
                }
                try {
                    val elapsed = System.currentTimeMillis() - startTime
                    AppLog.i(
                        "TcpLiveAudioManager",
                        "Connecting to live audio TCP socket at $ip:$port (elapsed: ${elapsed}ms) ..."
                    )
                    val s = Socket()
                    s.connect(InetSocketAddress(ip, port), 2000)
                    connectedSocket = s
                    // If disconnect cancelled this job while connect was blocked, the new socket
                    // is closed here instead of being published, so no socket is left open without
                    // an owner.
                    synchronized(this@TcpLiveAudioManager) {
                        if (!isActive) {
                            s.close()
                            return@launch
                        }
                        socket = s
                        connected = true
                    }
                    AppLog.i("TcpLiveAudioManager", "Connected to audio stream $ip:$port successfully!")
                } catch (e: Exception) {
                    // A failure after cancellation or once the time budget is spent ends the job
                    // and reports the error message; any earlier failure waits 500 ms and retries.
                    if (!isActive || System.currentTimeMillis() - startTime >= timeoutMs) {
                        AppLog.e(
                            "TcpLiveAudioManager",
                            "TCP audio socket connection failed after ${System.currentTimeMillis() - startTime}ms: ${e.message}",
                            e
                        )
                        postStatus(e.message)
                        return@launch
                    }
                    AppLog.w(
                        "TcpLiveAudioManager",
                        "TCP audio socket connect refused/failed (${e.message}), retrying in ${retryIntervalMs}ms..."
                    )
                    delay(retryIntervalMs)
                }
            }

            // Reached when the loop leaves through the timeout check or cancellation without a
            // socket.
            if (connectedSocket == null || !connectedSocket.isConnected) {
                postStatus("TCP audio connection timeout")
                return@launch
            }

            try {
                withContext(Dispatchers.Main) {
                    onConnected?.invoke()
                }

                val inputStream = connectedSocket.getInputStream()
                val buffer = ByteArray(4096)
                var rawBytesReceived = 0L
                var totalCleanPcmBytes = 0L
                var lastReportTime = System.currentTimeMillis()
                var periodFrames = 0
                var periodBytes = 0L
                totalFramesParsed = 0L
                var lastRawReportTime = System.currentTimeMillis()
                // Running peak amplitude, reset whenever the periodic stats are logged
                var currentFramePeak = 0

                while (isActive && !connectedSocket.isClosed) {
                    val read = inputStream.read(buffer)
                    if (read == -1) {
                        AppLog.w(
                            "TcpLiveAudioManager",
                            "Audio TCP socket InputStream returned -1 (Server closed connection)"
                        )
                        break
                    }
                    if (read > 0) {
                        rawBytesReceived += read
                        pcmBuffer.write(buffer, 0, read)
                        // Past 1 MiB of unparsed bytes, everything buffered is dropped and parsing
                        // waits for new data.
                        if (pcmBuffer.size() > 1024 * 1024) {
                            AppLog.w("TcpLiveAudioManager", "Audio stream buffer overflow, resetting")
                            pcmBuffer.reset()
                            continue
                        }
                        // The whole buffer is copied and parsed, and only the unparsed tail is
                        // written back after the frame loop.
                        val data = pcmBuffer.toByteArray()
                        var processedIdx = 0
                        val dataSize = data.size

                        // Each frame: 16-byte little-endian header followed by payLen bytes of PCM
                        while (dataSize - processedIdx >= 16) {
                            val syncIdx = findSyncWord(processedIdx, data, dataSize)
                            if (syncIdx < 0) {
                                // Keep the tail in case a header is split across reads
                                if (dataSize > 15) {
                                    processedIdx = dataSize - 15
                                }
                                break
                            }
                            if (syncIdx > processedIdx) processedIdx = syncIdx
                            if (dataSize - processedIdx < 16) {
                                break
                            }

                            // The header is read little-endian as sync, a skipped short and int,
                            // seq, then payLen. For example, payLen 640 gives a full frame of 656
                            // bytes; with only 400 bytes from the header start, the loop breaks
                            // and those bytes wait for the next read.
                            val bb = ByteBuffer.wrap(
                                data,
                                processedIdx,
                                16
                            )
                            bb.order(ByteOrder.LITTLE_ENDIAN)

                            val sync = bb.short.toInt() and 0xFFFF
                            bb.short
                            bb.int
                            val seq = bb.short.toInt() and 0xFFFF
                            val payLen = bb.short.toInt() and 0xFFFF

                            if (sync != 0xF0D5) {
                                processedIdx++
                            } else {
                                // A length outside 1..16384 is treated as a false sync, so parsing
                                // moves past the two sync bytes and searches again.
                                if (payLen > 0 && payLen <= 16384) {
                                    val fullFrameLen = 16 + payLen

                                    if (dataSize - processedIdx >= fullFrameLen) {
                                        val pcmStart = processedIdx + 16
                                        val pcmEnd = processedIdx + fullFrameLen
                                        val rawPcm = data.copyOfRange(pcmStart, pcmEnd)
                                        processedIdx += fullFrameLen

                                        val cleanPcm = agcProcessor.process(rawPcm)
                                        totalCleanPcmBytes += cleanPcm.size
                                        totalFramesParsed++
                                        periodFrames++
                                        periodBytes += cleanPcm.size

                                        // Samples are decoded as signed little-endian 16-bit, and
                                        // an odd trailing byte is ignored. For example, bytes 0x00
                                        // then 0x80 give -32768, with an absolute value of 32768.
                                        for (i in 0 until cleanPcm.size - 1 step 2) {
                                            val sample =
                                                ((cleanPcm[i + 1].toInt() shl 8) or (cleanPcm[i].toInt() and 0xFF)).toShort()
                                            val absAmp = Math.abs(sample.toInt())
                                            if (absAmp > currentFramePeak) {
                                                currentFramePeak = absAmp
                                            }
                                        }

                                        if (totalFramesParsed == 1L) {
                                            AppLog.i(
                                                "TcpLiveAudioManager",
                                                "Audio TCP FIRST parsed clean PCM frame: seq=$seq, pcmSize=${cleanPcm.size}, gainedMaxAmp=$currentFramePeak"
                                            )
                                        }
                                        onPcmDataReceived?.invoke(cleanPcm, cleanPcm.size)
                                        continue
                                    } else {
                                        break
                                    }
                                }
                                processedIdx += 2
                            }
                        }

                        // Unconsumed bytes move to the front of the buffer. For example, with 100
                        // bytes and no sync word found, processedIdx = 85 and 15 bytes are kept
                        // for the next read.
                        val remaining = dataSize - processedIdx
                        pcmBuffer.reset()
                        if (remaining > 0) {
                            pcmBuffer.write(data, processedIdx, remaining)
                        }

                        val now = System.currentTimeMillis()
                        val duration = now - lastReportTime
                        // Window stats are published only after at least 1000 ms and only on reads
                        // that produce data, so they stay unchanged while nothing arrives.
                        if (duration >= 1000) {
                            val seconds = duration / 1000f
                            currentPps = (periodFrames / seconds).toInt()
                            currentKbps = periodBytes / 1024f / seconds
                            latestPeakAmp = currentFramePeak
                            periodFrames = 0
                            periodBytes = 0L
                            lastReportTime = now
                        }

                        // The running peak is cleared only here, every three seconds, after it is
                        // logged.
                        if (now - lastRawReportTime >= 3000) {
                            AppLog.i(
                                "TcpLiveAudioManager",
                                "Audio TCP stats: rawBytes=$rawBytesReceived, cleanPcmBytes=$totalCleanPcmBytes, frames=$totalFramesParsed, peakAmp=$currentFramePeak"
                            )
                            lastRawReportTime = now
                            currentFramePeak = 0
                        }
                    }
                }
                // Reached on end of stream, on cancellation, or when the socket is found closed.
                AppLog.i(
                    "TcpLiveAudioManager",
                    "Audio TCP receive loop finished. Total: raw=$rawBytesReceived, cleanPcm=$totalCleanPcmBytes bytes ($totalFramesParsed frames)"
                )
                withContext(Dispatchers.Main) {
                    onDisconnected?.invoke("Normal Exit")
                }
            } catch (e: Exception) {
                // When disconnect has closed the socket, resetState has already nulled socket, so
                // the read exception is logged as a clean close and no disconnect callback fires.
                val currentSocket = socket
                if (!isActive || currentSocket == null || currentSocket.isClosed) {
                    AppLog.i("TcpLiveAudioManager", "Audio TCP socket cleanly closed.")
                } else {
                    AppLog.e("TcpLiveAudioManager", "Audio TCP connection error: ${e.message}", e)
                    withContext(Dispatchers.Main) {
                        onDisconnected?.invoke(e.message)
                    }
                }
            } finally {
                // Runs on every exit path. Clears buffered bytes and live stats only while this
                // job's socket is still the current one, otherwise just closes its own socket.
                synchronized(this@TcpLiveAudioManager) {
                    // A full reset only happens while this job's socket is still current; if a
                    // newer connect replaced it, the newer state is left alone.
                    if (socket === connectedSocket) {
                        resetState()
                    } else {
                        try {
                            connectedSocket?.close()
                        } catch (e: IOException) {
                            AppLog.e("TcpLiveAudioManager", "Close audio socket failed: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelling alone does not interrupt a blocking read; closing the socket in resetState makes
     * the read throw, which ends the receive loop.
     */
    fun disconnect() {
        connectJob?.cancel()
        connectJob = null
        resetState()
    }

    @Synchronized
    private fun resetState() {
        connected = false
        currentPps = 0
        currentKbps = 0f
        latestPeakAmp = 0
        try {
            socket?.close()
        } catch (e: Exception) {
            AppLog.e("TcpLiveAudioManager", "Close audio socket failed: ${e.message}")
        } finally {
            socket = null
            pcmBuffer.reset()
        }
    }

    // Finds the frame sync bytes 0xD5 0xF0 starting at the given index
    private fun findSyncWord(start: Int, data: ByteArray, size: Int): Int {
        // The scan stops at size - 1, so a lone 0xD5 in the final byte is not matched and instead
        // stays in the kept tail.
        for (i in start until size - 1) {
            val b1 = data[i].toInt() and 0xFF
            val b2 = data[i + 1].toInt() and 0xFF
            if (b1 == 0xD5 && b2 == 0xF0) return i
        }
        return -1
    }

    /**
     * Connection failures are reported through onDisconnected on the main dispatcher, the same
     * path used for dropped connections.
     */
    private suspend fun postStatus(status: String?) {
        withContext(Dispatchers.Main) {
            onDisconnected?.invoke(status)
        }
    }
    companion object {
        const val DEFAULT_AUDIO_PORT = 7140
    }
}

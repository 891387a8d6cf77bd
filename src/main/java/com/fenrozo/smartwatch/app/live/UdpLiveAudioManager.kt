/*
 * Receives live PCM audio over UDP from a device, cuts it into framed slices, applies gain control
 * and hands each slice to a callback while tracking throughput and peak level. connect() binds a
 * local port on an IO coroutine and reports to the listeners on the Main dispatcher. When a device
 * IP is given, it also starts two loops: a fast loop that sends address and punch packets until
 * the first datagram arrives, and a slower keep-alive that resends them. Received bytes build up
 * in pcmBuffer, which is trimmed after each parse. disconnect() or a new connect() cancels the
 * jobs and closes the shared socket.
 */
package com.fenrozo.smartwatch.app.live

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The PCM callback is invoked on the IO dispatcher thread that receives the data, while
 * onConnected and onDisconnected are switched to Main.
 */
class UdpLiveAudioManager(private val onPcmDataReceived: ((ByteArray, Int) -> Unit)? = null) {

    private val scope = CoroutineScope(Dispatchers.IO)
    private var connectJob: Job? = null

    private var socket: DatagramSocket? = null
    private val pcmBuffer = ByteArrayOutputStream()
    private val agcProcessor = LiveAudioAgcProcessor()
    /**
     * Written by the receive coroutine and by closeSocket(), and read from other threads, so it is
     * volatile like the stats below.
     */
    @Volatile var isConnected: Boolean = false
        private set
    private var onConnected: (() -> Unit)? = null
    private var punchJob: Job? = null
    private var keepAliveJob: Job? = null
    private var deviceIp: String? = null
    private var localPhoneIp: String? = null
    /**
     * Set by the receive loop and polled by the punch loop on another coroutine, which stops once
     * this turns true.
     */
    @Volatile private var gotFirstPacket: Boolean = false
    /**
     * Checked by the punch and keep-alive loops and by sendPunch(), so sends and failure logs stop
     * as soon as disconnect() runs.
     */
    @Volatile private var stopRequested: Boolean = false
    private var onDisconnected: ((String?) -> Unit)? = null

    // Dynamic stats
    @Volatile var currentPps = 0
        private set
    @Volatile var currentKbps = 0f
        private set
    @Volatile var latestPeakAmp = 0
        private set
    @Volatile var totalFramesParsed = 0L
        private set

    companion object {
        const val DEFAULT_PORT = 7170
    }

    /**
     * Set these before connect(): the job reads the current values when it invokes them.
     */
    fun setListeners(onConnected: () -> Unit, onDisconnected: (String?) -> Unit) {
        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
    }

    fun connect(deviceIp: String? = null, port: Int = LiveStreamMockDebugHelper.effectiveUdpAudioPort, localPhoneIp: String? = null) {
        // Only the device IP is compared, so a second call for the same device while the socket
        // and job are alive keeps the existing binding.
        if (isRunning() && this.deviceIp == deviceIp) {
            AppLog.i("UdpLiveAudioManager", "UDP audio socket is already running for $deviceIp:$port, skip rebind")
            return
        }
        // Tears down any previous job and socket first, so at most one receive loop owns the
        // shared socket and pcmBuffer at a time.
        disconnect()
        stopRequested = false
        agcProcessor.reset()
        this.deviceIp = deviceIp
        this.localPhoneIp = localPhoneIp
        connectJob = scope.launch {
            var ownSocket: DatagramSocket? = null
            try {
                AppLog.i("UdpLiveAudioManager", "Binding local UDP port $port for live audio...")
                // The socket is created unbound so that reuseAddress can be set before bind(),
                // which that option requires. The 2 s timeout lets receive() return regularly so
                // the loop can see cancellation.
                val newSocket = DatagramSocket(null).apply {
                    reuseAddress = true
                    bind(InetSocketAddress(port))
                    soTimeout = 2000
                }
                ownSocket = newSocket
                socket = newSocket
                isConnected = true
                gotFirstPacket = false
                AppLog.i("UdpLiveAudioManager", "UDP audio socket successfully bound to 0.0.0.0:$port (localPort=${newSocket.localPort})!")
                
                withContext(Dispatchers.Main) {
                    onConnected?.invoke()
                }

                // Without a device IP the socket only listens, and no punch or keep-alive traffic
                // is sent.
                if (deviceIp != null && deviceIp.isNotBlank()) {
                    startPunchLoop(newSocket, port, deviceIp)
                    startKeepAlive(newSocket, port, deviceIp)
                }

                totalFramesParsed = 0
                val receiveBuffer = ByteArray(65535)
                
                // Stat variables
                var lastStatsTime = System.currentTimeMillis()
                var framesInWindow = 0
                var peakInWindow = 0
                var bytesInWindow = 0L

                // Diagnostic variables
                var lastDiagStatsTime = System.currentTimeMillis()
                var totalRawBytesReceived = 0L
                var totalPcmDataBytes = 0L

                while (isActive && !newSocket.isClosed) {
                    val packet = DatagramPacket(receiveBuffer, receiveBuffer.size)
                    try {
                        newSocket.receive(packet)
                    } catch (_: SocketTimeoutException) {
                        continue
                    }

                    val length = packet.length
                    if (length <= 0) continue

                    // The first non-empty datagram from any sender ends the 1 s punch loop; the 5
                    // s keep-alive keeps running.
                    if (!gotFirstPacket) {
                        gotFirstPacket = true
                        punchJob?.cancel()
                        punchJob = null
                        AppLog.i("UdpLiveAudioManager", "First UDP audio packet received from ${packet.address}:${packet.port} (len=$length)! Stopped punch loop.")
                    }
                    
                    totalRawBytesReceived += length

                    pcmBuffer.write(receiveBuffer, packet.offset, length)
                    
                    // Prevent memory overflow if stream is heavily desynced (e.g. > 1MB buffered)
                    if (pcmBuffer.size() > 1024 * 1024) {
                        AppLog.w("UdpLiveAudioManager", "Audio stream buffer overflow, resetting")
                        pcmBuffer.reset()
                        continue
                    }

                    // Frame extraction loop: find 0xD5F0 and parse header
                    val dataArr = pcmBuffer.toByteArray()
                    var processedOffset = 0
                    val totalLen = dataArr.size

                    while (totalLen - processedOffset >= 16) {
                        val nextHdr = findFrameHeader(processedOffset, dataArr, totalLen)
                        if (nextHdr < 0) {
                            // With no header pair found, the last 15 bytes are kept. For example,
                            // with totalLen 100, bytes 85–99 carry over, so a header whose first
                            // bytes arrived at the end of this datagram can complete with the next
                            // one.
                            if (totalLen > 15) {
                                processedOffset = totalLen - 15
                            }
                            break
                        } else {
                            if (nextHdr > processedOffset) {
                                processedOffset = nextHdr
                            }
                        }

                        if (totalLen - processedOffset < 16) break

                        // Parse slice header
                        val hdrBuf = ByteBuffer.wrap(dataArr, processedOffset, 16).order(ByteOrder.LITTLE_ENDIAN)
                        val reserved = hdrBuf.short.toInt() and 0xFFFF
                        val packetId = hdrBuf.short.toInt()
                        val timeStamp = hdrBuf.int
                        val seq = hdrBuf.short.toInt() and 0xFFFF
                        var dataLen = hdrBuf.short.toInt() and 0xFFFF

                        if (reserved != 0xF0D5) {
                            processedOffset++
                            continue
                        }

                        // A length of 0 or over 16384 is treated as a false match, and scanning
                        // resumes past the two marker bytes.
                        if (dataLen <= 0 || dataLen > 16384) {
                            processedOffset += 2
                            continue
                        }

                        // Full slice
                        val totalSliceLen = 16 + dataLen
                        // Example: with dataLen 320 the slice needs 336 bytes. If only 300 remain
                        // from the header, parsing stops and those bytes wait in pcmBuffer for the
                        // next datagram.
                        if (totalLen - processedOffset >= totalSliceLen) {
                            val pcmChunk = dataArr.copyOfRange(processedOffset + 16, processedOffset + totalSliceLen)
                            processedOffset += totalSliceLen

                            // Apply AGC to the extracted PCM
                            val processedPcmChunk = agcProcessor.process(pcmChunk)
                            
                            // Stats
                            totalPcmDataBytes += processedPcmChunk.size
                            totalFramesParsed++
                            framesInWindow++
                            bytesInWindow += processedPcmChunk.size
                            
                            // Peak calculation
                            for (i in 0 until processedPcmChunk.size - 1 step 2) {
                                val sample = (processedPcmChunk[i].toInt() and 0xFF) or (processedPcmChunk[i + 1].toInt() shl 8)
                                val amp = abs(sample.toShort().toInt())
                                if (amp > peakInWindow) peakInWindow = amp
                            }

                            if (totalFramesParsed == 1L) {
                                AppLog.i("UdpLiveAudioManager", "UDP audio FIRST parsed PCM frame: seq=$seq, size=${processedPcmChunk.size}, gainedMaxAmp=$peakInWindow")
                            }

                            // The callback receives the AGC output, not the raw slice, together
                            // with its length.
                            onPcmDataReceived?.invoke(processedPcmChunk, processedPcmChunk.size)
                        } else {
                            break
                        }
                    }

                    // Clear processed bytes from buffer
                    pcmBuffer.reset()
                    if (processedOffset < totalLen) {
                        pcmBuffer.write(dataArr, processedOffset, totalLen - processedOffset)
                    }

                    // Calculate PPS/KBPS every second
                    val now = System.currentTimeMillis()
                    if (now - lastStatsTime >= 1000L) {
                        // Rates use the real elapsed time. For example, 50 frames and 40960 bytes
                        // over 1.25 s give 40 pps and 32.0; the kbps figure is KiB per second.
                        val elapsedSeconds = (now - lastStatsTime) / 1000f
                        currentPps = (framesInWindow / elapsedSeconds).toInt()
                        currentKbps = (bytesInWindow / 1024f) / elapsedSeconds
                        // peakInWindow is cleared only by the 3 s diagnostic block, so this is the
                        // peak since the last diagnostic log, not strictly the last second.
                        latestPeakAmp = peakInWindow
                        
                        lastStatsTime = now
                        framesInWindow = 0
                        bytesInWindow = 0L
                    }

                    // Diagnostic log every 3 seconds
                    if (now - lastDiagStatsTime >= 3000L) {
                        AppLog.i("UdpLiveAudioManager", "UDP Audio stats: rawBytes=$totalRawBytesReceived, cleanPcm=$totalPcmDataBytes, frames=$totalFramesParsed, peakAmp=$peakInWindow")
                        lastDiagStatsTime = now
                        peakInWindow = 0
                    }
                }

                // Reached when the loop ends because the coroutine is no longer active or the
                // socket is closed. If the job was cancelled, the switch to Main throws, and
                // handling moves to the catch branch.
                withContext(Dispatchers.Main) {
                    onDisconnected?.invoke("Normal Exit")
                }
            } catch (e: Exception) {
                // Closing the socket from disconnect() makes a blocked receive() throw. That case,
                // and cancellation, are logged as a clean close and do not call onDisconnected.
                val currentSocket = socket
                if (!isActive || currentSocket == null || currentSocket.isClosed) {
                    AppLog.i("UdpLiveAudioManager", "UDP audio socket cleanly closed.")
                } else {
                    AppLog.e("UdpLiveAudioManager", "UDP audio connection error: ${e.message}", e)
                    withContext(Dispatchers.Main) {
                        onDisconnected?.invoke(e.message)
                    }
                }
            } finally {
                // A job that has been replaced closes only its own socket and leaves the shared
                // socket to the newer connection.
                ownSocket?.close()
                // Identity comparison: closeSocket() resets the shared state only while this job's
                // socket is still the current one.
                if (socket === ownSocket) closeSocket()
            }
        }
    }

    fun disconnect() {
        // Set before cancelling, so the loops and sendPunch() stop sending and stop logging send
        // failures during teardown.
        stopRequested = true
        connectJob?.cancel()
        connectJob = null
        punchJob?.cancel()
        punchJob = null
        keepAliveJob?.cancel()
        keepAliveJob = null
        closeSocket()
    }

    /**
     * Also zeroes the published rates and drops buffered bytes, so a later connection starts with
     * empty state. socket is cleared in finally even if close() throws.
     */
    private fun closeSocket() {
        isConnected = false
        currentPps = 0
        currentKbps = 0f
        latestPeakAmp = 0
        try {
            socket?.close()
        } catch (e: Exception) {
            AppLog.e("UdpLiveAudioManager", "Close UDP audio socket failed: ${e.message}")
        } finally {
            socket = null
            pcmBuffer.reset()
        }
    }

    /**
     * True only when the socket exists and is open and the receive job is still active.
     */
    fun isRunning(): Boolean = socket?.isClosed == false && connectJob?.isActive == true

    /**
     * Returns the index of the first D5 F0 byte pair at or after start, or -1. The scan stops at
     * length-2 because a pair needs two bytes.
     */
    private fun findFrameHeader(start: Int, bytes: ByteArray, length: Int): Int {
        var i = start
        while (i < length - 1) {
            val b1 = bytes[i].toInt() and 0xFF
            val b2 = bytes[i + 1].toInt() and 0xFF
            if (b1 == 0xD5 && b2 == 0xF0) return i
            i++
        }
        return -1
    }

    /**
     * Each call sends two datagrams to the same port on the device: a text notice "ip:<phone
     * ip>:<port>:" and a one-byte 0x01 packet. Each send has its own try, so one failure does not
     * block the other.
     */
    private fun sendPunch(client: DatagramSocket, deviceIp: String, port: Int) {
        if (client.isClosed || stopRequested) return
        try {
            // A blank or missing phone IP falls back to the fixed literal address.
            val ipToSend = localPhoneIp?.takeIf { it.isNotBlank() } ?: "192.168.10.100"
            val payload = "ip:$ipToSend:$port:".toByteArray()
            client.send(DatagramPacket(payload, payload.size, InetAddress.getByName(deviceIp), port))
            AppLog.d("UdpLiveAudioManager", "Sent UDP audio address notify [ip:$ipToSend:$port:] -> $deviceIp:$port")
        } catch (e: Exception) {
            if (!stopRequested && !client.isClosed) {
                AppLog.w("UdpLiveAudioManager", "Failed to send UDP audio address notify to $deviceIp:$port: ${e.message}")
            }
        }

        try {
            val punch = byteArrayOf(0x01)
            client.send(DatagramPacket(punch, punch.size, InetAddress.getByName(deviceIp), port))
            AppLog.d("UdpLiveAudioManager", "Sent UDP audio punch packet to $deviceIp:$port")
        } catch (e: Exception) {
            if (!stopRequested && !client.isClosed) {
                AppLog.w("UdpLiveAudioManager", "Failed to send UDP audio punch packet to $deviceIp:$port: ${e.message}")
            }
        }
    }

    /**
     * Sends every 5 s for as long as the socket is open and no stop has been requested,
     * independent of whether packets are arriving.
     */
    private fun startKeepAlive(client: DatagramSocket, port: Int, deviceIp: String) {
        keepAliveJob?.cancel()
        keepAliveJob = scope.launch {
            while (isActive && !client.isClosed && !stopRequested) {
                sendPunch(client, deviceIp, port)
                delay(5000)
            }
        }
    }

    /**
     * Sends once per second until the receive loop reports a first packet, the socket closes or a
     * stop is requested.
     */
    private fun startPunchLoop(socket: DatagramSocket, port: Int, deviceIp: String) {
        punchJob?.cancel()
        punchJob = scope.launch {
            while (isActive && !gotFirstPacket && !socket.isClosed && !stopRequested) {
                sendPunch(socket, deviceIp, port)
                delay(1000)
            }
        }
    }
}

/*
 * Connects to a TCP video stream, retrying until a 12-second deadline, then reads bytes in chunks
 * and hands each chunk to the image manager. While reading, a separate coroutine writes a
 * heartbeat to the same socket every 5 seconds. Each connect first calls disconnect, so only the
 * newest connect job and heartbeat job are kept. The socket field is shared by the connect job,
 * closeSocket and disconnect. Listener callbacks run on the main dispatcher and are read when each
 * event fires, so listeners set after an event miss it.
 */
package com.fenrozo.smartwatch.app.live

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TcpClientManager(
    private val imageManager: LiveVideoImageManager
) {
    private var socket: Socket? = null
    private var connectJob: Job? = null
    private var heartbeatJob: Job? = null

    private var onConnected: (() -> Unit)? = null
    private var onDisconnected: ((String?) -> Unit)? = null

    /**
     * IO dispatcher so the blocking connect, read and write calls never run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Disconnects the socket and cancels connection/heartbeat jobs.
     */
    fun disconnect() {
        connectJob?.cancel()
        connectJob = null
        heartbeatJob?.cancel()
        heartbeatJob = null
        closeSocket()
        // Runs on every disconnect, including the one at the start of each connect.
        imageManager.reset()
    }

    private fun closeSocket() {
        try {
            socket?.close()
        } catch (e: Exception) {
            AppLog.w("TcpClientManager", "closeSocket error: ${e.message}")
        } finally {
            // Clears the field even when close throws, so a later connect never sees a stale
            // socket.
            socket = null
        }
    }

    /**
     * Connects to the TCP camera stream server and starts reading data.
     * Uses the effective TCP video port by default.
     * Retries connecting for up to 12 seconds.
     */
    fun connect(ip: String, port: Int = LiveStreamMockDebugHelper.effectiveTcpVideoPort) {
        // Cancellation is cooperative, so an older job blocked in connect or read keeps running
        // until it next checks isActive or its socket is closed.
        disconnect()
        connectJob = scope.launch {
            var connectedSocket: Socket? = null
            val startTime = System.currentTimeMillis()
            val timeoutMillis = 12000L
            val retryDelayMillis = 500L
            
            // The deadline is checked only before an attempt starts. Each attempt can block up to
            // 2000 ms, plus a 500 ms delay, so an attempt begun at 11900 ms can finish near 13900
            // ms.
            while (isActive && connectedSocket == null && System.currentTimeMillis() - startTime < timeoutMillis) {
                try {
                    val elapsed = System.currentTimeMillis() - startTime
                    AppLog.i("TcpClientManager", "Connecting to live video TCP socket at $ip:$port (elapsed: ${elapsed}ms) ...")
                    val s = Socket()
                    s.connect(InetSocketAddress(ip, port), 2000)
                    // A job cancelled during the blocking connect must not take over the shared
                    // field from a newer connection.
                    if (!isActive) {
                        s.close()
                        return@launch
                    }
                    socket = s
                    connectedSocket = s
                    AppLog.i("TcpClientManager", "Connected to $ip:$port successfully!")
                } catch (e: Exception) {
                    // A failure after the deadline, or while cancelled, ends the job with the
                    // exception message instead of retrying.
                    if (!isActive || System.currentTimeMillis() - startTime >= timeoutMillis) {
                        AppLog.e("TcpClientManager", "TCP socket connection failed after ${System.currentTimeMillis() - startTime}ms: ${e.message}", e)
                        notifyDisconnected(e.message)
                        return@launch
                    }
                    AppLog.w("TcpClientManager", "TCP socket connect refused/failed (${e.message}), retrying in ${retryDelayMillis}ms...")
                    delay(retryDelayMillis)
                }
            }
            
            val connectedSocketNonNull = connectedSocket
            // Reached when the loop ends without a socket, for example once the deadline passes
            // between attempts.
            if (connectedSocketNonNull == null || !connectedSocketNonNull.isConnected) {
                notifyDisconnected("TCP connection timeout")
                return@launch
            }

            try {
                withContext(Dispatchers.Main) {
                    onConnected?.invoke()
                }
                // Heartbeat failures only stop the heartbeat; they do not end this read loop.
                startHeartbeat(connectedSocketNonNull)
                val inputStream = connectedSocketNonNull.getInputStream()
                val buffer = ByteArray(8192)
                while (isActive && !connectedSocketNonNull.isClosed) {
                    // Blocks until data arrives. Closing the socket from disconnect makes this
                    // throw, which routes to the catch below.
                    val read = inputStream.read(buffer)
                    if (read == -1) {
                        AppLog.w("TcpClientManager", "TCP socket InputStream returned -1 (Server closed connection)")
                        break
                    }
                    if (read > 0) {
                        // Copy needed because the buffer is reused on the next read.
                        val chunk = buffer.copyOfRange(0, read)
                        imageManager.feedData(chunk)
                    }
                }
                notifyDisconnected("Socket read end")
            } catch (e: Exception) {
                AppLog.e("TcpClientManager", "TCP socket data stream error: ${e.message}", e)
                notifyDisconnected(e.message)
            } finally {
                // Clears the shared field only if it still holds this job's socket. Otherwise a
                // newer connection's socket would be closed, so only the local one is closed.
                if (socket === connectedSocketNonNull) closeSocket() else runCatching { connectedSocketNonNull.close() }
            }
        }
    }

    private fun startHeartbeat(s: Socket) {
        // Replaces any previous heartbeat so two loops never write to the socket.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            val heartbeatData = "Heartbeat".toByteArray(Charsets.UTF_8)
            AppLog.i("TcpClientManager", "Starting TCP heartbeat loop (every 5s)")
            // Ends when the socket closes, a write fails, or the job is cancelled.
            while (isActive && !s.isClosed) {
                try {
                    val outputStream = s.getOutputStream()
                    outputStream.write(heartbeatData)
                    outputStream.flush()
                    AppLog.d("TcpClientManager", "TCP heartbeat sent [Heartbeat]")
                } catch (e: Exception) {
                    AppLog.w("TcpClientManager", "Failed to send TCP heartbeat: ${e.message}")
                    break
                }
                delay(5000L)
            }
        }
    }

    /**
     * Registers callbacks to be triggered on connection and disconnection events.
     */
    fun setListeners(onConnected: () -> Unit, onDisconnected: (String?) -> Unit) {
        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
    }

    /**
     * Switches to the main dispatcher so the callback can touch UI state.
     */
    private suspend fun notifyDisconnected(error: String?) {
        withContext(Dispatchers.Main) {
            onDisconnected?.invoke(error)
        }
    }

    companion object
}

/*
 * Receives a live video stream over UDP on a local port and passes each datagram's bytes to the
 * image manager. connect() starts one IO coroutine that binds the socket, reports connection on
 * the main thread and then starts two helper loops on the same socket. One loop announces the
 * phone's address to the device every second until the first video packet arrives; the other sends
 * a heartbeat every five seconds. The receive loop feeds data until the stream goes idle, an error
 * occurs or disconnect() sets stopRequested, which every loop and error path checks so that a
 * requested stop is never reported as a disconnection.
 */
package com.fenrozo.smartwatch.app.live

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All work runs on an IO scope owned by this instance, while the listener callbacks are always
 * switched to Dispatchers.Main.
 */
class UdpClientManager(private val imageManager: LiveVideoImageManager) {

        companion object {
            const val DEFAULT_PORT = 7180
        }

        /**
         * Holds the socket currently in use, shared by the receive loop, the helper loops and
         * setHeartbeatEnabled; it is null when nothing is bound.
         */
        private var socket: DatagramSocket? = null
        private var connectJob: Job? = null
        private var ipBroadcastJob: Job? = null
        private var heartbeatJob: Job? = null
        /**
         * Set once the first non-empty packet arrives; it ends the address announcements and turns
         * on the idle timeout.
         */
        @Volatile private var videoReceived = false

        /**
         * Raised by disconnect() before anything is closed, so the exceptions that closing causes
         * are not logged or reported as failures.
         */
        @Volatile private var stopRequested = false
        private var targetIp: String? = null
        private var localPhoneIp: String? = null
        /**
         * Kept so that a heartbeat restarted later by setHeartbeatEnabled uses the port passed to
         * connect().
         */
        private var connectedPort: Int = DEFAULT_PORT

        private var onConnected: (() -> Unit)? = null
        private var onDisconnected: ((String?) -> Unit)? = null

        private val scope = CoroutineScope(Dispatchers.IO)

        fun connect(
                deviceIp: String,
                localPhoneIp: String?,
                port: Int = LiveStreamMockDebugHelper.effectiveUdpVideoPort
        ) {
            // Only the device address is compared, so a second call for the same device while the
            // loop is alive keeps the existing socket.
            if (isRunning() && targetIp == deviceIp) {
                AppLog.i("UdpClientManager", "UDP socket is already running for $deviceIp:$port, skip rebind")
                return
            }

            // disconnect() leaves stopRequested set, so it is cleared straight after, before the
            // new loop starts checking it.
            disconnect()
            stopRequested = false
            this.targetIp = deviceIp
            this.localPhoneIp = localPhoneIp
            this.connectedPort = port
            connectJob =
                    scope.launch {
                        var ownSocket: DatagramSocket? = null
                        try {
                            AppLog.i(
                                    "UdpClientManager",
                                    "Binding local UDP port $port for live video (deviceIp=$deviceIp, localIp=$localPhoneIp)..."
                            )

                            // Created unbound so that reuseAddress can be set before bind, which
                            // lets the same port be bound again quickly after a previous socket
                            // closes.
                            val localSocket = DatagramSocket(null)
                            ownSocket = localSocket
                            localSocket.reuseAddress = true
                            localSocket.bind(InetSocketAddress(port))
                            localSocket.soTimeout = 2000 // Set read timeout to 2s to check stopRequested and timeout
                            // Published only after a successful bind, so isRunning() and
                            // setHeartbeatEnabled never see a half-configured socket.
                            socket = localSocket
                            videoReceived = false

                            AppLog.i(
                                    "UdpClientManager",
                                    "UDP video socket successfully bound to 0.0.0.0:$port (localPort=${localSocket.localPort})!"
                            )

                            withContext(Dispatchers.Main) { onConnected?.invoke() }

                            startIpBroadcast(localSocket, port)

                            if (heartbeatEnabled) {
                                startHeartbeat(localSocket, port)
                            }

                            // One buffer is reused for every receive; its size covers the largest
                            // possible UDP datagram, so no packet is truncated.
                            val readBuffer = ByteArray(65535)
                            var packetCount = 0L
                            var totalBytes = 0L
                            var lastStatsMs = System.currentTimeMillis()
                            var lastPacketMs = 0L

                            // Drive loop: read UDP packets
                            while (isActive && !localSocket.isClosed && !stopRequested) {
                                val packet = DatagramPacket(readBuffer, readBuffer.size)
                                try {
                                    localSocket.receive(packet)
                                } catch (e: SocketTimeoutException) {
                                    // If timeout, check if video stream timed out
                                    val now = System.currentTimeMillis()
                                    val idleTimeoutMs = 5000L // 5 seconds timeout for live stream packets
                                    // The idle check applies only after video has started, so
                                    // before the first packet the loop waits indefinitely. For
                                    // example, with the last packet at 10000 ms, a timeout at
                                    // 15200 ms gives 5200 > 5000 and ends the loop.
                                    if (videoReceived && (now - lastPacketMs) > idleTimeoutMs) {
                                        AppLog.w("UdpClientManager", "UDP video stream timed out (no packets for ${idleTimeoutMs}ms), assuming device disconnected/shutdown")
                                        break
                                    }
                                    // Timeout waiting for packets, continue to check
                                    continue
                                } catch (e: Exception) {
                                    // Closing the socket from disconnect() makes the blocked
                                    // receive throw, and this leaves the loop quietly; any other
                                    // error reaches the outer handler.
                                    if (stopRequested || localSocket.isClosed) break
                                    throw e
                                }

                                val size = packet.length
                                if (size <= 0) continue
                                lastPacketMs = System.currentTimeMillis()

                                // Runs only on the first packet. After that the device clearly
                                // knows where to send, so the announcement loop is cancelled.
                                if (!videoReceived) {
                                    videoReceived = true
                                    ipBroadcastJob?.cancel()
                                    ipBroadcastJob = null
                                    AppLog.i(
                                            "UdpClientManager",
                                            "First UDP video packet received from ${packet.address}:${packet.port} (len=$size)! Stopped address notify."
                                    )
                                }

                                packetCount++
                                totalBytes += size
                                // The data is copied because readBuffer is overwritten by the next
                                // receive while the image manager may still hold the array.
                                val validData = readBuffer.copyOfRange(packet.offset, packet.offset + size)
                                imageManager.feedData(validData)

                                // Stats are logged at most once every 3000 ms, measured between
                                // packet arrival times, so nothing is logged while the stream is
                                // silent.
                                if (lastPacketMs - lastStatsMs >= 3000) {
                                    AppLog.i(
                                            "UdpClientManager",
                                            "UDP video stats: received $totalBytes bytes ($packetCount packets)"
                                    )
                                    lastStatsMs = lastPacketMs
                                }
                            }
                            // Reached after an idle timeout or after the socket closed; it is
                            // reported only when no stop was requested.
                            if (!stopRequested) {
                                notifyDisconnected("UDP read loop ended")
                            }
                        } catch (error: Exception) {
                            if (!stopRequested) {
                                AppLog.e("UdpClientManager", "UDP video socket error: ${error.message}", error)
                                notifyDisconnected(error.message)
                            }
                        } finally {
                            // Closes the socket this coroutine created. The global field is
                            // cleared only if it still points to that socket, so a newer connect()
                            // socket is not discarded.
                            ownSocket?.close()
                            if (socket === ownSocket) closeSocket()
                        }
                    }
        }

        /**
         * Sends the phone's address once per second until video arrives, the socket closes or a
         * stop is requested; any earlier announcement job is cancelled first.
         */
        private fun startIpBroadcast(localSocket: DatagramSocket, port: Int) {
            ipBroadcastJob?.cancel()
            ipBroadcastJob =
                    scope.launch {
                        while (isActive &&
                                !videoReceived &&
                                !localSocket.isClosed &&
                                !stopRequested
                        ) {
                            // targetIp is read on every pass, so updateTargetIp changes the
                            // destination from the next send onward; when it is null, the hotspot
                            // default is used.
                            val resolvedTarget = targetIp ?: LiveVideoNetworkManager.HOTSPOT_DEFAULT_IP

                            // The phone's address is used when known; otherwise a fixed fallback
                            // address is announced.
                            val candidateIp =
                                    when {
                                        !localPhoneIp.isNullOrBlank() -> localPhoneIp!!
                                        else -> "192.168.10.100"
                                    }

                            val infoMsg = "ip:$candidateIp:${port}:"
                            sendControl(localSocket, resolvedTarget, port, infoMsg)

                            delay(1000)
                        }
                    }
        }

        /**
         * Unlike the announcements, the heartbeat keeps running after video arrives and stops only
         * on cancellation, socket close or a stop request.
         */
        private fun startHeartbeat(
                localSocket: DatagramSocket,
                port: Int
        ) {
            heartbeatJob?.cancel()
            heartbeatJob =
                    scope.launch {
                        while (isActive &&
                                !localSocket.isClosed &&
                                !stopRequested
                        ) {
                            val resolvedTarget = targetIp ?: LiveVideoNetworkManager.HOTSPOT_DEFAULT_IP
                            sendControl(localSocket, resolvedTarget, port, "Heartbeat")
                            delay(5000)
                        }
                    }
        }

        @Volatile private var heartbeatEnabled = true

        /**
         * Disabling cancels the running heartbeat at once. Enabling restarts it only on an open
         * socket when no stop is pending, and otherwise the next connect() starts it.
         */
        fun setHeartbeatEnabled(enabled: Boolean) {
            AppLog.i("UdpClientManager", "setHeartbeatEnabled: $enabled (previous=$heartbeatEnabled)")
            heartbeatEnabled = enabled
            if (!enabled) {
                heartbeatJob?.cancel()
                heartbeatJob = null
            } else {
                // 仅当当前无在跑心跳且 socket 已就绪时启动
                val hasActive = heartbeatJob?.isActive == true
                if (!hasActive) {
                    val s = socket
                    if (s != null && !s.isClosed && !stopRequested) {
                        // The port is the one passed to connect().
                        startHeartbeat(s, connectedPort)
                    }
                }
            }
        }

        /**
         * Cancelling the jobs alone would not unblock a pending receive, so closing the socket is
         * what wakes the receive loop; the image manager is then reset to drop partial data.
         */
        fun disconnect() {
            stopRequested = true
            connectJob?.cancel()
            connectJob = null
            ipBroadcastJob?.cancel()
            ipBroadcastJob = null
            heartbeatJob?.cancel()
            heartbeatJob = null
            closeSocket()
            imageManager.reset()
        }

        /**
         * Both conditions are required, because the socket field can still be set while the loop
         * coroutine is finishing.
         */
        fun isRunning(): Boolean = socket != null && !socket!!.isClosed && (connectJob?.isActive == true)

        fun setListeners(
                onConnected: () -> Unit,
                onDisconnected: (String?) -> Unit
        ) {
            this.onConnected = onConnected
            this.onDisconnected = onDisconnected
        }

        /**
         * A blank or null phone address keeps the previous one, while the device address is always
         * replaced.
         */
        fun updateTargetIp(deviceIp: String, localPhoneIp: String?) {
            this.targetIp = deviceIp
            if (!localPhoneIp.isNullOrBlank()) {
                this.localPhoneIp = localPhoneIp
            }
            AppLog.i(
                    "UdpClientManager",
                    "Updated target device IP to $deviceIp (localPhoneIp=${this.localPhoneIp})"
            )
        }

        /**
         * Send failures are only logged, and not even that once a stop is requested or the socket
         * has closed, so the helper loops keep retrying on their next pass.
         */
        private fun sendControl(localSocket: DatagramSocket, targetIp: String, port: Int, message: String) {
            if (localSocket.isClosed || stopRequested) return
            try {
                val data = message.toByteArray(Charsets.UTF_8)
                localSocket.send(
                        DatagramPacket(data, data.size, InetAddress.getByName(targetIp), port)
                )
                AppLog.d("UdpClientManager", "UDP control sent [$message] -> $targetIp:$port")
            } catch (e: Exception) {
                if (!stopRequested && !localSocket.isClosed) {
                    AppLog.w("UdpClientManager", "Failed to send UDP control [$message]: ${e.message}")
                }
            }
        }

        /**
         * Clears the field in finally, so it becomes null even if close() throws.
         */
        private fun closeSocket() {
            try {
                socket?.close()
            } catch (e: Exception) {
                AppLog.w("UdpClientManager", "closeSocket error: ${e.message}")
            } finally {
                socket = null
            }
        }

        private suspend fun notifyDisconnected(message: String?) {
            withContext(Dispatchers.Main) { onDisconnected?.invoke(message) }
        }
    }

/*
 * Keeps one long-lived TCP connection to a camera signal port, sends a keep-alive packet every
 * five seconds and turns incoming shutter events into a callback. connect() first tears down any
 * earlier session, then launches startConnect on an IO scope. On a successful handshake it
 * publishes the socket and streams, resets the failure counter and starts the keep-alive and read
 * loops, which share the connected and userDisconnected flags. A failed connect, or a read loop
 * that ends without a user disconnect, reports through onDisconnected and schedules a retry;
 * disconnect() raises userDisconnected first so every loop and catch block skips callbacks and
 * retries.
 */
package com.fenrozo.smartwatch.app.live

import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * TCP 7100 长连接信号端客户端。
 *
 * # 工作流程
 * 1. 连接 `<ip>:<port>`（默认 7100）建立长连接；
 * 2. 建立连接后持续发送心跳，每 5 秒一次以维持连接；
 * 3. 同时持续读取端口数据；收到快门信号时调用 [onShutterTriggered]。
 *
 * 关键特性：
 * - **协议稳定性**：单次写入失败只记录日志、不断开连接，只有读取流结束或读取异常时才触发断开。
 * - **自动重连**：断开或连接失败后 2 秒自动尝试重连（连接超时 3 秒），连续失败 3 次后停止。
 */
class TcpSignalClientManager {

    companion object {
        const val DEFAULT_SIGNAL_PORT = 7100

        /**
         * 同步发起一次 TCP 端口的可达性探测，超时 [timeoutMs] 毫秒。
         * 返回 true 表示端口可达。
         */
        fun probePort(
            deviceIp: String,
            port: Int = DEFAULT_SIGNAL_PORT,
            timeoutMs: Int = 500,
        ): Boolean {
            // Socket.use closes the probe socket whether connect returns or throws, so no
            // connection stays open. Any exception, including a timeout, maps to false.
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(deviceIp, port), timeoutMs)
                }
                return true
            } catch (e: Exception) {
                AppLog.d(
                    "TcpSignalClientMgr",
                    "Probe port $deviceIp:$port unreachable (${e.javaClass.simpleName}: ${e.message})",
                )
                return false
            }
        }
    }

    /**
     * SupervisorJob keeps a failure in one launched job from cancelling its siblings, and the IO
     * dispatcher suits the blocking socket calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The socket and both streams are set only after a successful handshake and are cleared
     * together by closeStreams.
     */
    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    private var connectJob: Job? = null
    private var readJob: Job? = null
    private var keepAliveJob: Job? = null
    private var reconnectJob: Job? = null
    /**
     * The sequence is never reset, so keep-alive numbers keep rising across reconnects.
     */
    private val sequence = AtomicInteger(1)

    /** 已成功发送的信号包累计数量。 */
    @Volatile
    var keepAliveSentCount: Long = 0
        /**
         * This counts every packet that sendPacket wrote and flushed without error, and only
         * keep-alives go through sendPacket.
         */
        private set

    /** 收到快门信号触发拍照的累计次数。 */
    @Volatile
    var triggerCount: Long = 0
        private set

    // false = 断开/未知，true = TCP 握手成功
    @Volatile
    private var connected = false

    /**
     * Set by disconnect() and cleared only by connect(). While it is true, the loops exit and the
     * failure paths skip callbacks and reconnects.
     */
    @Volatile
    private var userDisconnected = false

    /**
     * Counts consecutive connect failures only. It is reset by connect() and by a successful
     * handshake, and a dropped read loop does not raise it.
     */
    @Volatile
    private var failCount = 0

    private val maxFailures = 3

    /**
     * These callbacks run on the IO-dispatcher coroutine that fires them, not on a main thread.
     */
    private var onConnected: (() -> Unit)? = null
    private var onDisconnected: ((String?) -> Unit)? = null
    private var onShutterTriggered: (() -> Unit)? = null

    /** 是否处于已连接状态。 */
    val isConnected: Boolean get() = connected

    /** 内部关闭所有 IO 资源。 */
    private fun closeStreams() {
        // Each close sits in its own try so that one failure cannot skip the others. Nulling the
        // fields afterwards makes sendPacket return early.
        try { outputStream?.close() } catch (_: Exception) {}
        try { inputStream?.close() } catch (_: Exception) {}
        try { socket?.close() } catch (_: Exception) {}
        outputStream = null
        inputStream = null
        socket = null
    }

    private fun scheduleReconnect(deviceIp: String, port: Int) {
        // 如果是用户手动断开的，则不再重试
        if (userDisconnected) return

        // 熔断保底机制：连续失败达到最大次数后停止自动重试
        if (failCount >= maxFailures) {
            // Worked example: the first failure sets failCount to 1 and logs "attempt 2/3", and
            // the second sets it to 2 and logs "attempt 3/3". The third sets it to 3, which stops
            // retries here, so there are three connect attempts in total.
            AppLog.w("TcpSignalClientMgr", "TCP signal exceeded max consecutive failures ($maxFailures), stopping reconnect to avoid blocking network.")
            return
        }

        // Cancelling the earlier job leaves at most one delayed attempt pending.
        reconnectJob?.cancel()
        // 重试间隔 2 秒；直到连接成功或达到重试 3 次后停止
        reconnectJob = scope.launch {
            delay(2000)
            // The flags are checked again after the delay because disconnect() or a successful
            // connect may have happened in the meantime.
            if (isActive && !userDisconnected && !isConnected) {
                AppLog.i("TcpSignalClientMgr", "Attempting auto reconnect to TCP signal $deviceIp:$port (attempt ${failCount + 1}/$maxFailures)...")
                startConnect(deviceIp, port, timeoutMs = 3000)
            }
        }
    }

    private fun sendPacket(packet: ByteArray) {
        // With no stream, the packet is dropped without being logged.
        val out = outputStream ?: return
        try {
            // 加锁，防止并发写入
            synchronized(out) {
                out.write(packet)
                out.flush()
            }
            // The counter only increases after write and flush succeed.
            keepAliveSentCount++
            AppLog.d("TcpSignalClientMgr", "Sent signal packet (${packet.size} bytes), total=$keepAliveSentCount")
        } catch (e: Exception) {
            // 单次写入失败只记录日志，不在此断开连接
            AppLog.w("TcpSignalClientMgr", "Send signal packet error: ${e.message}")
        }
    }

    private fun startConnect(deviceIp: String, port: Int, timeoutMs: Int) {
        connectJob = scope.launch {
            try {
                AppLog.i("TcpSignalClientMgr", "Connecting to TCP signal channel $deviceIp:$port (timeout=${timeoutMs}ms, failCount=$failCount)...")

                val s = Socket()
                s.tcpNoDelay = true
                // A zero timeout makes reads block with no time limit. The read loop then ends
                // only on EOF, on an exception, or when the socket is closed.
                s.soTimeout = 0

                // 带超时发起连接
                s.connect(InetSocketAddress(deviceIp, port), timeoutMs)
                // A blocking connect does not respond to coroutine cancellation, so a disconnect()
                // during the handshake is detected here. The new socket is then closed instead of
                // published.
                if (!isActive) {
                    s.close()
                    return@launch
                }

                socket = s
                outputStream = s.getOutputStream()
                inputStream = s.getInputStream()

                connected = true
                failCount = 0
                AppLog.i("TcpSignalClientMgr", "TCP signal channel connected to $deviceIp:$port successfully!")
                // onConnected fires before the keep-alive and read loops start.
                onConnected?.invoke()

                // 启动保活心跳循环
                startKeepAlive()
                // 启动读取信号循环
                startReadLoop(s, deviceIp, port)
            } catch (e: Exception) {
                // Failures after a user disconnect are ignored: they are not counted, trigger no
                // callback and schedule no retry.
                if (!userDisconnected) {
                    failCount++
                    AppLog.w("TcpSignalClientMgr", "TCP signal connect failed to $deviceIp:$port: ${e.message} (failCount=$failCount)")
                    connected = false
                    onDisconnected?.invoke(e.message)
                    scheduleReconnect(deviceIp, port)
                }
            }
        }
    }

    private fun startKeepAlive() {
        keepAliveJob?.cancel()
        keepAliveJob = scope.launch {
            // The first packet goes out immediately and the next ones follow every five seconds.
            // The loop notices a lost connection only when it wakes up.
            while (isActive && isConnected && !userDisconnected) {
                val seq = sequence.getAndIncrement()
                val keepAlive = LiveSignalProtocol.buildKeepAlivePacket(seq)
                sendPacket(keepAlive)

                // 每隔 5 秒保活一次
                delay(5_000)
            }
        }
    }

    private fun startReadLoop(client: Socket, deviceIp: String, port: Int) {
        readJob?.cancel()
        readJob = scope.launch {
            // The buffer carries bytes across reads, so a packet split between reads is parsed
            // once it is complete.
            val buffer = ByteArrayOutputStream()
            val readBuf = ByteArray(1024)
            try {
                val ins = client.getInputStream()
                while (isActive && isConnected && !client.isClosed && !userDisconnected) {
                    // This blocks until data arrives. Closing the socket from disconnect() ends
                    // the wait with an exception.
                    val n = ins.read(readBuf)
                    if (n == -1) {
                        AppLog.w("TcpSignalClientMgr", "TCP signal socket EOF received")
                        break
                    }
                    if (n > 0) {
                        buffer.write(readBuf, 0, n)
                        val data = buffer.toByteArray()

                        // 尝试从流中解析按键信号
                        val (events, remaining) = LiveSignalProtocol.parseStream(data)
                        for (ev in events) {
                            AppLog.i("TcpSignalClientMgr", "Received signal event: opcode=${ev.opcode}, seq=${ev.sequence}, status=${ev.status}")
                            // Only shutter-trigger events are counted and forwarded; any other
                            // event is just logged.
                            if (ev.isShutterTrigger()) {
                                triggerCount++
                                AppLog.i("TcpSignalClientMgr", "Triggering shutter callback from TCP 7100 signal (total=$triggerCount)!")
                                onShutterTriggered?.invoke()
                            }
                        }

                        buffer.reset()
                        // The unparsed tail that parseStream returns is put back at the front of
                        // the buffer, so it joins the next read.
                        if (remaining.isNotEmpty()) buffer.write(remaining, 0, remaining.size)
                    }
                }
            } catch (e: Exception) {
                // When disconnect() has closed the socket, the resulting exception is expected, so
                // it is not logged.
                if (!userDisconnected && !client.isClosed) {
                    AppLog.w("TcpSignalClientMgr", "TCP signal read loop exception: ${e.message}")
                }
            } finally {
                // After a user disconnect, skip the callback and the reconnect. Streams are closed
                // only while this socket is still the current one.
                if (socket === client) {
                    if (!userDisconnected) {
                        // A dropped session schedules a reconnect without raising failCount,
                        // because the successful handshake reset that count to zero.
                        connected = false
                        onDisconnected?.invoke("Socket closed")
                        scheduleReconnect(deviceIp, port)
                    }
                    closeStreams()
                }
            }
        }
    }

    /** 连接到指定相机 IP 与端口（默认 7100）。 */
    fun connect(deviceIp: String, port: Int = DEFAULT_SIGNAL_PORT, timeoutMs: Int = 3000) {
        // Calling disconnect() cancels the old jobs and closes the old socket before the flags are
        // reset for the new session.
        disconnect()
        userDisconnected = false
        failCount = 0
        startConnect(deviceIp, port, timeoutMs)
    }

    /** 彻底关闭连接。 */
    fun disconnect() {
        // The flag is set before the jobs are cancelled so that their catch and finally blocks
        // skip reconnects. closeStreams runs last and ends a blocked read.
        userDisconnected = true
        connected = false
        reconnectJob?.cancel()
        reconnectJob = null
        connectJob?.cancel()
        connectJob = null
        keepAliveJob?.cancel()
        keepAliveJob = null
        readJob?.cancel()
        readJob = null
        closeStreams()
    }

    /** 设置信号客户端生命周期监听回调。 */
    fun setListeners(
        onConnected: (() -> Unit)? = null,
        onDisconnected: ((String?) -> Unit)? = null,
        onShutterTriggered: (() -> Unit)? = null,
    ) {
        // All three callbacks are replaced together, so an argument left out clears any callback
        // set earlier.
        this.onConnected = onConnected
        this.onDisconnected = onDisconnected
        this.onShutterTriggered = onShutterTriggered
    }
}

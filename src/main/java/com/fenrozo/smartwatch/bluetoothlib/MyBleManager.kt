/*
 * Manages one BLE connection to the watch on top of the Nordic BleManager. After discovery it
 * checks the GATT layout, enables the required notify channel and battery updates, and forwards
 * connection events, notifications and reads to the nullable callbacks passed to the constructor.
 * Outgoing data goes through PrioritySendManager, which calls back into sendDataWithCallback; that
 * splits each payload by the negotiated MTU and writes the chunks one at a time, each with its own
 * retry loop. A main-thread Handler drives both the service-discovery timeout and the write
 * retries. The flags isServiceDiscoveryCompleted, isNotifyChannelReady and isDisconnectNotified
 * are reset at connection boundaries.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.observer.BondingObserver
import no.nordicsemi.android.ble.observer.ConnectionObserver

/**
 * Each callback is optional. Nearly every invoke is wrapped in try/catch that only logs, so a
 * throwing listener does not interrupt the connection flow; the one exception is the failure
 * report from the service-discovery timeout runnable.
 */
class MyBleManager(
    context: Context,
    private val onDataReceived: ((BluetoothDevice, UUID, ByteArray) -> Unit)?,
    private val onDataRead: ((BluetoothDevice, UUID, ByteArray) -> Unit)?,
    private val onDeviceConnectingNew: ((BluetoothDevice) -> Unit)?,
    private val onDeviceConnectedNew: ((BluetoothDevice) -> Unit)?,
    private val onDeviceReadyNew: ((BluetoothDevice) -> Unit)?,
    private val onDeviceDisconnectingNew: ((BluetoothDevice) -> Unit)?,
    private val onDeviceDisconnectedNew: ((BluetoothDevice, reason: Int) -> Unit)?,
    private val onDeviceFailedToConnectNew: ((BluetoothDevice, reason: Int) -> Unit)?,
    private val onNotificationEnabled: ((BluetoothDevice) -> Unit)?,
) : BleManager(context), ConnectionObserver, BondingObserver {

    /**
     * These references are assigned in isRequiredServiceSupported after each discovery, then used
     * by initialize, the write path and the read helpers. A null write characteristic makes every
     * send report failure immediately.
     */
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var readFunctionCharacteristic: BluetoothGattCharacteristic? = null
    private var batteryCharacteristic: BluetoothGattCharacteristic? = null
    private var softwareVersionCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Unlike the five required characteristics, this one is optional: when it is missing,
     * readDeviceNameSync returns null.
     */
    private var deviceNameCharacteristic: BluetoothGattCharacteristic? = null // GAP 设备名称特征值
    private val TAG = "MyBleManager"

    /** ATT notification/write 额外开销（ATT opcode + handle） */
    private val MTU_HEADER_SIZE = 3

    /** requestMtu 协商结果，分包以此为准 */
    private var negotiatedAttMtu: Int = 20

    /** 当前协商 MTU 下单次 write 可承载的最大负载字节数 */
    private var maxWritePayloadBytes: Int = maxWritePayloadFromNegotiated(20)

    /**
     * Plain FIFO drained by processSendQueue. It is separate from the PrioritySendManager queue,
     * and clearSendQueue empties both.
     */
    private val sendQueue = mutableListOf<ByteArray>()
    private var isSending = false

    /**
     * Reaches the radio only through the callback installed in initialize, which forwards each
     * payload to sendDataWithCallback.
     */
    private val prioritySendManager = PrioritySendManager()

    /**
     * Set by isRequiredServiceSupported and read by the pending timeout runnable and by
     * onDeviceConnected; cleared when a connection ends or fails.
     */
    private var isServiceDiscoveryCompleted = false

    /** 当前连接是否已回调过 onDeviceDisconnectedNew */
    private var isDisconnectNotified = false

    /**
     * Milliseconds allowed between onDeviceConnected and isRequiredServiceSupported before the
     * link is dropped.
     */
    private val SERVICE_DISCOVERY_TIMEOUT = 10000L
    private val NOTIFY_ENABLE_TIMEOUT = 15000L
    private var serviceDiscoveryTimeoutRunnable: Runnable? = null
    /**
     * Bound to the main looper, so the discovery timeout and every 20 ms write retry run on the
     * main thread.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Read-only views delegated to PrioritySendManager and recomputed on each access.
     */
    val prioritySendQueueSize: Int get() = prioritySendManager.getPrioritySendQueueSize()
    val isPrioritySending: Boolean get() = prioritySendManager.isPrioritySending

    private val DEFAULT_MAX_RETRIES = 10
    /**
     * Registers this instance for the BondingObserver callbacks below, which only log.
     */
    init {
        // 设定配对观察者
        setBondingObserver(this)
    }
    /**
     * 发送数据 - 支持优先级和发送标识
     */
    fun sendData(data: ByteArray, writeType: Int = 1, priority: DataSendPriority = DataSendPriority.NORMAL, maxRetries: Int = DEFAULT_MAX_RETRIES, sendTag: String? = null) {
        // Nothing is written here. The payload is handed to PrioritySendManager, which sends it
        // through the callback installed in initialize with the same writeType, maxRetries and
        // sendTag.
        prioritySendManager.sendData(data, writeType, priority, maxRetries, sendTag)
    }

    /**
     * 发送数据 - 普通优先级，标签为null
     */
    fun sendData(data: ByteArray, writeType: Int = 1, maxRetries: Int = DEFAULT_MAX_RETRIES) {
        // Convenience form that fixes priority to NORMAL and the tag to null, then calls the
        // five-argument overload.
        sendData(data, writeType, DataSendPriority.NORMAL, maxRetries, null)
    }

    /** 采用 requestMtu 协商后的 ATT MTU 参与分包 */
    private fun applyNegotiatedAttMtu(negotiated: Int) {
        // Both values change together, so log lines and chunking always see a matching pair.
        // Payloads already split keep their chunk size; only the next sendDataWithCallback uses
        // the new limit.
        negotiatedAttMtu = negotiated
        maxWritePayloadBytes = maxWritePayloadFromNegotiated(negotiated)
    }

    /**
     * 发送失败时检测到连接断开的处理
     */
    private fun handleDisconnectionDetected(device: BluetoothDevice, status: Int) {
        // This runs from the write-failure paths. onDeviceDisconnectedNew is also invoked from
        // onDeviceDisconnected; whichever runs first notifies receivers, once per connection.
        Logger.e(TAG, "检测到设备 ${device.address} 连接断开，状态码: $status")

        // 停止服务发现超时机制
        stopServiceDiscoveryTimeout()

        // 清空发送队列
        clearSendQueue()

        // 调用新的断开连接回调
        try {
            // The flag is set before the listener runs, so a later onDeviceDisconnected does not
            // report again even if the listener throws.
            if (!isDisconnectNotified) {
                isDisconnectNotified = true
                Logger.d(TAG, "主动触发设备 ${device.address} 断开连接回调，状态码: $status")
                onDeviceDisconnectedNew?.invoke(device, status)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "调用 onDeviceDisconnectedNew 回调失败: ${e.message}")
        }
    }

    /**
     * 检查是否为连接断开相关的错误（最直接的连接状态判断）
     */
    private fun isDisconnectionError(): Boolean {
        // Uses the library's isConnected state rather than the GATT status code, so any write
        // failure while the link is down counts as a disconnect.
        return !isConnected
    }

    /**
     * 单次写入可承载的最大应用层字节数：
     * 协商 MTU 大于 500 时预留 30 字节，否则减去 ATT 头（3），最少为 1。
     */
    private fun maxWritePayloadFromNegotiated(negotiated: Int): Int {
        // Example: a negotiated 247 gives 244 bytes, 512 gives 482 (30 reserved above 500), the
        // initial 20 gives 17, and 3 or less is clamped to 1 so the chunk loop always advances.
        // This also runs during construction for maxWritePayloadBytes, so MTU_HEADER_SIZE must
        // stay declared above that field; otherwise it would still read 0.
        val extraEnvelope = if (negotiated > 500) 30 else MTU_HEADER_SIZE
        return maxOf(1, negotiated - extraEnvelope)
    }

    /**
     * 处理发送队列
     */
    private fun processSendQueue(writeType: Int, maxRetries: Int) {
        // Drains sendQueue one packet at a time. Each packet's completion re-enters this method,
        // so at most one write from this queue is outstanding, and isSending stays true until the
        // queue is empty.
        if (sendQueue.isEmpty()) {
            isSending = false
            return
        }
        isSending = true
        val packet = sendQueue.removeAt(0)
        // The success flag is ignored: a packet that exhausts its retries is dropped and the next
        // one is still sent. Priority packets behave differently and stop at the first failure.
        sendPacketWithRetry(packet, writeType, maxRetries, sendTag = null, onComplete = { 
            processSendQueue(writeType, maxRetries)
        })
    }

    /**
     * 分包发送优先级数据（带重试机制和发送标识）
     */
    private fun sendDataWithCallback(data: ByteArray, writeType: Int, maxRetries: Int, sendTag: String?, onComplete: (Boolean) -> Unit) {
        val tag = sendTag ?: "未标注"
        Logger.d(
            TAG,
            "[sendTag=$tag] 准备发送优先级数据: " +
                "长度=${data.size} 字节, writeType=$writeType, maxRetries=$maxRetries, " +
                "协商MTU=$negotiatedAttMtu, 单包上限=$maxWritePayloadBytes",
        )
        // Only the first 32 bytes are logged; a 40-byte payload shows 32 hex pairs followed by "
        // ...".
        val cap = data.size.coerceAtMost(32)
        val preview = data.copyOf(cap).joinToString(" ") { "%02X".format(it) }
        Logger.d(
            TAG,
            "[sendTag=$tag] 数据预览(前${cap}B): $preview${if (data.size > cap) " ..." else ""}",
        )

        // Checked before splitting, so a missing characteristic fails the whole payload once
        // instead of once per chunk.
        if (writeCharacteristic == null) {
            Logger.e(TAG, "[sendTag=$tag] 未找到写入特征")
            onComplete(false)
            return
        }

        // 数据分包处理 - 使用协商 MTU 对应的单包可容负载上限（见 maxWritePayloadBytes）
        val maxChunkSize = maxWritePayloadBytes
        val packets = mutableListOf<ByteArray>()
        var offset = 0
        var packetIndex = 0
        // Splits by the current maxWritePayloadBytes: 500 bytes at a limit of 244 become chunks of
        // 244, 244 and 12. Empty data yields no chunks, and sendPriorityPackets then reports
        // success without writing.
        while (offset < data.size) {
            val chunkSize = minOf(data.size - offset, maxChunkSize)
            val packet = ByteArray(chunkSize)
            System.arraycopy(data, offset, packet, 0, chunkSize)
            packets.add(packet)
            Logger.d(TAG, "[sendTag=$tag] 优先级分包[#${packetIndex + 1}] 大小=$chunkSize 字节")
            offset += chunkSize
            packetIndex++
        }
        Logger.d(TAG, "[sendTag=$tag] 优先级数据分包完成: 共${packets.size} 包")
        
        // sendPriorityPackets consumes the list in place. onComplete fires once, after the last
        // chunk succeeds or the first chunk fails.
        sendPriorityPackets(packets, writeType, maxRetries, sendTag, onComplete)
    }

    /**
     * 发送数据包（带重试机制）
     */
    private fun sendPacketWithRetry(
        packet: ByteArray, 
        writeType: Int, 
        maxRetries: Int, 
        sendTag: String?,
        onComplete: (Boolean) -> Unit
    ) {
        // Captured by the closure and shared by every attempt for this one packet, so retries
        // accumulate across the delayed re-posts instead of restarting at zero.
        var retryCount = 0

        /**
         * 尝试发送数据包
         */
        fun attemptSend(packet: ByteArray, writeType: Int, sendTag: String?, onComplete: (Boolean) -> Unit, maxRetries: Int) {
            val tag = sendTag ?: "未标注"
            // The characteristic is re-read on each attempt, so a retry after it has gone null
            // ends in the failure branch below. The call resolves to this class's
            // writeCharacteristic override, which stores data and writeType on the characteristic
            // before delegating.
            writeCharacteristic?.let { characteristic ->
                writeCharacteristic(characteristic, packet, writeType).with { device, _ ->
                    Logger.d(
                        TAG,
                        "[sendTag=$tag] 设备 ${device.address} 发送数据包成功: ${packet.size} 字节",
                    )
                    val fullHex = packet.joinToString(" ") { "%02X".format(it) }
                    Logger.d(TAG, "[sendTag=$tag] 发送数据包: $fullHex")
                    // Success goes straight to the caller. retryCount needs no reset because this
                    // closure serves only one packet.
                    onComplete(true)
                }.fail { device, status ->
                    retryCount++

                    // 检查是否为连接断开错误，如果是则不进行重试
                    if (isDisconnectionError()) {
                        Logger.e(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送数据包失败，检测到连接断开，状态码: $status",
                        )
                        // A failure while disconnected skips retrying: the queues are cleared, the
                        // disconnect is reported at most once, and the packet is reported as
                        // failed.
                        handleDisconnectionDetected(device, status)
                        onComplete(false)
                        return@fail
                    }

                    // retryCount is incremented before this test. With maxRetries 10, failures 1
                    // to 10 retry and the 11th is final, so at most eleven writes; maxRetries 0
                    // means a single write.
                    if (retryCount <= maxRetries) {
                        Logger.w(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送数据包失败，第 $retryCount 次重试: ${packet.size} 字节, 状态: $status",
                        )
                        // The retry is posted rather than called inline, so the fail callback
                        // returns first and the next attempt starts 20 ms later.
                        timeoutHandler.postDelayed({
                            attemptSend(packet, writeType, sendTag, onComplete, maxRetries)
                        }, 20) // 重试间隔20ms
                    } else {
                        Logger.e(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送数据包最终失败，已重试 $maxRetries 次: ${packet.size} 字节, 状态: $status",
                        )
                        // The link may have dropped during the retries. The state is checked again
                        // so the queues are cleared and the disconnect reported before the failure
                        // is returned.
                        if (isDisconnectionError()) {
                            Logger.e(
                                TAG,
                                "[sendTag=$tag] 设备 ${device.address} 最终失败，检测到连接断开，状态码: $status",
                            )
                            handleDisconnectionDetected(device, status)
                        }
                        onComplete(false)
                    }
                }.enqueue()
            } ?: run {
                // Without a write characteristic no request is enqueued and the caller fails at
                // once, which also ends the retry chain.
                Logger.e(TAG, "[sendTag=$tag] 写入特征为空，无法发送数据包")
                onComplete(false)
            }
        }

        // Starts the first attempt; every later attempt is scheduled from the fail handler.
        attemptSend(packet, writeType, sendTag, onComplete, maxRetries)
    }

    /**
     * 发送数据包（带重试机制）- 用于优先级队列
     */
    private fun sendPriorityPacketWithRetry(
        packet: ByteArray, 
        writeType: Int, 
        maxRetries: Int, 
        sendTag: String?,
        onComplete: (Boolean) -> Unit
    ) {
        // Same retry rules as sendPacketWithRetry, including the disconnect short-circuit and the
        // maxRetries+1 write limit. Only the log wording differs, so a change to the retry rules
        // applies only to the copy where it is made.
        var retryCount = 0

        /**
         * 尝试发送数据包
         */
        fun attemptSend(packet: ByteArray, writeType: Int, sendTag: String?, onComplete: (Boolean) -> Unit, maxRetries: Int) {
            val tag = sendTag ?: "未标注"
            writeCharacteristic?.let { characteristic ->
                writeCharacteristic(characteristic, packet, writeType).with { device, _ ->
                    Logger.d(
                        TAG,
                        "[sendTag=$tag] 设备 ${device.address} 发送优先级数据包成功: ${packet.size} 字节",
                    )
                    val fullHex = packet.joinToString(" ") { "%02X".format(it) }
                    Logger.d(TAG, "[sendTag=$tag] 发送优先级数据包: $fullHex")
                    onComplete(true)
                }.fail { device, status ->
                    retryCount++

                    // 检查是否为连接断开错误，如果是则不进行重试
                    if (isDisconnectionError()) {
                        Logger.e(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送优先级数据包失败，检测到连接断开，状态码: $status",
                        )
                        handleDisconnectionDetected(device, status)
                        onComplete(false)
                        return@fail
                    }

                    if (retryCount <= maxRetries) {
                        Logger.w(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送优先级数据包失败，第 $retryCount 次重试: ${packet.size} 字节, 状态: $status",
                        )
                        timeoutHandler.postDelayed({
                            attemptSend(packet, writeType, sendTag, onComplete, maxRetries)
                        }, 20) // 优先级数据重试间隔20ms
                    } else {
                        Logger.e(
                            TAG,
                            "[sendTag=$tag] 设备 ${device.address} 发送优先级数据包最终失败，已重试 $maxRetries 次: ${packet.size} 字节, 状态: $status",
                        )
                        if (isDisconnectionError()) {
                            Logger.e(
                                TAG,
                                "[sendTag=$tag] 设备 ${device.address} 最终失败，检测到连接断开，状态码: $status",
                            )
                            handleDisconnectionDetected(device, status)
                        }
                        onComplete(false)
                    }
                }.enqueue()
            } ?: run {
                Logger.e(TAG, "[sendTag=$tag] 写入特征为空，无法发送优先级数据包")
                onComplete(false)
            }
        }

        attemptSend(packet, writeType, sendTag, onComplete, maxRetries)
    }

    /**
     * 发送优先级数据包队列
     */
    private fun sendPriorityPackets(
        packets: MutableList<ByteArray>, 
        writeType: Int, 
        maxRetries: Int, 
        sendTag: String?,
        onComplete: (Boolean) -> Unit
    ) {
        // End of the recursion: reached after the last chunk succeeds, or immediately for an empty
        // payload.
        if (packets.isEmpty()) {
            onComplete(true)
            return
        }

        // Removing the head mutates the caller's list. Chunks are therefore written strictly in
        // order, and each is requested only after the previous one completes.
        val packet = packets.removeAt(0)
        sendPriorityPacketWithRetry(packet, writeType, maxRetries, sendTag) { success ->
            if (success) {
                // 继续发送下一个包
                sendPriorityPackets(packets, writeType, maxRetries, sendTag, onComplete)
            } else {
                // The first chunk that fails after its retries stops the sequence; the remaining
                // chunks are not sent.
                onComplete(false)
            }
        }
    }

    /**
     * 启动服务发现超时机制
     */
    private fun startServiceDiscoveryTimeout(device: BluetoothDevice) {
        // 停止之前可能存在的超时任务
        stopServiceDiscoveryTimeout()
        
        // 重置服务发现完成状态
        isServiceDiscoveryCompleted = false
        
        // The runnable captures the device and checks the flag only when it fires, so setting
        // isServiceDiscoveryCompleted is enough to make it do nothing; isRequiredServiceSupported
        // also removes it.
        serviceDiscoveryTimeoutRunnable = Runnable {
            if (!isServiceDiscoveryCompleted) {
                Logger.e(TAG, "设备 ${device.address} 服务发现超时，主动断开连接")
                // 主动断开连接
                disconnect().enqueue()
                // 回调外围“连接失败并断开”
                onDeviceFailedToConnectNew?.invoke(device, -10)
            }
        }
        
        // 使用 Handler 延迟执行超时回调
        timeoutHandler.postDelayed(serviceDiscoveryTimeoutRunnable!!, SERVICE_DISCOVERY_TIMEOUT)
        Logger.d(TAG, "设备 ${device.address} 启动服务发现超时机制，超时时间: ${SERVICE_DISCOVERY_TIMEOUT}ms")
    }

    /**
     * 停止服务发现超时机制
     */
    private fun stopServiceDiscoveryTimeout() {
        // Does nothing when no timeout is pending, so every connection-ending callback can call it
        // unconditionally.
        serviceDiscoveryTimeoutRunnable?.let { runnable ->
            timeoutHandler.removeCallbacks(runnable)
            serviceDiscoveryTimeoutRunnable = null
            Logger.d(TAG, "服务发现超时机制已停止")
        }
    }

    /**
     * 清空发送队列（连接断开时调用）
     */
    fun clearSendQueue() {
        // Called from the disconnect and failure callbacks and from handleDisconnectionDetected.
        // The logged count covers only the plain queue, not the priority queue.
        val previousSize = sendQueue.size
        sendQueue.clear()
        isSending = false
        // 清空优先级发送管理器的队列
        prioritySendManager.clearPrioritySendQueue()
        Logger.d(TAG, "发送队列已清空，丢弃了 $previousSize 个普通数据包")
    }
    
    // 公共方法，供外部访问状态信息
    fun getSendQueueSize(): Int = sendQueue.size
    /**
     * isConnecting is true from onDeviceConnecting until the next connected, disconnected or
     * failed callback.
     */
    fun isConnectingState(): Boolean = isConnecting
    var isConnecting = false
        private set
    /**
     * True only after the notify characteristic's CCCD write succeeds in initialize; onDeviceReady
     * refuses to report readiness without it.
     */
    fun isNotifyReady(): Boolean = isNotifyChannelReady
    private var isNotifyChannelReady = false


    /**
     * Stores the CCCD value on the local descriptor object before the library performs the
     * descriptor write. A null characteristic, or one without the descriptor, is passed through
     * unchanged.
     */
    override fun disableNotifications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        val cccDescriptor = characteristic?.getDescriptor(CCCD_UUID)
        val byte = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        if (cccDescriptor != null) {
            cccDescriptor.value = byte
        }
        return super.disableNotifications(characteristic)
    }


    /**
     * Same pattern as disableNotifications, using the indication value.
     */
    override fun enableIndications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        val cccDescriptor = characteristic?.getDescriptor(CCCD_UUID)
        val byte = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        if (cccDescriptor != null) {
            cccDescriptor.value = byte
        }
        return super.enableIndications(characteristic)


    }


    /**
     * Used in initialize for both the notify and the battery characteristic; the local descriptor
     * value mirrors what the library writes.
     */
    override fun enableNotifications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        val cccDescriptor = characteristic?.getDescriptor(CCCD_UUID)
        val byte = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (cccDescriptor != null) {
            cccDescriptor.value = byte
        }
        return super.enableNotifications(characteristic)
    }

    /**
     * 标准的 CCCD UUID
     */
    private val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Returns a new callback object on each call. Its initialize runs after
     * isRequiredServiceSupported returns true, and enqueues the setup requests in the order the
     * library executes them.
     */
    override fun getGattCallback(): BleManagerGattCallback {
        return object : BleManagerGattCallback() {
            /**
             * 执行初始化队列
             */
            override fun initialize() {
                // 执行连接后的初始化逻辑

                Logger.d(TAG, "设备 ${bluetoothDevice?.address} initialize 开始执行初始化队列...")

                // Installed on every connection. From then on, sends from PrioritySendManager go
                // through sendDataWithCallback, using this connection's characteristic and MTU
                // limit.
                prioritySendManager.setSendCallback { data, writeType, maxRetries, sendTag, onComplete ->
                    sendDataWithCallback(
                        data = data,
                        writeType = writeType,
                        maxRetries = maxRetries,
                        sendTag = sendTag,
                        onComplete = onComplete
                    )
                }

                // 请求MTU：记录 requestMtu 回调中的协商结果（落地见 applyNegotiatedAttMtu）
                requestMtu(512)
                    .with { device, mtu ->
                        applyNegotiatedAttMtu(mtu)
                        // applyNegotiatedAttMtu has already run, so this logs the new limit. On
                        // failure, the fail branch leaves both values as they were.
                        Logger.d(
                            TAG,
                            "设备 ${device.address} MTU协商=$negotiatedAttMtu, 单包写入上限=$maxWritePayloadBytes",
                        )
                    }
                    .fail { device, status ->
                        Logger.w(
                            TAG,
                            "设备 ${device.address} MTU协商未成功(状态=$status)，保持默认MTU=$negotiatedAttMtu",
                        )
                    }
                    .enqueue()

                // 设置通知回调
                setNotificationCallback(notifyCharacteristic).with{device,data ->
                    try {
                        // The !! relies on isRequiredServiceSupported returning false when the
                        // notify characteristic is missing. A null payload is forwarded as an
                        // empty array.
                        onDataReceived?.invoke(device, notifyCharacteristic!!.uuid, data.value ?: ByteArray(0))

                    } catch (e: Exception) {

                        Logger.e("MyBleManager", "调用 onDataReceived 回调失败: ${e.message}")
                    }
                }


                // ===== 核心通知通道启用：必须成功，否则不触发 onDeviceReady，并断开连接释放资源 =====
                enableNotifications(notifyCharacteristic)
                    .done { device ->
                        Logger.i(TAG, "设备 ${device.address} 通知通道开启成功")
                        // onDeviceReady checks this flag, not the listener, so it must be set here
                        // before the library signals readiness.
                        isNotifyChannelReady = true
                        // 核心通道就绪后再回调外围
                        try {
                            onNotificationEnabled?.invoke(device)
                        } catch (e: Exception) {
                            Logger.e(TAG, "调用 onNotificationEnabled 回调失败: ${e.message}")
                        }
                    }
                    .fail { device, status ->
                        Logger.e(
                            TAG,
                            "设备 ${device.address} 核心通知通道开启失败或超时(状态码: $status, bondState=${device.bondState})，连接不完整，主动终止连接并释放资源"
                        )
                        // Cleared so that onDeviceReady, if it is still reached, disconnects
                        // instead of reporting a half-initialized device.
                        isNotifyChannelReady = false
                        // 明确主动断开连接
                        disconnect().enqueue()
                    }
                    .enqueue()

                // 电量通知：保持非阻塞探测，不阻断 onDeviceReady
                batteryCharacteristic?.let { characteristic ->
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                        // Notify is preferred over read when the characteristic supports both.
                        // Values arrive through onDataRead, not onDataReceived, and setup failures
                        // are only logged.
                        setNotificationCallback(characteristic).with { device, data ->
                            Logger.d(TAG, "设备 $device 电量数据: ${data.value}")
                            try {
                                onDataRead?.invoke(device, characteristic.uuid, data.value ?: ByteArray(0))
                            } catch (e: Exception) {
                                Logger.e(TAG, "调用 onDataRead 回调失败: ${e.message}")
                            }
                        }
                        enableNotifications(characteristic)
                            .done { device ->
                                Logger.d(TAG, "设备 ${device.address} 电量通知开启成功")
                            }
                            .fail { device, status ->
                                Logger.w(TAG, "设备 ${device.address} 电量通知开启失败或超时: $status")
                            }
                            .enqueue()
                    } else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ != 0) {
                        // Fallback for a read-only battery characteristic: one read during setup.
                        // When neither property is present, nothing is requested.
                        readCharacteristic(characteristic)
                            .with(DataReceivedCallback { device, data ->
                                Logger.d(TAG, "设备 $device 电量读取: ${data.value}")
                                try {
                                    onDataRead?.invoke(device, characteristic.uuid, data.value ?: ByteArray(0))
                                } catch (e: Exception) {
                                    Logger.e(TAG, "调用 onDataRead 回调失败: ${e.message}")
                                }
                            })
                            .fail { device, status ->
                                Logger.w(TAG, "设备 ${device.address} 电量读取失败或超时: $status")
                            }
                            .enqueue()
                    }
                }
            }

            /**
             * 检查设备是否支持必需的服务和特征值
             */
            override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
                // 停止服务发现超时机制，表示服务发现已完成
                stopServiceDiscoveryTimeout()
                // The pending timeout runnable reads this flag. It is cleared in
                // startServiceDiscoveryTimeout and when a connection ends, so each new
                // connection starts the timeout again.
                isServiceDiscoveryCompleted = true

                // BleServiceHelper picks the main service UUID from the discovered list. If that
                // service is absent, the method returns before any characteristic is looked up.
                val mainServiceUUID = BleServiceHelper.findMainServiceUUID(gatt.services)
                Logger.d(TAG, "主服务UUID: $mainServiceUUID")

                // 检查主服务
                val uartService = gatt.getService(mainServiceUUID)
                if (uartService == null) {
                    Logger.e(TAG, "未找到主服务: $mainServiceUUID")
                    return false
                }

                // 获取通知特征值
                notifyCharacteristic = uartService.getCharacteristic(BleDeviceManager.config.uartNotifyCharacteristicUUID)
                // Missing characteristics are only logged here. The combined check at the end
                // decides support, so every lookup below still runs.
                if (notifyCharacteristic == null) {
                    Logger.e(TAG, "未找到通知特征值: ${BleDeviceManager.config.uartNotifyCharacteristicUUID}")
                } else {
                    Logger.d(TAG, "找到通知特征值: ${notifyCharacteristic?.uuid}")
                }

                // 获取写入特征值
                writeCharacteristic = uartService.getCharacteristic(BleDeviceManager.config.uartWriteCharacteristicUUID)
                if (writeCharacteristic == null) {
                    Logger.e(TAG, "未找到写入特征值: ${BleDeviceManager.config.uartWriteCharacteristicUUID}")
                } else {
                    Logger.d(TAG, "找到写入特征值: ${writeCharacteristic?.uuid}")
                }

                // 获取功能读取特征值
                val functionService = gatt.getService(BleServiceHelper.getFunctionServiceUUID())
                if (functionService == null) {
                    Logger.e(TAG, "未找到功能服务: ${BleServiceHelper.getFunctionServiceUUID()}")
                } else {
                    Logger.d(TAG, "找到功能服务: ${BleServiceHelper.getFunctionServiceUUID()}")
                }
                // The ?. lookup yields null when the service is missing, and the final check
                // treats that the same as a missing characteristic.
                readFunctionCharacteristic = functionService?.getCharacteristic(BleDeviceManager.config.deviceFunctionUUID)
                
                // 记录功能特征值查找结果
                if (readFunctionCharacteristic == null) {
                    Logger.e(TAG, "未找到功能读取特征值: ${BleDeviceManager.config.deviceFunctionUUID}")
                } else {
                    Logger.d(TAG, "找到功能读取特征值: ${readFunctionCharacteristic?.uuid}")
                }

                // 获取电量特征值
                val batteryService = gatt.getService(BleServiceHelper.getBatteryServiceUUID())
                if (batteryService == null) {
                    Logger.e(TAG, "未找到电量服务: ${BleServiceHelper.getBatteryServiceUUID()}")
                } else {
                    Logger.d(TAG, "找到电量服务: ${BleServiceHelper.getBatteryServiceUUID()}")
                }
                batteryCharacteristic = batteryService?.getCharacteristic(BleDeviceManager.config.batteryCharacteristicUUID)
                
                // 记录电量特征值查找结果
                if (batteryCharacteristic == null) {
                    Logger.e(TAG, "未找到电量特征值: ${BleDeviceManager.config.batteryCharacteristicUUID}")
                } else {
                    Logger.d(TAG, "找到电量特征值: ${batteryCharacteristic?.uuid}")
                }

                // 获取软件版本特征值
                val softwareVersionService = gatt.getService(BleServiceHelper.getSoftwareVersionServiceUUID())
                if (softwareVersionService == null) {
                    Logger.e(TAG, "未找到软件版本服务: ${BleServiceHelper.getSoftwareVersionServiceUUID()}")
                } else {
                    Logger.d(TAG, "找到软件版本服务: ${BleServiceHelper.getSoftwareVersionServiceUUID()}")
                }
                softwareVersionCharacteristic = softwareVersionService?.getCharacteristic(BleDeviceManager.config.deviceVersionUUID)
                
                // 记录软件版本特征值查找结果
                if (softwareVersionCharacteristic == null) {
                    Logger.e(TAG, "未找到软件版本特征值: ${BleDeviceManager.config.deviceVersionUUID}")
                } else {
                    Logger.d(TAG, "找到软件版本特征值: ${softwareVersionCharacteristic?.uuid}")
                }

                // 获取 GAP 设备名称特征值
                val gapService = gatt.getService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"))
                // Looked up by the standard GAP service and Device Name UUIDs. It is optional and
                // does not affect the return value.
                deviceNameCharacteristic = gapService?.getCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"))
                if (deviceNameCharacteristic == null) {
                    Logger.e(TAG, "未找到 GAP 设备名称特征值")
                } else {
                    Logger.d(TAG, "找到 GAP 设备名称特征值: ${deviceNameCharacteristic?.uuid}")
                }

                // 检查所有必需的特征值是否都存在
                val allCharacteristicsFound = notifyCharacteristic != null && 
                    readFunctionCharacteristic != null && 
                    writeCharacteristic != null && 
                    batteryCharacteristic != null && 
                    softwareVersionCharacteristic != null

                // Five characteristics are required: notify, function read, write, battery and
                // software version.
                if (allCharacteristicsFound) {
                    Logger.d(TAG, "所有必需的服务和特征值都已找到，设备支持")
                } else {
                    // 详细记录缺少的特征值
                    Logger.e(TAG, "设备不支持，缺少以下必需的特征值:")
                    if (notifyCharacteristic == null) Logger.e(TAG, "- 通知特征值")
                    if (readFunctionCharacteristic == null) Logger.e(TAG, "- 功能读取特征值")
                    if (writeCharacteristic == null) Logger.e(TAG, "- 写入特征值")
                    if (batteryCharacteristic == null) Logger.e(TAG, "- 电量特征值")
                    if (softwareVersionCharacteristic == null) Logger.e(TAG, "- 软件版本特征值")
                }

                // When this returns false, the library treats the device as unsupported and
                // initialize does not run for it.
                return allCharacteristicsFound
            }

            /**
             * Only logs. The characteristic references keep their values until the next
             * isRequiredServiceSupported overwrites them.
             */
            override fun onServicesInvalidated() {
                Logger.d(TAG, "设备的服务无效化")
            }
        }
    }

    /**
     * 系统配对/加密回调（BLE_BOND_* 事件本身）
     * - onBondingRequired：触发系统配对后回调
     * - onBonded：系统配对/加密成功后回调
     * - onBondingFailed：系统配对失败/取消时回调
     */
    override fun onBonded(device: BluetoothDevice) {
        // Bonding events are only logged; they change no state and reach no constructor callback.
        Logger.i(TAG, "设备 ${device.address} 系统配对/加密完成 (BOND_BONDED)")
    }

    override fun onBondingFailed(device: BluetoothDevice) {
        Logger.w(TAG, "设备 ${device.address} 系统配对/加密失败 (bondState=${device.bondState})")
    }

    override fun onBondingRequired(device: BluetoothDevice) {
        Logger.i(TAG, "设备 ${device.address} 触发系统配对/加密请求 (BOND_BONDING)")
    }

    /**
     * 设备连接时调用
     */
    override fun onDeviceConnected(device: BluetoothDevice) {
        Logger.d(TAG, "设备 ${device.address} 已连接")
        // Clearing isDisconnectNotified here opens the single disconnect report for this
        // connection.
        isConnecting = false
        isDisconnectNotified = false

        // 启动服务发现超时机制（仅对未发现服务的情况）
        if (!isServiceDiscoveryCompleted) {
            // The flag is normally false here because disconnect and failure clear it. If
            // discovery has already finished, no timeout is armed.
            startServiceDiscoveryTimeout(device)
        } else {
            Logger.d(TAG, "设备 ${device.address} 已连接或服务已发现，跳过超时启动")
        }

        // 调用新的连接回调
        try {
            onDeviceConnectedNew?.invoke(device)
        } catch (e: Exception) {

            Logger.e(TAG, "调用 onDeviceConnectedNew 回调失败: ${e.message}")
        }
    }

    /**
     * 设备连接中调用
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {
        Logger.d(TAG, "设备 ${device.address} 正在连接...")
        // The state is marked before the listener runs, so isConnectingState already reports true
        // inside onDeviceConnectingNew.
        isConnecting = true

        // 调用新的连接中回调
        try {
            onDeviceConnectingNew?.invoke(device)
        } catch (e: Exception) {
            Logger.e(TAG, "调用 onDeviceConnectingNew 回调失败: ${e.message}")
        }
    }

    /**
     * 设备断开连接时调用
     */
    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        Logger.w(TAG, "设备 ${device.address} 断开连接，原因: $reason")
        // Resetting these flags makes the next connection re-arm the discovery timeout and
        // re-enable notifications before it can report readiness.
        isConnecting = false
        isServiceDiscoveryCompleted = false
        isNotifyChannelReady = false

        // 停止服务发现超时机制
        stopServiceDiscoveryTimeout()

        // 清空发送队列
        clearSendQueue()

        // 调用新的断开连接回调
        try {
            // The flag is set only when a listener exists. If a write-failure path already
            // reported this disconnect, the report here is skipped.
            if (null!= onDeviceDisconnectedNew && !isDisconnectNotified) {
                isDisconnectNotified = true
                onDeviceDisconnectedNew.invoke(device, reason)
            }
        } catch (e: Exception) {

            Logger.e(TAG, "调用 onDeviceDisconnectedNew 回调失败: ${e.message}")
        }
    }

    /**
     * 设备断开连接中调用
     */
    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        // Clears the queues and the timeout early but leaves isDisconnectNotified unchanged, so
        // the disconnect report still comes later.
        Logger.w(TAG, "设备 ${device.address} 正在断开连接")

        // 停止服务发现超时机制
        stopServiceDiscoveryTimeout()

        // 清空发送队列
        clearSendQueue()

        // 调用新的断开连接中回调
        try {
            if (null!= onDeviceDisconnectingNew) {
                onDeviceDisconnectingNew.invoke(device)
            }
        } catch (e: Exception) {

            Logger.e(TAG, "调用 onDeviceDisconnectingNew 回调失败: ${e.message}")
        }
    }

    /**
     * 设备连接失败时调用
     */
    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        Logger.e(TAG, "设备 ${device.address} 连接失败，原因: $reason")
        // Same cleanup as onDeviceDisconnected, but the failure listener is called whenever it is
        // set, without the disconnect dedupe flag.
        isConnecting = false
        isServiceDiscoveryCompleted = false
        isNotifyChannelReady = false

        // 停止服务发现超时机制
        stopServiceDiscoveryTimeout()

        // 清空发送队列
        clearSendQueue()

        // 调用连接失败回调，外围管理器据此处理连接失败的情况
        try {
            if (null!= onDeviceFailedToConnectNew) {
                onDeviceFailedToConnectNew.invoke(device, reason)
            }
        } catch (e: Exception) {

            Logger.e(TAG, "调用 onDeviceFailedToConnectNew 回调失败: ${e.message}")
        }
    }

    /**
     * 设备准备就绪时调用
     */
    override fun onDeviceReady(device: BluetoothDevice) {
        // Readiness is reported only when the notify enable in initialize succeeded. Otherwise the
        // link is dropped and no listener is told.
        if (!isNotifyChannelReady) {
            // 就绪语义：核心通知通道未开启时，必须终止就绪回调并断开连接
            Logger.e(TAG, "设备 ${device.address} 准备就绪校验失败：Notify通道未开启，终止就绪回调并主动断开")
            disconnect().enqueue()
            return
        }
        Logger.d(TAG, "设备 ${device.address} 已准备就绪")

        // 恢复当前设备到ConnectedDeviceManager
        try {
            val address = device.address
            // Hands this manager to ConnectedDeviceManager under the device address. A false
            // result or an exception is only logged, and readiness is still reported.
            val recovered = ConnectedDeviceManager.recoverDevice(address, this)
            if (recovered) {
                Logger.d(TAG, "设备 ${device.address} 已恢复到ConnectedDeviceManager中")
            } else {
                Logger.w(TAG, "设备 ${device.address} 恢复失败或已在列表中")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "恢复设备 ${device.address} 到ConnectedDeviceManager失败: ${e.message}")
        }

        // 调用新的准备就绪回调
        try {
            onDeviceReadyNew?.invoke(device)
        } catch (e: Exception) {
            Logger.e(TAG, "调用 onDeviceReadyNew 回调失败: ${e.message}")
        }
    }

    /**
     * 读取电量特征值数据
     */
    fun readBatteryData() {
        // Asynchronous: the value reaches onDataRead. Without a battery characteristic only an
        // error is logged, and a failed read has no handler here.
        batteryCharacteristic?.let { characteristic ->
            readCharacteristic(characteristic).with { device, data ->
                Logger.d(TAG, "设备 ${device.address} 读取电量数据: ${data.value}")
                try {
                    onDataRead?.invoke(device, characteristic.uuid, data.value ?: ByteArray(0))
                } catch (e: Exception) {
                    Logger.e(TAG, "调用 onDataRead 回调失败: ${e.message}")
                }
            }.enqueue()
        } ?: Logger.e(TAG, "未找到读取特征")
    }

    /**
     * 同步读取电量数据 - 返回读取结果
     */
    suspend fun readBatteryDataSync(): ByteArray? {
        // Returns null when the characteristic is missing, when await throws, or when the read
        // delivered no value.
        return batteryCharacteristic?.let { characteristic ->
            try {
                var result: ByteArray? = null
                // The with callback runs before await resumes, so result holds the value read by
                // the time it is returned.
                readCharacteristic(characteristic).with { device, data ->
                    result = data.value
                    Logger.d(TAG, "同步读取电量数据成功: ${data.value?.size ?: 0} 字节")
                }
                .fail { device, status ->
                    Logger.e(TAG, "同步读取电量数据失败: $status")
                }
                .await()
                result
            } catch (e: Exception) {
                Logger.e(TAG, "同步读取电量数据异常: ${e.message}")
                null
            }
        }
    }

    /**
     * 同步读取设备名称（GAP 设备名称特征值）- 返回字符串
     */
    suspend fun readDeviceNameSync(): String? {
        return deviceNameCharacteristic?.let { characteristic ->
            try {
                var result: ByteArray? = null
                readCharacteristic(characteristic).with { device, data ->
                    result = data.value
                    Logger.d(TAG, "同步读取设备名称成功: ${data.value?.let { String(it, Charsets.UTF_8) } ?: ""}")
                }
                .fail { device, status ->
                    Logger.e(TAG, "同步读取设备名称失败: $status")
                }
                .await()
                result?.let { bytes ->
                    val full = String(bytes, Charsets.UTF_8)
                    val nullIndex = full.indexOf('\u0000')
                    if (nullIndex >= 0) full.substring(0, nullIndex).trim() else full.trim()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "同步读取设备名称异常: ${e.message}")
                null
            }
        }
    }

    /**
     * 读取特征值数据
     */
    fun readFunctionData() {
        // Asynchronous like readBatteryData. The value goes to onDataRead with the function
        // characteristic's UUID, so listeners must tell readings apart by UUID.
        readFunctionCharacteristic?.let { characteristic ->
            readCharacteristic(characteristic).with { device, data ->
                Logger.d(TAG, "设备 ${device.address} 读取数据: ${data.value}")
                try {
                    onDataRead?.invoke(device, characteristic.uuid, data.value ?: ByteArray(0))
                } catch (e: Exception) {

                    Logger.e(TAG, "调用 onDataRead 回调失败: ${e.message}")
                }
            }.enqueue()
        } ?: Logger.e(TAG, "未找到读取特征")
    }

    /**
     * 同步读取功能数据 - 返回读取结果
     */
    suspend fun readFunctionDataSync(): ByteArray? {
        // Same suspend-and-capture pattern as readBatteryDataSync, applied to the function
        // characteristic.
        return readFunctionCharacteristic?.let { characteristic ->
            try {
                var result: ByteArray? = null
                readCharacteristic(characteristic).with { device, data ->
                    result = data.value
                    Logger.d(TAG, "同步读取功能数据成功: ${data.value?.size ?: 0} 字节")
                }
                .fail { device, status ->
                    Logger.e(TAG, "同步读取功能数据失败: $status")
                }
                .await()
                result
            } catch (e: Exception) {
                Logger.e(TAG, "同步读取功能数据异常: ${e.message}")
                null
            }
        }
    }

    /**
     * 读取软件版本特征值数据
     */
    fun readSoftwareVersionData() {
        // Delivers the software version through onDataRead. Nothing is requested when the
        // characteristic was not found.
        softwareVersionCharacteristic?.let { characteristic ->
            readCharacteristic(characteristic).with { device, data ->
                Logger.d(TAG, "设备 ${device.address} 读取软件版本数据: ${data.value}")
                try {
                    onDataRead?.invoke(device, characteristic.uuid, data.value ?: ByteArray(0))
                } catch (e: Exception) {

                    Logger.e(TAG, "调用 onDataRead 回调失败: ${e.message}")
                }
            }.enqueue()
        } ?: Logger.e(TAG, "未找到读取特征")
    }

    /**
     * 同步读取软件版本数据 - 返回读取结果
     */
    suspend fun readSoftwareVersionDataSync(): ByteArray? {
        // Same pattern again. The raw bytes are returned without decoding, unlike
        // readDeviceNameSync.
        return softwareVersionCharacteristic?.let { characteristic ->
            try {
                var result: ByteArray? = null
                readCharacteristic(characteristic).with { device, data ->
                    result = data.value
                    Logger.d(TAG, "同步读取软件版本数据成功: ${data.value?.size ?: 0} 字节")
                }
                .fail { device, status ->
                    Logger.e(TAG, "同步读取软件版本数据失败: $status")
                }
                .await()
                result
            } catch (e: Exception) {
                Logger.e(TAG, "同步读取软件版本数据异常: ${e.message}")
                null
            }
        }
    }

    /**
     * 请求连接优先级调整回调
     */
    fun requestConnectionPriority(priority: Int, callback: ((Boolean) -> Unit)? = null) {
        // Resolves to the library's one-argument requestConnectionPriority, because Kotlin prefers
        // the candidate that needs no default arguments; it does not recurse into this method.
        this.requestConnectionPriority(priority)
            .done { device ->
                Logger.d(TAG, "设备 ${device.address} 连接优先级调整成功: $priority")
                callback?.invoke(true)
            }
            .fail { device, status ->
                Logger.w(TAG, "设备 ${device.address} 连接优先级调整失败: status=$status")
                callback?.invoke(false)
            }
            .enqueue()
    }

    /**
     * 请求MTU调整回调
     */
    fun requestMtu(mtuSize: Int, callback: (Int) -> Unit) {
        // Calls the library's one-argument requestMtu, since this overload requires a callback.
        // The callback fires only on success; a failed request has no fail handler and leaves the
        // current limit unchanged.
        requestMtu(mtuSize)
            .with { device, mtu ->
                applyNegotiatedAttMtu(mtu)
                Logger.d(
                    TAG,
                    "设备 ${device.address} MTU协商=$negotiatedAttMtu, 单包写入上限=$maxWritePayloadBytes",
                )
                // Receives the raw negotiated MTU, not the payload limit: for 247 the caller gets
                // 247 while chunks become 244 bytes.
                callback(mtu)
            }
            .enqueue()
    }

    /**
     * 获取优先级发送队列信息
     */
    fun getPrioritySendQueueInfo(): Map<String, Any> = prioritySendManager.getPrioritySendQueueInfo()
    /**
     * 写入特征值数据
     */
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic?, data: ByteArray?, writeType: Int): WriteRequest {
        // Every packet write from the retry helpers passes through here. Value and write type are
        // set on the characteristic object before the library call; a null argument skips that
        // step.
        if (characteristic != null && data != null) {
            characteristic.value = data // 设置数据
            characteristic.writeType = writeType// 设置写入类型
        }
        return super.writeCharacteristic(characteristic, data,writeType)


    }




    /*write Descriptor 写入描述符*/
    override fun writeDescriptor(descriptor: BluetoothGattDescriptor?, data: ByteArray?
    ): WriteRequest {
        // Mirrors writeCharacteristic: stores the bytes on the descriptor when both arguments are
        // present, then delegates.
        if (descriptor!=null && data!=null ){
            descriptor.value = data
        }
        return super.writeDescriptor(descriptor, data)
    }
}

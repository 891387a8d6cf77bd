/*
 * Sends byte payloads to the watch's current Bluetooth device, either fire-and-forget or while
 * waiting for a matching EventBus reply. Each call launches a coroutine on a shared IO scope and
 * returns at once; results come back only through the caller's callbacks, which always run on the
 * main thread. Both write paths first read the current MAC from BluetoothManager, then check the
 * connection, then hand the bytes to GadgetsBleManager. The event path registers a temporary
 * EventWaiter before writing, sleeps for the timeout, and then decides between the received event
 * and onTimeout.
 */
package com.fenrozo.smartwatch.app.service

import android.bluetooth.BluetoothDevice
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 蓝牙协议通信实现类
 * 这个类实现了AiGlassesCommunication接口，提供了与AI眼镜进行蓝牙通信的具体实现。
 * 它封装了底层的蓝牙操作，包括数据发送、设备连接管理等功能。
 * 采用单例模式。
 */
class BluetoothProtocolCommunicationImpl private constructor() : AiGlassesCommunication {
    // 使用CoroutineScope来管理协程的生命周期
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        @Volatile
        private var INSTANCE: BluetoothProtocolCommunicationImpl? = null

        /**
         * 获取单例实例的方法
         * 使用双重检查锁定的单例模式，确保线程安全
         */
        fun getInstance(): BluetoothProtocolCommunicationImpl {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BluetoothProtocolCommunicationImpl().also { INSTANCE = it }
            }
        }
    }

    /**
     * Declared suspend although it only delegates. A null result means there is no current device,
     * and both write methods report that as a failure without sending anything.
     */
    override suspend fun getCurrentDeviceMac(): String? {
        return BluetoothManager.getInstance().getCurrentDeviceMacAddress()
    }

    override fun isDeviceConnected(macAddress: String): Boolean {
        return GadgetsBleManager.isDeviceConnected(macAddress)
    }

    override fun unbindDevice(device: BluetoothDevice) {
        GadgetsBleManager.unbindDevice(device.address)
    }

    override fun writeData(
        data: ByteArray,
        timeoutMs: Long,
        maxRetries: Int,
        retryDelayMs: Long,
        priority: DataSendPriority,
        tag: String?,
        callback: (Boolean, String) -> Unit
    ) {
        // The launch returns immediately, so the caller learns the outcome only through callback.
        scope.launch {
            var done = false

            // The done flag makes sure the callback runs at most once. A null message reaches the
            // callback as an empty string, and an exception thrown by the callback is logged
            // rather than passed on.
            suspend fun finish(success: Boolean, message: String? = null) {
                if (!done) {
                    done = true
                    // 在主线程执行回调
                    withContext(Dispatchers.Main) {
                        try {
                            callback(success, message ?: "")
                        } catch (e: Throwable) {
                            AppLog.e("BluetoothProtocolComm", "callback execution failed: ${e.message}", e)
                        }
                    }
                }
            }

            try {
                val mac = getCurrentDeviceMac()
                if (mac == null) {
                    AppLog.w("BluetoothProtocolComm", "当前设备MAC地址为空，无法发送数据")
                    finish(false, "当前设备MAC地址为空")
                    return@launch
                }

                if (!isDeviceConnected(mac)) {
                    AppLog.w("BluetoothProtocolComm", "设备未连接，无法发送数据: $mac")
                    finish(false, "设备未连接")
                    return@launch
                }

                // 使用优先级和标签参数发送数据
                GadgetsBleManager.writeData(
                    mac,
                    data,
                    priority,
                    tag
                )

                // "Success" here only means GadgetsBleManager.writeData returned without throwing.
                // It does not mean the device acknowledged the data.
                AppLog.d("BluetoothProtocolComm", "数据发送成功: MAC=$mac, [sendTag=${tag ?: "未标注"}], 数据长度=${data.size}")
                finish(true, null)
            } catch (e: Exception) {
                // An exception from the MAC lookup, the connection check or the write ends up
                // here. If its message is null, the callback receives an empty string.
                AppLog.e("BluetoothProtocolComm", "发送数据失败: ${e.message}", e)
                finish(false, e.message)
            }
        }
    }

    override fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray,
        eventClass: Class<T>,
        timeoutMs: Long,
        maxRetries: Int,
        retryDelayMs: Long,
        priority: DataSendPriority,
        tag: String?,
        onEventReceived: (T) -> Unit,
        onTimeout: () -> Unit,
        onError: ((String) -> Unit)?,
        onRetry: ((Int, String) -> Unit)?
    ) {
        scope.launch {
            try {
                val mac = getCurrentDeviceMac()
                if (mac == null) {
                    AppLog.w("BluetoothProtocolComm", "当前设备MAC地址为空，无法发送数据")
                    // Like the exception path below, this onError call runs on the main thread.
                    withContext(Dispatchers.Main) {
                        try {
                            onError?.invoke("当前设备MAC地址为空")
                        } catch (t: Throwable) {
                            AppLog.e("BluetoothProtocolComm", "onError execution failed: ${t.message}", t)
                        }
                    }
                    return@launch
                }

                if (!isDeviceConnected(mac)) {
                    AppLog.w("BluetoothProtocolComm", "设备未连接，无法发送数据: $mac")
                    withContext(Dispatchers.Main) {
                        try {
                            onError?.invoke("设备未连接")
                        } catch (t: Throwable) {
                            AppLog.e("BluetoothProtocolComm", "onError execution failed: ${t.message}", t)
                        }
                    }
                    return@launch
                }

                // 注册一个临时事件监听器
                var eventReceived = false
                // The flag is set from EventWaiter's handler, which runs on the main thread. The
                // timeout check below also reads it on Main, so the write and the check are
                // ordered on one thread.
                val eventWaiter = EventWaiter(
                    eventClass = eventClass,
                    onEventReceived = onEventReceived,
                    onReceived = { received ->
                        eventReceived = received
                    }
                )

                // 注册事件监听器
                EventBus.getDefault().register(eventWaiter)

                // The waiter is already registered at this point, so a reply that arrives right
                // after the write still reaches it.
                try {
                    // 使用优先级和标签参数发送数据
                    GadgetsBleManager.writeData(
                        mac,
                        data,
                        priority,
                        tag
                    )

                    AppLog.d("BluetoothProtocolComm", "数据发送成功，等待事件: MAC=$mac, [sendTag=${tag ?: "未标注"}], 事件类型=${eventClass.simpleName}")

                    // 等待超时时间
                    delay(timeoutMs)

                    // 如果事件没有被收到，取消注册并调用超时回调
                    // 在主线程执行回调
                    withContext(Dispatchers.Main) {
                        // Suppose timeoutMs is 3000. If a matching event arrives at 1200 ms, the
                        // flag is set and the waiter has already unregistered itself, so onTimeout
                        // is skipped. If nothing matches by 3000 ms, the waiter is removed and
                        // onTimeout runs once. Either way, the coroutine always waits the full
                        // timeoutMs.
                        if (!eventReceived) {
                            EventBus.getDefault().unregister(eventWaiter)
                            try {
                                onTimeout()
                            } catch (e: Throwable) {
                                AppLog.e("BluetoothProtocolComm", "onTimeout execution failed: ${e.message}", e)
                            }
                        }
                    }
                } finally {
                    // 事件未收到时取消注册监听器
                    if (!eventReceived) {
                        // This cleanup covers a write that throws or a coroutine that is
                        // cancelled, cases where the timeout branch never ran.
                        EventBus.getDefault().unregister(eventWaiter)
                    }
                }
            } catch (e: Exception) {
                // Failures from registration or the write land here. onError receives the message,
                // or "未知错误" when the message is null, and onTimeout is not called.
                AppLog.e("BluetoothProtocolComm", "发送数据失败: ${e.message}", e)
                // 在主线程执行回调
                withContext(Dispatchers.Main) {
                    try {
                        onError?.invoke(e.message ?: "未知错误")
                    } catch (t: Throwable) {
                        AppLog.e("BluetoothProtocolComm", "onError execution failed: ${t.message}", t)
                    }
                }
            }
        }
    }

    /**
     * 事件等待器类
     * 用于监听EventBus中的特定事件
     */
    class EventWaiter<T : BaseEvent>(
        private val eventClass: Class<T>,
        private val onEventReceived: (T) -> Unit,
        private val onReceived: (Boolean) -> Unit
    ) {
        /**
         * The handler subscribes to BaseEvent, so EventBus delivers every posted BaseEvent
         * subclass to it, and eventClass then picks the one wanted. The handler runs on the main
         * thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: BaseEvent) {
            if (eventClass.isInstance(event)) {
                onReceived(true)
                // The flag is set before this step so the timeout check sees the event.
                // Unregistering before onEventReceived means no later matching event reaches this
                // waiter.
                EventBus.getDefault().unregister(this)
                @Suppress("UNCHECKED_CAST")
                onEventReceived(event as T)
            }
        }
    }
}

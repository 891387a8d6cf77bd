/*
 * Serves as a shared ViewModel base that links screens to the watch's Bluetooth connection. It
 * copies the current device's connection flow into LiveData and into GlobalConnectionManager and
 * CommandSenderManager, and it sends command bytes while waiting for either an ACK or a typed
 * reply event. Incoming EventBus events reach onMessageEvents on the main thread and go out to
 * three registries: one listener per msgWhat, a list of global ACK listeners, and lists of
 * listeners keyed by exact event class. The write helpers add short-lived entries to these
 * registries, arm a main-looper timeout, and retry by launching new attempts in uiScope, so their
 * registry changes and callbacks happen on the main thread. onCleared cancels the shared job,
 * leaves EventBus and empties the registries.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AckEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.EventManager
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ViewModel基类
 * 提供协程作用域和统一的异常处理
 * 使用结构化并发模式管理协程生命周期
 */
open class BaseViewModel : ViewModel() {

    // 使用独立的协程作用域管理协程生命周期
    private val job: CompletableJob = SupervisorJob()
    /**
     * Both scopes share one SupervisorJob. A failing child does not cancel its siblings, and the
     * single job.cancel() in onCleared stops coroutines in either scope, including retries waiting
     * in delay.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + job)
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * 日志标签 - 统一对外访问
     */
    val TAG = javaClass.simpleName

    /**
     * 在当前线程的Looper上创建的Handler
     */
    val mHandler = Handler(Looper.myLooper()!!)


    // 消息what监听器映射，key为msgWhat，value为监听器
    private val msgWhatListeners = mutableMapOf<Int, OnMsgWhatListener>()

    /**
     * 监听器接口
     */
    interface OnMsgWhatListener {
        fun onAckReceived(success: Boolean)
    }

    /**
     * 全局ACK监听器接口
     */
    fun interface OnAckListener {
        fun onAckReceived(event: AckEvent)
    }

    /**
     * 事件监听器接口（支持类型推导）
     */
    interface OnEventListener<T : BaseEvent> {
        fun onEventReceived(event: T)
    }

    // 当前设备连接状态
    val _isCurrentDeviceConnected = MutableLiveData<Boolean>()

    /**
     * Obtained once at construction; the collector started from init keeps this same flow for the
     * whole life of the ViewModel.
     */
    private val isCurrentDeviceConnected: Flow<Boolean> = GadgetsBleManager.getCurrentDeviceConnectionFlow()

    /**
     * 在主线程收集当前设备连接状态
     */
    private fun observeDeviceConnection() {
        // Dispatchers.Main queues this coroutine instead of running it inline. When the ViewModel
        // is built on the main thread, collection therefore starts only after construction has
        // returned.
        uiScope.launch {
            // Each emission goes to the LiveData, then both managers, then the subclass hook, in
            // that order. postValue lets the LiveData update without assuming which thread is
            // calling.
            isCurrentDeviceConnected.collect { isConnected ->
                // 更新ViewModel中的连接状态
                _isCurrentDeviceConnected.postValue(isConnected)

                // 更新全局连接状态和工具类管理器连接状态
                com.fenrozo.smartwatch.app.manager.GlobalConnectionManager.updateConnectionState(
                    isConnected = isConnected,
                    canSend = isConnected // 简化逻辑，连接即可发送
                )
                com.fenrozo.smartwatch.app.manager.CommandSenderManager.updateConnectionState(
                    isConnected = isConnected,
                    canSend = isConnected
                )

                // 通知子类连接状态变化
                onDeviceConnectionChanged(isConnected)
            }
        }
    }


    /**
     * Falls back from the selected device to the first connected one. An empty address counts as
     * missing, so it also triggers the fallback. Only the fallback lookup is guarded: an exception
     * there yields null, while one thrown by getCurrentDevice propagates to the caller.
     */
    open suspend fun getCurrentDeviceMac(): String? {
        // 先尝试获取当前设备
        val currentDevice = GadgetsBleManager.getCurrentDevice()
        val macAddress = currentDevice?.macAddress
        if (!macAddress.isNullOrEmpty()) {
            return macAddress
        }
        
        // 如果没有，尝试获取已连接设备列表中的第一个
        return try {
            val connectedDevices = GadgetsBleManager.getConnectedDevices()
            val firstDevice = connectedDevices.firstOrNull()
            val firstDeviceMac = firstDevice?.macAddress
            if (!firstDeviceMac.isNullOrEmpty()) {
                firstDeviceMac
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Kotlin runs initialisers in declaration order. This block sees the job, scopes, handler,
     * msgWhat map and connection flow declared above it. ackListeners, eventListeners and
     * serverStatus are declared later and are assigned only after it returns, so code added here
     * must not touch them.
     */
    init {
        // 注册EventBus监听器
        EventBusUtils.register(this)
        observeDeviceConnection()
    }

    /**
     * 启动IO线程执行耗时操作
     */
    fun launchIO(block: suspend CoroutineScope.() -> Unit) {
        // Every throwable, cancellation included, is caught and only logged, so a failing block
        // never reaches serverStatus or the caller.
        ioScope.launch {
            try {
                block()
            } catch (throwable: Throwable) {
                logE("IO error: ${throwable.message}")
            }
        }
    }

    /**
     * 启动协程执行
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) {
         // LiveData.value must be set on the main thread, which uiScope provides. Done is set in
         // finally, so after a failure observers see Error and then Done, and the last value is
         // always Done. Cancellation is not reported as Error; it propagates.
         uiScope.launch {
             try {
                 serverStatus.value = ServerStatus.Loading
                 // For the write helpers, block returns as soon as the bytes are queued and
                 // listeners are registered. Done therefore marks the end of that setup, not the
                 // arrival of an ACK or event.
                 block()
             } catch (error: CancellationException) {
                 throw error
             } catch (error: Throwable) {
                 serverStatus.value = ServerStatus.Error(error)
             } finally {
                 serverStatus.value = ServerStatus.Done(Unit)
             }
         }
    }

    /**
     * 获取应用实例
     */
    val myApplication: AiGadgetsApp
        get() = Utils.getApp() as AiGadgetsApp

    /**
     * LiveData：页面加载状态
     */
    val serverStatus: MutableLiveData<ServerStatus<*>> = MutableLiveData()

    /**
     * Sealed class用于定义页面加载状态
     */
    sealed class ServerStatus<out T> {
        object Loading : ServerStatus<Unit>()
        // Loading is typed ServerStatus<Unit> and Error is typed ServerStatus<Nothing>; because of
        // the out variance, both fit the ServerStatus<*> held by serverStatus.
        data class Done<out T>(val data: T) : ServerStatus<T>()
        data class Error(val error: Throwable) : ServerStatus<Nothing>()
    }

    /**
     * 记录日志 - 使用统一的AppLog系统
     */
    fun logD(message: String) {
        AppLog.d(TAG, message)
    }

    fun logI(message: String) {
        AppLog.i(TAG, message)
    }

    /**
     * Uses the AppLog overload that takes a throwable only when one is passed.
     */
    protected fun logE(message: String, throwable: Throwable? = null) {
        throwable?.let {
            AppLog.e(TAG, message, it)
        } ?: AppLog.e(TAG, message)
    }

    protected fun logV(message: String) {
        AppLog.v(TAG, message)
    }

    protected fun logW(message: String) {
        AppLog.w(TAG, message)
    }

    /**
     * 带方法名的日志记录方法 - 便捷方法
     * 格式: [方法名] 日志内容
     */
    fun logD(methodName: String, message: String) {
        // For example, logD("init", "ok") logs "[init] ok" under the subclass's simple name.
        AppLog.d(TAG, "[$methodName] $message")
    }

    fun logI(methodName: String, message: String) {
        AppLog.i(TAG, "[$methodName] $message")
    }

    fun logE(methodName: String, message: String, throwable: Throwable? = null) {
        throwable?.let {
            AppLog.e(TAG, "[$methodName] $message", it)
        } ?: AppLog.e(TAG, "[$methodName] $message")
    }

    protected fun logV(methodName: String, message: String) {
        AppLog.v(TAG, "[$methodName] $message")
    }

    fun logW(methodName: String, message: String) {
        AppLog.w(TAG, "[$methodName] $message")
    }

    /**
     * 注册msgWhat监听器
     * @param msgWhat 消息what值
     * @param listener 监听器
     */
    protected fun registerMsgWhatListener(msgWhat: Int, listener: OnMsgWhatListener) {
        // Each msgWhat maps to at most one listener, and registering again replaces the previous
        // one. This is how a retry in writeDataAwaitingAck takes over from its earlier attempt.
        msgWhatListeners[msgWhat] = listener
    }

    /**
     * 注册多个msgWhat监听器
     * @param msgWhats 消息what值列表
     * @param listener 监听器
     */
    protected fun registerMsgWhatListener(msgWhats: List<Int>, listener: OnMsgWhatListener) {
        // The same listener instance is stored under every listed msgWhat, so unregistering one of
        // them leaves it active for the others.
        msgWhats.forEach { msgWhat ->
            msgWhatListeners[msgWhat] = listener
        }
    }


    /**
     * 取消注册msgWhat监听器
     * @param msgWhat 消息what值
     */
    protected fun unregisterMsgWhatListener(msgWhat: Int) {
        // Removal is by key only: whichever listener currently holds msgWhat is dropped, even if a
        // different caller registered it.
        msgWhatListeners.remove(msgWhat)
    }

    /**
     * 取消注册多个msgWhat监听器
     * @param msgWhats 消息what值列表
     */
    protected fun unregisterMsgWhatListener(msgWhats: List<Int>) {
        msgWhats.forEach { msgWhat ->
            msgWhatListeners.remove(msgWhat)
        }
    }

    /**
     * 全局ACK监听器列表
     */
    private val ackListeners = mutableListOf<OnAckListener>()

    /**
     * 注册全局ACK监听器
     * @param listener 监听器
     */
    protected fun registerAckListener(listener: OnAckListener) {
        // Duplicates are kept. Adding the same listener twice makes it receive each AckEvent
        // twice, and one remove drops only one copy.
        ackListeners.add(listener)
    }
    
    /**
     * 事件监听器映射 - 支持类型推导
     * 注意：这个 Map 包含泛型 OnEventListener<T>，在筛选时需要注意类型安全
     */
    private val eventListeners = mutableMapOf<Class<out BaseEvent>, MutableList<OnEventListener<in BaseEvent>>>()

    /**
     * 注册指定事件类型的监听器（支持类型推导）
     * @param eventClass 事件类型
     * @param listener 监听器
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : BaseEvent> registerEventListener(
        eventClass: Class<T>,
        listener: OnEventListener<T>
    ) {
        // Dispatch looks up listeners by the event's exact runtime class, so a listener registered
        // for a supertype receives no subclass events. The unchecked cast holds at runtime because
        // a listener is only handed events whose class equals the key it was stored under.
        eventListeners.getOrPut(eventClass) { mutableListOf() }
            .add(listener as OnEventListener<in BaseEvent>)
    }

    /**
     * 取消注册事件监听器
     * @param eventClass 事件类型
     * @param listener 监听器
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : BaseEvent> unregisterEventListener(
        eventClass: Class<T>,
        listener: OnEventListener<T>
    ) {
        // Removes by equals, so the caller must pass the same instance it registered. A list
        // emptied this way stays in the map.
        eventListeners[eventClass]?.remove(listener as OnEventListener<in BaseEvent>)
    }

    /**
     * 取消注册某个事件类型的所有监听器
     * @param eventClass 事件类型
     */
    protected fun <T : BaseEvent> unregisterEventListener(eventClass: Class<T>) {
        // Drops every listener for the class, including those registered by writeDataAwaitingEvent
        // calls that are still waiting.
        eventListeners.remove(eventClass)
    }

    /**
     * 取消注册全局ACK监听器
     * @param listener 监听器
     */
    protected fun unregisterAckListener(listener: OnAckListener) {
        ackListeners.remove(listener)
    }

    /**
     * 取消注册所有msgWhat监听器
     */
    protected fun unregisterAllMsgWhatListeners() {
        msgWhatListeners.clear()
    }

    /**
     * 取消注册所有事件监听器
     */
    protected fun unregisterAllEventListeners() {
        eventListeners.clear()
    }

    /**
     * 设置当前设备
     * 使用统一的 GadgetsBleManager 接口
     */
    protected suspend fun setCurrentDevice(macAddress: String) {
        // 使用统一的 GadgetsBleManager 接口
        GadgetsBleManager.setCurrentDevice(macAddress)
    }

    /**
     * 检查是否为当前设备
     * 使用统一的 GadgetsBleManager 接口
     */
    protected suspend fun isCurrentDevice(macAddress: String): Boolean {
        return GadgetsBleManager.isCurrentDevice(macAddress)
    }

    /**
     * 检查当前设备是否已连接
     * 使用统一的 GadgetsBleManager 接口
     */
    suspend fun isCurrentDeviceConnected(): Boolean {
        return GadgetsBleManager.isCurrentDeviceConnected()
    }

    /**
     * 检查指定设备是否已连接
     * 使用统一的 GadgetsBleManager 接口
     */
    open fun isDeviceConnected(macAddress: String): Boolean {
        // Not a suspend function, unlike the other checks. writeDataToBle calls this open method,
        // so an override changes what counts as connected for every send.
        return GadgetsBleManager.isDeviceConnected(macAddress)
    }

    /**
     * 连接设备
     * 使用统一的 GadgetsBleManager 接口
     * @param device 要连接的蓝牙设备
     */
    fun connectDevice(device: BluetoothDevice) {
        // Runs without waiting for a result: failures of the connect call are only logged by
        // launchIO and are not reported to the caller.
        launchIO {
            GadgetsBleManager.connectDevice(device)
        }
    }

    /**
     * 解绑设备
     * 使用统一的 GadgetsBleManager 接口
     * @param device 要解绑的蓝牙设备
     */
    open fun unbindDevice(device: BluetoothDevice) {
        launchIO {
            GadgetsBleManager.unbindDevice(device)
        }
    }

    /**
     * 检查设备是否在绑定列表中
     * 使用统一的 GadgetsBleManager 接口
     */
    suspend fun isDeviceInList(macAddress: String): Boolean {
        return GadgetsBleManager.isDeviceInList(macAddress)
    }


    /**
     * 当前设备连接状态变化时的回调方法
     * 子类可以重写此方法来处理连接状态变化
     */
    protected open fun onDeviceConnectionChanged(isConnected: Boolean) {
    }


    /**
     * Called last in onMessageEvents for every event, including null, after all registered
     * listeners have run.
     */
    protected open fun onMessageEvent(event: BaseEvent?) {
        // BaseViewModel 中的默认实现，子类可以重写
    }

    /**
     * 接收EventBus事件并分发给msgWhat、ACK和事件监听器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvents(event: BaseEvent?) {
        // For each event the order is: the msgWhat listener, then global ACK listeners, then
        // class-keyed listeners, then the subclass hook. An AckEvent therefore also reaches any
        // listener registered under AckEvent's own class.
        if (event is AckEvent) {
            // Only the boolean outcome reaches a msgWhat listener; the event itself is not passed
            // on.
            msgWhatListeners[event.msgWhat]?.onAckReceived(event.isSuccess)
            // 复制一份再遍历，回调中可能会移除监听器
            ackListeners.toList().forEach { it.onAckReceived(event) }
        }
        if (event != null) {
            // The list is copied before iterating because listeners, such as the one in
            // writeDataAwaitingEvent, unregister themselves during the callback.
            eventListeners[event.javaClass]?.toList()?.forEach { listener ->
                listener.onEventReceived(event)
            }
        }
        onMessageEvent(event)
    }

    /**
     * Cancelling the job stops the connection collector and any retry waiting in delay. Leaving
     * EventBus before clearing the registries means no new event can reach them.
     */
    override fun onCleared() {
        super.onCleared()
        logD("onCleared: ")
        // 取消所有协程
        job.cancel()
        
        // 移除EventBus监听器
        EventBusUtils.unregister(this)
        
        // 清理所有监听器，防止内存泄漏
        unregisterAllMsgWhatListeners()
        ackListeners.clear()
        unregisterAllEventListeners()
    }

    /**
     * Reads the command byte at index 3 and the sub-command at index 5, or at index 4 when the
     * array has exactly 5 bytes. Fewer than 5 bytes returns 0, which the write helper treats as
     * having no msgWhat. For a 6-byte array, bytes 3 and 5 are used and byte 4 is ignored. toInt
     * keeps the sign, so a byte above 0x7F becomes a negative sonCmd.
     */
    fun getMsgWhatFromData(data: ByteArray): Int {
        if (data.size < 5) return 0
        
        val cmd = data[3].toInt()
        val sonCmd = if (data.size >= 6) data[5].toInt() else data[4].toInt()
        
        return EventManager.getMsgWhat(cmd.toByte(), sonCmd)
    }

    /**
     * 临时ACK监听器，写入失败时按重试次数重新发送
     */
    private inner class TempAckListener(
        private val targetData: ByteArray,
        private val timeoutHandler: Handler,
        private val timeoutRunnable: Runnable,
        private var retryCount: Int,
        private val maxRetries: Int,
        val retryDelayMs: Long,
        private val callback: ((success: Boolean, message: String) -> Unit)?,
        val retryFunction: suspend () -> Unit,
    ) : OnAckListener {
        /**
         * Matches an AckEvent to the sent bytes through isCurrentAck and is used when the data
         * yields no msgWhat. A matching ACK cancels the timeout, reports through callback and
         * removes this listener; a non-matching ACK leaves it registered. On failure with retries
         * left, it waits retryDelayMs in uiScope and then calls retryFunction, which
         * writeDataAwaitingAck supplies to start a new attempt.
         */
        override fun onAckReceived(event: AckEvent) {
            if (event.isCurrentAck(targetData)) {
                // 停止超时监听器
                timeoutHandler.removeCallbacks(timeoutRunnable)

                val success = event.isSuccess
                if (success) {
                    logI("writeData", "写入成功，重试次数: $retryCount")
                    callback?.invoke(true, StringUtils.getString(R.string.write_success))
                } else {
                    logW("writeData", "写入失败，重试次数: $retryCount")
                    if (retryCount < maxRetries) {
                        retryCount++
                        logI("writeData", "开始第 $retryCount 次重试")
                        callback?.invoke(false, StringUtils.getString(R.string.write_failed_retry))
                        launchUI {
                            delay(retryDelayMs)
                            retryFunction()
                        }
                    } else {
                        logW("writeData", "重试次数已达上限，停止重试")
                        callback?.invoke(false, StringUtils.getString(R.string.write_failed))
                    }
                }
                // Unregistered after every matching ACK, success or failure, so an ACK for a
                // retried write reaches only the listener of that new attempt.
                unregisterAckListener(this)
            }
        }
    }

    /**
     * 写入数据到当前设备，设备未连接时返回false
     */
    private suspend fun writeDataToBle(
        data: ByteArray,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null
    ): Boolean {
        // A null device address returns false without a toast, while a known but disconnected
        // address shows the toast and logs. true only means the bytes were handed to
        // GadgetsBleManager.writeData, not that the device received them.
        val currentDeviceMac = getCurrentDeviceMac()
        if (currentDeviceMac == null) {
            return false
        }
        
        // 检查设备连接状态
        if (!isDeviceConnected(currentDeviceMac)) {
            ToastUtils.showShort(R.string.unconnected)
            logE("设备未连接: $currentDeviceMac")
            return false
        }
        
        GadgetsBleManager.writeData(currentDeviceMac, data, priority, sendTag)
        return true
    }

    /**
     * 蓝牙数据发送方法（支持类型推导和泛型安全）
     * @param data 要发送的数据
     * @param timeoutMs ACK等待超时时间（毫秒）
     * @param maxRetries 最大重试次数，0表示不重试
     * @param retryDelayMs 重试延迟（毫秒）
     * @param priority 数据发送优先级，默认为NORMAL
     * @param sendTag 发送标签，用于设备端日志识别（可选）
     * @param callback 结果回调：成功时传true和成功消息，失败时传false和失败原因
     * @return Boolean 始终返回true，发送在协程中异步进行
     */
    fun writeDataAwaitingAck(
        data: ByteArray,
        timeoutMs: Long = 5000L,
        maxRetries: Int = 0,
        retryDelayMs: Long = 1000L,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null,
        callback: ((success: Boolean, message: String) -> Unit)? = null
    ): Boolean {
        // Each attempt writes, arms a timeout of timeoutMs on the main looper and registers one
        // ACK listener. retryCount lives in this coroutine and is shared by every attempt through
        // the local function's closure. With maxRetries = 2, failures or timeouts lead to attempts
        // 1, 2 and 3; the third failure finds retryCount 2, not below 2, and stops. callback can
        // therefore fire several times with false and a retry message before the final success,
        // failure or timeout message.
        launchUI {
            var retryCount = 0

            // A local suspend function, so the timeout runnable and the listeners can start the
            // next attempt through launchUI while sharing data, callback and retryCount.
            suspend fun attemptWrite() {
                if (!writeDataToBle(data, priority, sendTag)) {
                    logE("writeData", "设备未连接，停止重试")
                    callback?.invoke(false, StringUtils.getString(R.string.device_not_connected2))
                    return
                }

                // Set only when the fallback TempAckListener is registered. The runnable reads it
                // later: it is posted with a timeoutMs delay on the same main looper, so
                // registration below has already run.
                var tempAckListener: OnAckListener? = null
                val timeoutHandler = Handler(Looper.getMainLooper())
                val timeoutRunnable = Runnable {
                    logW("writeData", "等待ACK超时，重试次数: $retryCount")
                    if (retryCount < maxRetries) {
                        retryCount++
                        logI("writeData", "开始第 $retryCount 次重试")
                        callback?.invoke(false, StringUtils.getString(R.string.write_timeout_retry))
                        // In the msgWhat case the old listener is not removed here; the next
                        // attempt registers under the same msgWhat and replaces it.
                        tempAckListener?.let { unregisterAckListener(it) }

                        launchUI {
                            delay(retryDelayMs)
                            attemptWrite()
                        }
                    } else {
                        logW("writeData", "重试次数已达上限，停止重试")
                        callback?.invoke(false, StringUtils.getString(R.string.write_timeout))

                        // 超时后移除MSG_WHAT监听器
                        val msgWhat = getMsgWhatFromData(data)
                        // With msgWhat 0, only the TempAckListener of this attempt is removed.
                        if (msgWhat != 0) {
                            unregisterMsgWhatListener(msgWhat)
                        } else {
                            // 移除本次的临时 ACK listener
                            tempAckListener?.let { unregisterAckListener(it) }
                        }
                    }
                }

                // 启动超时监听器
                timeoutHandler.postDelayed(timeoutRunnable, timeoutMs)

                // 按msgWhat接收ACK结果的临时监听器
                val tempListener = object : OnMsgWhatListener {
                    override fun onAckReceived(success: Boolean) {
                        // Cancelling the timeout first keeps it from also firing and reporting or
                        // retrying a second time for this attempt.
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        if (success) {
                            logI("writeData", "写入成功，重试次数: $retryCount")
                            callback?.invoke(true, StringUtils.getString(R.string.write_success))
                        } else {
                            logW("writeData", "写入失败，重试次数: $retryCount")
                            if (retryCount < maxRetries) {
                                retryCount++
                                logI("writeData", "开始第 $retryCount 次重试")
                                callback?.invoke(false, StringUtils.getString(R.string.write_failed_retry))
                                launchUI {
                                    delay(retryDelayMs)
                                    attemptWrite()
                                }
                            } else {
                                logW("writeData", "重试次数已达上限，停止重试")
                                callback?.invoke(false, StringUtils.getString(R.string.write_failed))
                            }
                        }
                        // Removed after every outcome; when a retry was scheduled, its new attempt
                        // registers again after retryDelayMs.
                        unregisterMsgWhatListener(getMsgWhatFromData(data))
                    }
                }

                // 注册这个 listener
                val msgWhat = getMsgWhatFromData(data)
                // msgWhat 0 covers data shorter than 5 bytes and any command for which getMsgWhat
                // returns 0. Such writes are matched by TempAckListener, which compares the raw
                // bytes instead.
                if (msgWhat != 0) {
                    registerMsgWhatListener(msgWhat, tempListener)
                } else {
                    // 否则注册为全局 ACK listener
                    registerAckListener(
                        TempAckListener(
                            data,
                            timeoutHandler,
                            timeoutRunnable,
                            retryCount,
                            maxRetries,
                            retryDelayMs,
                            callback
                        ) {
                            // Increments the counter shared with the timeout runnable and then
                            // starts a new attempt.
                            retryCount++
                            attemptWrite()
                        }.also { tempAckListener = it }
                    )
                }
            }

            // Only the first attempt starts here. Later attempts are launched from the runnable or
            // the listeners, each in its own launchUI coroutine, so this coroutine ends once
            // registration is done.
            attemptWrite()
        }
        // Returned before any write has happened; outcomes arrive only through callback.
        return true
    }

    /**
     * 发送数据并等待指定事件（支持类型推导）
     * @param data 要发送的数据
     * @param eventClass 要等待的事件类型
     * @param timeoutMs 事件等待超时时间（毫秒）
     * @param maxRetries 最大重试次数，0表示不重试
     * @param retryDelayMs 重试延迟（毫秒）
     *
     * @param onEventReceived 收到指定事件时的回调（支持类型推导）
     * @param onTimeout 超时回调
     * @param onError 错误回调（发送失败）
     * @param onRetry 重试时的回调
     * @return Boolean 始终返回true，发送在协程中异步进行
     */
    fun <T : BaseEvent> writeDataAwaitingEvent(
        data: ByteArray,
        eventClass: Class<T>,
        timeoutMs: Long = 10000L,
        maxRetries: Int = 0,
        retryDelayMs: Long = 1000L,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null,
        onEventReceived: ((T) -> Unit)? = null,
        onTimeout: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null,
        onRetry: ((Int, String) -> Unit)? = null
    ): Boolean {
        // Uses the same attempt loop as writeDataAwaitingAck but waits for an event of eventClass,
        // with at most one final outcome: onEventReceived, onError or onTimeout. The finish
        // functions flip doneRef with compareAndSet, so whichever comes first wins and later
        // events, timeouts or retries do nothing. Example with timeoutMs 10000, maxRetries 1,
        // retryDelayMs 1000: with no event, a timeout comes near 10 s, a second write near 11 s
        // and onTimeout near 21 s.
        launchUI {
            var retryCount = 0
            val doneRef = AtomicBoolean(false)

            val timeoutHandler = Handler(Looper.getMainLooper())
            var eventTimeoutRunnable: Runnable? = null
            var eventListener: OnEventListener<T>? = null

            // Cancels the pending timeout and removes only this call's listener, leaving other
            // listeners of eventClass in place. It nulls both references, so a second call does
            // nothing.
            fun cleanupAttempt() {
                eventTimeoutRunnable?.let { timeoutHandler.removeCallbacks(it) }
                eventTimeoutRunnable = null
                eventListener?.let { unregisterEventListener(eventClass, it) }
                eventListener = null
            }

            fun finishError(message: String) {
                if (doneRef.compareAndSet(false, true)) {
                    cleanupAttempt()
                    logE("sendBluetoothDataWithEvent", message)
                    onError?.invoke(message)
                }
            }

            fun finishEvent(event: T) {
                if (doneRef.compareAndSet(false, true)) {
                    cleanupAttempt()
                    logI("sendBluetoothDataWithEvent", "收到事件: ${event::class.java.simpleName}，重试次数: $retryCount")
                    onEventReceived?.invoke(event)
                }
            }

            fun finishTimeout() {
                if (doneRef.compareAndSet(false, true)) {
                    cleanupAttempt()
                    logW("sendBluetoothDataWithEvent", "重试次数已达上限，停止重试")
                    onTimeout?.invoke()
                }
            }

            // A fresh listener is made for each attempt, so cleanupAttempt can remove exactly the
            // one registered for the attempt in progress.
            fun registerEvent() {
                val listener = object : OnEventListener<T> {
                    override fun onEventReceived(event: T) {
                        finishEvent(event)
                    }
                }

                eventListener = listener
                registerEventListener(eventClass, listener)
            }

            suspend fun attemptWrite() {
                // Stops retries that were scheduled before a finish: their delayed launch finds
                // doneRef set and returns.
                if (doneRef.get()) return

                // Clears what the previous attempt left before writing again, so this call never
                // has two listeners registered at once.
                cleanupAttempt()

                if (!writeDataToBle(data, priority, sendTag)) {
                    finishError("设备未连接")
                    return
                }

                // Registered after the write, so a send refused by writeDataToBle never leaves a
                // listener behind.
                registerEvent()

                val runnable = Runnable {
                    if (doneRef.get()) return@Runnable
                    logW("sendBluetoothDataWithEvent", "等待事件超时，重试次数: $retryCount")
                    if (retryCount < maxRetries) {
                        retryCount++
                        cleanupAttempt()
                        logI("sendBluetoothDataWithEvent", "开始第 $retryCount 次重试")
                        // onRetry receives the new count, 1 for the first retry, together with the
                        // timeout-retry message.
                        onRetry?.invoke(retryCount, StringUtils.getString(R.string.timeout_retry))
                        launchUI {
                            delay(retryDelayMs)
                            attemptWrite()
                        }
                    } else {
                        finishTimeout()
                    }
                }

                eventTimeoutRunnable = runnable
                timeoutHandler.postDelayed(runnable, timeoutMs)
            }

            attemptWrite()
        }
        return true
    }


    // ---- 调用方使用的参数名形式，均转到 writeDataAwaitingAck / writeDataAwaitingEvent。默认值同 AiGlassesCommunication：
    // 写入 10 s 超时、HIGH 优先级；等事件 10 s 超时、NORMAL 优先级。描述类参数作为 sendTag。
    // onFailure 在超时和出错时都会调用；没有 onTimeout 时超时按出错回调。

    fun writeData(data: ByteArray, description: String? = null, callback: (Boolean, String) -> Unit) =
        writeDataAwaitingAck(data, 10000L, 0, 1000L, DataSendPriority.HIGH, description, callback)

    /**
     * The Int timeout and interval are widened to Long. onSuccess, whose String parameter is
     * nullable, is accepted where a callback taking a non-null String is expected.
     */
    fun writeData(
        data: ByteArray, timeout: Int, retryTimes: Int, retryInterval: Int, priority: DataSendPriority,
        description: String, onSuccess: (Boolean, String?) -> Unit
    ) = writeDataAwaitingAck(data, timeout.toLong(), retryTimes, retryInterval.toLong(), priority, description, onSuccess)

    /**
     * The error message is dropped, since onFailure takes no argument.
     */
    fun <T : BaseEvent> writeDataWithEvent(
        command: ByteArray, eventType: Class<T>, timeoutMs: Long = 10000L, description: String,
        onSuccess: (T) -> Unit, onFailure: () -> Unit
    ) = writeDataAwaitingEvent(command, eventType, timeoutMs, sendTag = description, onEventReceived = onSuccess,
        onTimeout = onFailure, onError = { onFailure() })

    /**
     * An explicit onError takes over send errors, leaving onFailure for timeouts only.
     */
    fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray, eventClass: Class<T>, timeoutMs: Long = 10000L, operationDescription: String,
        onSuccess: (T) -> Unit, onFailure: () -> Unit, onError: ((String) -> Unit)? = null
    ) = writeDataAwaitingEvent(data, eventClass, timeoutMs, sendTag = operationDescription, onEventReceived = onSuccess,
        onTimeout = onFailure, onError = onError ?: { onFailure() })

    /**
     * No retries and NORMAL priority; each of the three callbacks maps to exactly one outcome.
     */
    fun <T : BaseEvent> writeDataWithEvent(
        cmd: ByteArray, eventClass: Class<T>, timeoutMs: Long = 10000L,
        onSuccess: (T) -> Unit, onTimeout: () -> Unit, onUnexpectedError: (String) -> Unit
    ) = writeDataAwaitingEvent(cmd, eventClass, timeoutMs, onEventReceived = onSuccess, onTimeout = onTimeout,
        onError = onUnexpectedError)

    fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray, eventClass: Class<T>, eventTimeoutMs: Long, maxRetries: Int, retryDelayMs: Long,
        onSuccess: (T) -> Unit, onTimeout: () -> Unit, onFailed: (String) -> Unit
    ) = writeDataAwaitingEvent(data, eventClass, eventTimeoutMs, maxRetries, retryDelayMs, onEventReceived = onSuccess,
        onTimeout = onTimeout, onError = onFailed)

    fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray, eventClass: Class<T>, timeout: Int, retryTimes: Int, retryInterval: Int,
        priority: DataSendPriority, description: String,
        onSuccess: (T) -> Unit, onTimeout: () -> Unit, onError: (String) -> Unit
    ) = writeDataAwaitingEvent(data, eventClass, timeout.toLong(), retryTimes, retryInterval.toLong(), priority, description,
        onSuccess, onTimeout, onError)

    /**
     * With neither onTimeout nor onError given, a timeout reaches no callback. With only onError
     * given, a timeout arrives as onError carrying the write_timeout string.
     */
    fun <T : BaseEvent> writeDataWithEvent(
        data: ByteArray, eventClass: Class<T>,
        onSuccess: (T) -> Unit, onTimeout: (() -> Unit)? = null, onError: ((String) -> Unit)? = null
    ) = writeDataAwaitingEvent(data, eventClass, onEventReceived = onSuccess,
        onTimeout = { if (onTimeout != null) onTimeout() else onError?.invoke(StringUtils.getString(R.string.write_timeout)) },
        onError = onError)
}

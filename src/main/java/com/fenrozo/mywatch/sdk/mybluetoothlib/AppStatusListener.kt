/*
 * Tracks whether the app is in the foreground or background and reacts to each change in two ways:
 * it sends a real-time step on/off command to the currently connected device, and it notifies
 * registered listeners. Changes arrive from two sources, AppUtils' app-status listener and
 * ActivityUtils lifecycle callbacks, and both can trigger the send. Sends are queued as coroutines
 * on one shared single-thread dispatcher and run under a mutex, so they go out in call order. Call
 * setBleManager before any transition happens, or each send is skipped with a warning. init
 * registers once, cleanup unregisters and resets state, and destroy also drops the singleton.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * App前后台状态监听器
 * 监听App的前后台切换状态
 * 当App切换到前台时，向已连接的主设备发送开启实时步数协议
 * 当App切换到后台时，向已连接的主设备发送关闭实时步数协议
 */
class AppStatusListener private constructor() {

    /**
     * The dispatcher and mutex live in the companion, so every instance shares them, including one
     * created by getInstance after destroy, and sends from all instances stay in one queue.
     */
    companion object {
        private const val TAG = "AppStatusListener"

        // 实时步数协议按调用顺序依次发送
        private val realTimeStepDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        /**
         * The lock is held for the whole send, so if a call inside writeData suspends, a later
         * launch on the same thread cannot run its send before this one finishes.
         */
        private val realTimeStepMutex = Mutex()

        /**
         * Volatile lets the unlocked first read in getInstance see an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppStatusListener? = null

        /**
         * 获取单例实例
         */
        fun getInstance(): AppStatusListener {
            // Double-checked locking: the fast path reads without the lock, and the second check
            // inside synchronized stops two racing threads from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AppStatusListener().also { INSTANCE = it }
            }
        }
    }

    /**
     * Null until setBleManager is called; while it is null, every sendRealTimeStepProtocol call
     * logs a warning and returns without launching.
     */
    private var bleManager: GadgetsBleManager? = null
    /**
     * CopyOnWriteArraySet lets notifyListeners iterate over a snapshot while add or remove run on
     * other threads; adding the same listener twice keeps only one entry.
     */
    private val listeners: MutableSet<OnAppStatusChangeListener> = CopyOnWriteArraySet()
    /**
     * Written by the status callbacks, by init from AppUtils, and reset to true by cleanup;
     * isAppForeground() returns this cached value rather than querying again.
     */
    private val isAppForeground = AtomicBoolean(true) // 默认应用在前台
    /**
     * Guards init and cleanup with compare-and-set, so registration and unregistration each happen
     * once per cycle.
     */
    private val isRegistered = AtomicBoolean(false) // 监听器注册状态
    /**
     * Kept so that cleanup can remove the same callback object that was added.
     */
    private var activityLifecycleCallbacks: Utils.ActivityLifecycleCallbacks? = null

    /**
     * App状态变化监听器接口
     */
    interface OnAppStatusChangeListener {
        /**
         * App切换到前台
         */
        fun onAppForeground(activity: Activity?)

        /**
         * App切换到后台
         */
        fun onAppBackground(activity: Activity?)

        /**
         * App状态变化（前后台都会回调）
         * @param isForeground true表示前台，false表示后台
         */
        fun onAppStatusChanged(isForeground: Boolean, activity: Activity?)
    }

    /**
     * AppUtils的状态监听器
     */
    private val appStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        // The send is only queued here and runs later on the dispatcher, while listeners are
        // notified right away on the caller's thread, so listeners can run before the write
        // reaches the device.
        override fun onForeground(activity: Activity?) {
            HostLoggerRegistry.get()
                .d(TAG, "App切换到前台，Activity: ${activity?.javaClass?.simpleName}")
            isAppForeground.set(true)
            // 向已连接的主设备发送开启实时步数协议
            sendRealTimeStepProtocol(true)
            notifyListeners(true, activity)
        }

        override fun onBackground(activity: Activity?) {
            HostLoggerRegistry.get()
                .d(TAG, "App切换到后台，Activity: ${activity?.javaClass?.simpleName}")
            isAppForeground.set(false)
            // 向已连接的主设备发送关闭实时步数协议
            sendRealTimeStepProtocol(false)
            notifyListeners(false, activity)
        }
    }

    /**
     * 初始化Activity生命周期监听器
     */
    private fun initActivityLifecycleCallbacks() {
        try {
            // These callbacks query AppUtils on every Activity start or stop, not only on a
            // transition. For example, starting a second Activity while the app is already in the
            // foreground sends the enable command again.
            activityLifecycleCallbacks = object : Utils.ActivityLifecycleCallbacks() {
                override fun onActivityStarted(activity: Activity) {
                    super.onActivityStarted(activity)
                    HostLoggerRegistry.get()
                        .d(TAG, "Activity启动: ${activity.javaClass.simpleName}")
                    // 检查App前后台状态
                    if (AppUtils.isAppForeground()) {
                        HostLoggerRegistry.get().d(TAG, "检测到App切换到前台，发送开启实时步数协议")
                        sendRealTimeStepProtocol(true)
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                    super.onActivityStopped(activity)
                    HostLoggerRegistry.get()
                        .d(TAG, "Activity停止: ${activity.javaClass.simpleName}")
                    // 检查App前后台状态
                    if (!AppUtils.isAppForeground()) {
                        HostLoggerRegistry.get().d(TAG, "检测到App切换到后台，发送关闭实时步数协议")
                        sendRealTimeStepProtocol(false)
                    }
                }
            }

            ActivityUtils.addActivityLifecycleCallbacks(activityLifecycleCallbacks!!)
            HostLoggerRegistry.get().d(TAG, "Activity生命周期监听器注册成功")
        } catch (e: Exception) {
            HostLoggerRegistry.get()
                .e(TAG, "注册Activity生命周期监听器失败: ${e.message}", e)
        }
    }

    /**
     * 通知所有监听器
     */
    private fun notifyListeners(isForeground: Boolean, activity: Activity?) {
        // Each listener gets its own try, so one that throws does not stop the rest. Example: if
        // the first of two listeners throws in onAppForeground, its onAppStatusChanged is skipped,
        // but the second listener still receives both calls.
        try {
            listeners.forEach { listener ->
                try {
                    if (isForeground) {
                        listener.onAppForeground(activity)
                    } else {
                        listener.onAppBackground(activity)
                    }
                    listener.onAppStatusChanged(isForeground, activity)
                } catch (e: Exception) {
                    HostLoggerRegistry.get()
                        .e(TAG, "通知监听器时发生异常: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            HostLoggerRegistry.get()
                .e(TAG, "通知状态变化时发生异常: ${e.message}", e)
        }
    }

    /**
     * 向已连接的主设备发送实时步数协议
     * @param enable true表示开启实时步数，false表示关闭实时步数
     */
    private fun sendRealTimeStepProtocol(enable: Boolean) {
        try {
            // The manager is copied into a local, so the launched coroutine uses the manager that
            // was set at call time even if setBleManager replaces it before the coroutine runs.
            val bleManager = this.bleManager ?: run {
                HostLoggerRegistry.get()
                    .w(TAG, "发送实时步数协议失败: 蓝牙管理器未设置")
                return
            }

            // The payload is built before launching. If it is null, the sendData!! below throws
            // inside the coroutine, and the catch around writeData logs it.
            val sendData = SendData.getTurnOnRealTimeStep(enable)

            // 使用协程发送协议数据
            CoroutineScope(realTimeStepDispatcher).launch { realTimeStepMutex.withLock {
                try {
                    // 获取当前已连接的主设备
                    val currentDevice = bleManager.getCurrentDevice()

                    // return@launch exits while inside withLock, and withLock still releases the
                    // mutex on that exit.
                    if (currentDevice == null || currentDevice.macAddress.isNullOrEmpty()) {
                        HostLoggerRegistry.get().d(TAG, "跳过发送实时步数协议: 当前主设备未连接或不存在")
                        return@launch
                    }

                    val macAddress = currentDevice.macAddress!!

                    // 检查主设备是否已连接
                    if (bleManager.isDeviceConnected(macAddress)) {
                        HostLoggerRegistry.get().d(
                            TAG,
                            "向当前已连接主设备 $macAddress 发送实时步数协议: ${if (enable) "开启" else "关闭"}"
                        )

                        // 使用writeData方法发送协议数据
                        try {
                            // The write result is only logged; failures are not retried and the
                            // flag is not rolled back.
                            val result = bleManager.writeData(
                                blueDevice = macAddress,
                                data = sendData!!,
                                sendTag = "前后台切换-实时步数开关"
                            )

                            HostLoggerRegistry.get()
                                .d(
                                    TAG,
                                    "发送实时步数协议到设备 $macAddress: ${if (enable) "开启" else "关闭"}, 结果: $result"
                                )
                        } catch (e: Exception) {
                            HostLoggerRegistry.get()
                                .e(
                                    TAG,
                                    "向设备 $macAddress 发送实时步数协议失败: ${e.message}",
                                    e
                                )
                        }
                    } else {
                        HostLoggerRegistry.get().d(TAG, "跳过发送实时步数协议: 当前主设备未连接或不存在")
                    }
                } catch (e: Exception) {
                    HostLoggerRegistry.get()
                        .e(TAG, "发送实时步数协议时发生异常: ${e.message}", e)
                }
            } }
        } catch (e: Exception) {
            // This outer catch covers only the synchronous part (building the payload and
            // launching); failures inside the coroutine are caught by its own handlers.
            HostLoggerRegistry.get()
                .e(TAG, "发送实时步数协议时发生异常: ${e.message}", e)
        }
    }

    /**
     * 初始化监听器
     */
    fun init() {
        // A second init is a no-op until cleanup resets the flag. Init records the current state
        // but sends no step command, so the first send waits for the next callback.
        if (isRegistered.compareAndSet(false, true)) {
            HostLoggerRegistry.get().d(TAG, "初始化App前后台监听器")

            // 注册App状态监听器
            AppUtils.registerAppStatusChangedListener(appStatusChangedListener)

            // 注册Activity生命周期监听器
            initActivityLifecycleCallbacks()

            // 初始化当前状态
            isAppForeground.set(AppUtils.isAppForeground())
            HostLoggerRegistry.get()
                .d(
                    TAG,
                    "初始化完成，当前状态: ${if (isAppForeground.get()) "前台" else "后台"}"
                )
        }
    }

    /**
     * 设置蓝牙管理器
     * @param bleManager 蓝牙管理器实例
     */
    fun setBleManager(bleManager: GadgetsBleManager) {
        // Can be called at any time and replaces the previous manager; sends already launched keep
        // the manager they captured.
        this.bleManager = bleManager
        HostLoggerRegistry.get().d(TAG, "设置蓝牙管理器")
    }

    /**
     * 添加监听器
     * @param listener 状态变化监听器
     */
    fun addListener(listener: OnAppStatusChangeListener) {
        // A listener added after a transition is not told the current state; it only sees later
        // changes.
        listeners.add(listener)
        HostLoggerRegistry.get()
            .d(TAG, "添加监听器，当前监听器数量: ${listeners.size}")
    }

    /**
     * 移除监听器
     * @param listener 要移除的监听器
     */
    fun removeListener(listener: OnAppStatusChangeListener) {
        // Removing a listener that is not in the set changes nothing and still logs the count.
        listeners.remove(listener)
        HostLoggerRegistry.get()
            .d(TAG, "移除监听器，当前监听器数量: ${listeners.size}")
    }

    /**
     * 获取当前前后台状态
     * @return true表示前台，false表示后台
     */
    fun isAppForeground(): Boolean {
        // Returns true before init and after cleanup, whatever the real state is, until a callback
        // or init updates it.
        return isAppForeground.get()
    }


    /**
     * 清理监听器（释放资源）
     * 不销毁单例实例，只清理当前内存中的监听回调、状态记录等
     */
    fun cleanup() {
        HostLoggerRegistry.get().d(TAG, "清理App前后台监听器")

        // 取消注册监听器
        if (isRegistered.compareAndSet(true, false)) {
            try {
                AppUtils.unregisterAppStatusChangedListener(appStatusChangedListener)
                HostLoggerRegistry.get().d(TAG, "已取消注册App状态监听器")
            } catch (e: Exception) {
                HostLoggerRegistry.get()
                    .e(TAG, "取消注册App状态监听器失败: ${e.message}", e)
            }

            // 取消注册Activity生命周期监听器
            try {
                activityLifecycleCallbacks?.let {
                    ActivityUtils.removeActivityLifecycleCallbacks(it)
                    // Nulled so that a later cleanup does not try to remove the same callbacks
                    // again.
                    activityLifecycleCallbacks = null
                    HostLoggerRegistry.get().d(TAG, "已取消注册Activity生命周期监听器")
                }
            } catch (e: Exception) {
                HostLoggerRegistry.get()
                    .e(TAG, "取消注册Activity生命周期监听器失败: ${e.message}", e)
            }
        }

        // 清理状态
        listeners.clear()
        // After this, isAppForeground() reports true even if the app is actually in the
        // background, until the next init or callback.
        isAppForeground.set(true) // 重置为默认状态
        // 注意：不销毁单例实例，允许后续继续使用
        HostLoggerRegistry.get().d(TAG, "App前后台监听器清理完成")
    }

    /**
     * 销毁监听器（释放资源并销毁单例实例）
     * 注意：调用此方法后，单例实例将被销毁，如需继续使用，需要重新调用getInstance()
     */
    fun destroy() {
        // Anyone still holding the old reference keeps an object with no registration and no
        // listeners. The next getInstance builds a fresh instance whose bleManager is null, so
        // setBleManager must be called again.
        cleanup()
        INSTANCE = null
    }

    /**
     * 获取当前监听器数量
     * @return 监听器数量
     */
    fun getListenerCount(): Int = listeners.size
}

/*
 * Wraps optional lambdas in an OnAppStatusChangeListener and registers it on the AppStatusListener
 * singleton, initializing the singleton and setting its manager in the same call. It also reads
 * the count and the foreground state back from the singleton.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.app.Activity

/**
 * App前后台监听器辅助类
 * 提供便捷的方法来使用App前后台监听功能
 */
object AppStatusListenerHelper {

    /**
     * 添加监听器并设置蓝牙管理器的便捷方法
     * @param bleManager 蓝牙管理器实例（用于发送协议）
     * @param onForeground 前台回调
     * @param onBackground 后台回调
     * @param onStatusChanged 状态变化回调（前后台都会回调）
     * @return 监听器实例（用于后续移除）
     */
    fun addListener(
        bleManager: GadgetsBleManager? = null,
        onForeground: ((Activity?) -> Unit)? = null,
        onBackground: ((Activity?) -> Unit)? = null,
        onStatusChanged: ((Boolean, Activity?) -> Unit)? = null,
    ): AppStatusListener.OnAppStatusChangeListener {
        // Lambdas left null are skipped, so a caller can pass only the callbacks it needs.
        val listener = object : AppStatusListener.OnAppStatusChangeListener {
            override fun onAppForeground(activity: Activity?) {
                onForeground?.invoke(activity)
            }

            override fun onAppBackground(activity: Activity?) {
                onBackground?.invoke(activity)
            }

            override fun onAppStatusChanged(isForeground: Boolean, activity: Activity?) {
                onStatusChanged?.invoke(isForeground, activity)
            }
        }

        val statusListener = AppStatusListener.getInstance()
        statusListener.init()
        // When bleManager is null, any manager set earlier stays in place; init is idempotent, so
        // calling addListener repeatedly registers the system callbacks only once.
        bleManager?.let { statusListener.setBleManager(it) }
        statusListener.addListener(listener)

        // Pass the returned object to AppStatusListener.getInstance().removeListener to stop
        // receiving callbacks.
        return listener
    }

    /**
     * 获取监听器数量
     * @return 当前监听器数量
     */
    fun getListenerCount(): Int {
        // getInstance creates a new, uninitialized instance if destroy ran earlier, so the count
        // is then 0.
        return AppStatusListener.getInstance().getListenerCount()
    }

    /**
     * 获取当前前后台状态
     * @return true表示前台，false表示后台
     */
    fun isAppForeground(): Boolean {
        return AppStatusListener.getInstance().isAppForeground()
    }
}

/*
 * Keeps a lock-guarded list of StatusChangeListener instances and passes each status change to
 * them in registration order; every list access, dispatch included, holds the same lock.
 */
package com.fenrozo.smartwatch.app.global

import com.fenrozo.smartwatch.app.logging.AppLog

class StatusListenerManager {

    companion object {
    }

    private val listeners = mutableListOf<StatusChangeListener>()
    private val lock = Any()

    /**
     * 添加状态变化监听器
     * @param listener 监听器
     */
    fun addStatusChangeListener(listener: StatusChangeListener) {
        synchronized(lock) {
            // Duplicates are found with contains, which uses equals, so registering the same
            // listener twice keeps one entry and notifies it once.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                AppLog.d("StatusListenerManager", "添加状态变化监听器: ${listener.javaClass.simpleName}")
            }
        }
    }

    /**
     * 移除状态变化监听器
     * @param listener 监听器
     */
    fun removeStatusChangeListener(listener: StatusChangeListener) {
        synchronized(lock) {
            listeners.remove(listener)
            AppLog.d("StatusListenerManager", "移除状态变化监听器: ${listener.javaClass.simpleName}")
        }
    }

    /**
     * 通知所有监听器状态变化
     * @param type 状态类型
     * @param oldValue 旧值
     * @param newValue 新值
     */
    fun notifyStatusChanged(type: StatusType, oldValue: Any?, newValue: Any?) {
        synchronized(lock) {
            // Iterating a copy lets a listener add or remove listeners during its callback without
            // a concurrent-modification error; the lock is reentrant, so such calls on the same
            // thread do not block.
            listeners.toList().forEach { listener ->
                try {
                    listener.onStatusChanged(type, oldValue, newValue)
                } catch (e: Exception) {
                    AppLog.e("StatusListenerManager", "通知状态变化监听器失败: ${listener.javaClass.simpleName}", e)
                }
            }
        }
    }

    /**
     * 获取监听器数量
     * @return 监听器数量
     */
    fun getListenerCount(): Int {
        synchronized(lock) {
            return listeners.size
        }
    }

    /**
     * 清除所有监听器
     */
    fun clearAllListeners() {
        synchronized(lock) {
            listeners.clear()
            AppLog.i("StatusListenerManager", "清除所有状态变化监听器")
        }
    }
}

/*
 * Keeps the battery's charging flag and charge level in two atomic references, starting at false
 * and 0, so any thread can read or set them; each accepted change is logged, and clearAllStates
 * puts both back to their starting values without logging.
 */
package com.fenrozo.smartwatch.app.global

import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.atomic.AtomicReference

/**
 * 电池状态管理器（线程安全）
 * 持有电池充电状态与电量，并在状态变化时记录日志。
 */
class BatteryStateManager {
    // 使用AtomicReference确保状态更新的原子性
    private val chargingState = AtomicReference<Boolean>(false)

    // 使用AtomicReference确保电量更新的原子性
    private val batteryLevel: AtomicReference<Int> = AtomicReference<Int>(0)

    /** 是否正在充电 */
    var isCharging: Boolean
        get() = this.chargingState.get()
        /** 设置充电状态并记录变化日志 */
        set(charging) {
            val oldState: Boolean? = this.chargingState.get()
            // The write and its log happen only if the reference still holds the value read just
            // above; otherwise compareAndSet returns false and this call changes nothing.
            val success: Boolean = this.chargingState.compareAndSet(oldState, charging)
            if (success) {
                AppLog.i("BatteryStateManager", "电池状态变化: " + oldState + " -> " + charging)
            }
        }

    /** 设置当前电量并记录变化日志 */
    fun setBatteryLevel(level: Int) {
        val oldLevel: Int? = this.batteryLevel.get()
        val success: Boolean = this.batteryLevel.compareAndSet(oldLevel, level)
        if (success) {
            AppLog.i("BatteryStateManager", "电池电量变化: " + oldLevel + " -> " + level)
        }
    }

    /** 获取当前电量值 */
    fun getBatteryLevel(): Int {
        return this.batteryLevel.get()
    }

    /** 清除所有电池相关缓存状态 */
    fun clearAllStates() {
        this.chargingState.set(false)
        this.batteryLevel.set(0)
    }

    companion object
}

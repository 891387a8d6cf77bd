/*
 * Holds the latest volume control method value reported by the glasses as a single atomic integer,
 * starting at 0 and reset to 0 by clearAllStates.
 */
package com.fenrozo.smartwatch.app.global

import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.atomic.AtomicReference

/**
 * 音量控制方式状态管理器
 * 用于管理AI眼镜设备端的音量控制方式状态
 *
 * 设计说明：
 * - 使用AtomicReference确保线程安全
 * - 默认值为0
 * - 只存储最新的控制方式状态
 */
class VolumeControlMethodManager {

    companion object {
    }

    // 当前音量控制方式状态，使用AtomicReference保证线程安全
    private val controlMethodStatus = AtomicReference<Int>(0)

    /**
     * 获取当前音量控制方式状态
     * @return Int 当前音量控制方式状态值
     */
    val volumeControlMethodStatus: Int
        get() = controlMethodStatus.get()

    /**
     * 清除所有音量控制方式状态
     */
    fun clearAllStates() {
        controlMethodStatus.set(0)
    }

    /**
     * 设置AI眼镜设备端状态
     * @param controlMethod 音量控制方式状态
     */
    fun setAIGlassesControlMethodStatus(controlMethod: Int) {
        // 使用compareAndSet确保原子性更新
        val currentStatus = controlMethodStatus.get()

        // The value just read is passed back as the expected value, so with no concurrent write
        // the swap succeeds, and it logs even when the new value equals the old one.
        if (controlMethodStatus.compareAndSet(currentStatus, controlMethod)) {
            AppLog.i("VolumeControlMethodManager", "音量控制方式变化: $currentStatus -> $controlMethod")
        }
    }
}

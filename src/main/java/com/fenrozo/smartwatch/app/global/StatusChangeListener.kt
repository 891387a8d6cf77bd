package com.fenrozo.smartwatch.app.global

/**
 * 状态变化监听器接口
 */
interface StatusChangeListener {
    /**
     * 当状态发生变化时回调
     *
     * @param type 状态类型
     * @param oldValue 旧值
     * @param newValue 新值
     */
    fun onStatusChanged(type: StatusType, oldValue: Any?, newValue: Any?)
}

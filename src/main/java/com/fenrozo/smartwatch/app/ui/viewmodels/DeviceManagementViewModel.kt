/*
 * Keeps the device screen's battery level and charging state in step between a shared global state
 * holder and two LiveData fields. Load calls copy the global values into LiveData, and set calls
 * write the global holder before publishing the same value.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.global.GlobalStateManager

/**
 * 设备管理页面ViewModel。
 * 主要处理电池电量与充电状态显示相关的业务逻辑。
 */
class DeviceManagementViewModel : AiGlassesBaseViewModel() {
    // 全局状态管理器，用于获取电池状态
    private val globalStateManager: GlobalStateManager = GlobalStateManager.getInstance()
    // 充电状态的LiveData，观察者可以监听其变化
    val isCharging: MutableLiveData<Boolean?> = MutableLiveData()
    // 电池电量的LiveData，观察者可以监听其变化
    val batteryLevel: MutableLiveData<Int?> = MutableLiveData()

    /**
     * 从全局状态管理器加载并更新设备的充电状态。
     */
    fun loadChargingStatus() {
        val status = globalStateManager.isCharging()
        // setValue must run on the main thread; until a load or set call, observers receive no
        // value.
        isCharging.setValue(status)
    }

    /**
     * 从全局状态管理器加载并更新设备的电池电量。
     */
    fun loadBatteryLevel() {
        val level = globalStateManager.getBatteryLevel()
        batteryLevel.setValue(level)
    }

    /**
     * 更新全局状态管理器中的充电状态，并同时更新本地LiveData以通知观察者。
     *
     * @param charging 最新的充电状态。
     */
    fun setChargingStatusToCache(charging: Boolean) {
        // Because the global write happens first, an observer notified by the next line reads the
        // same value back from the global holder.
        globalStateManager.setCharging(charging)
        isCharging.setValue(charging)
    }

    /**
     * 更新全局状态管理器中的电池电量，并同时更新本地LiveData以通知观察者。
     *
     * @param level 最新的电池电量。
     */
    fun setBatteryLevelToCache(level: Int) {
        globalStateManager.setBatteryLevel(level)
        batteryLevel.setValue(level)
    }
}

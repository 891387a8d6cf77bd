/*
 * Fills the LiveData of a volume-control page with either a legacy option list or options built
 * from the device's touch mapping tree. loadPageData preloads the device config on an IO coroutine
 * and then takes one of the two paths. When no touch mapping tree is stored, the page shows its
 * empty state, asks the device for one, and reloads after a valid reply. The selected index is
 * clamped to the option list, and device-reported or accepted modes are written to the global
 * state manager.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.ui.touchmapping.SwipeOptionItem
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels

/**
 * 音量调节 / 控制方式页面 ViewModel
 *
 * 策略：
 * - 支持触摸映射 → 从触摸映射树动态构建选项
 * - 不支持触摸映射 → 使用旧版选项
 */
class VolumeAdjustmentViewModel : AiGlassesBaseViewModel() {

    private val globalStateManager = GlobalStateManager.getInstance()
    private val deviceConfigRepository = AiGlassesDeviceConfigRepository.getInstance()

    /** 控制方式列表 */
    val options = MutableLiveData<List<SwipeOptionItem>>(emptyList())

    /** 当前选中索引 */
    val selectedIndex = MutableLiveData(0)

    /** 是否为空 */
    val isEmpty = MutableLiveData(false)

    /** 是否从触摸映射构建 */
    val fromTouchMapping = MutableLiveData(false)

    private fun loadLegacyPage() {
        val mode = globalStateManager.getVolumeControlMethodStatus()
        val list = TouchMappingLabels.buildLegacySwipeOptions(Utils.getApp())
        fromTouchMapping.postValue(false)
        options.postValue(list)
        // The stored mode is used directly as a list position and clamped, so mode 5 with three
        // options selects index 2.
        selectedIndex.postValue(mode.coerceIn(0, list.lastIndex))
        isEmpty.postValue(false)
    }

    fun loadTouchMappingPage(mac: String?) {
        val context = Utils.getApp()
        val touchMapping = deviceConfigRepository.getTouchMappingTree(mac)
        // With no stored tree, the page shows an empty state and a device query starts, whose
        // valid reply runs this method again.
        if (touchMapping == null) {
            fromTouchMapping.postValue(true)
            options.postValue(emptyList())
            isEmpty.postValue(true)
            queryTouchMappingFromDevice()
            return
        }
        val swipeMapping = TouchMappingLabels.findSwipeMapping(touchMapping)
        // A tree without a swipe entry also shows the empty state, but does not query the device.
        if (swipeMapping == null) {
            fromTouchMapping.postValue(true)
            options.postValue(emptyList())
            isEmpty.postValue(true)
            return
        }

        val list = TouchMappingLabels.buildTouchMappingSwipeOptions(context, swipeMapping)
        // The stored mode is translated through the swipe mapping and then clamped.
        // coerceAtLeast(0) keeps the range valid for an empty list, where it becomes 0..0 and
        // gives index 0.
        val swipeSelectedIndex = TouchMappingLabels.resolveSwipeSelectedIndex(
            swipeMapping,
            globalStateManager.getVolumeControlMethodStatus()
        ).coerceIn(0, list.lastIndex.coerceAtLeast(0))

        fromTouchMapping.postValue(true)
        options.postValue(list)
        selectedIndex.postValue(swipeSelectedIndex)
        isEmpty.postValue(list.isEmpty())
    }

    private fun queryTouchMappingFromDevice() {
        aiGlassesService.queryTouchMapping { event ->
            if (event == null || !event.valid) {
                return@queryTouchMapping
            }

            launchIO {
                val mac = getCurrentDeviceMac()
                loadTouchMappingPage(mac)
            }
        }
    }

    /**
     * 加载页面数据：预加载设备配置后，按是否支持触摸映射选择构建方式。
     */
    fun loadPageData() {
        launchIO {
            val mac = getCurrentDeviceMac()
            // 先预加载设备配置，再检查是否支持触摸映射
            deviceConfigRepository.preload(mac)
            if (deviceConfigRepository.isTouchMappingSupported(mac)) {
                loadTouchMappingPage(mac)
            } else {
                loadLegacyPage()
            }
        }
    }

    /**
     * 从设备查询当前音量控制模式
     */
    fun queryVolumeControlMode() {
        aiGlassesService.queryVolumeControlMode { mode ->
            if (mode == null) return@queryVolumeControlMode
            // The cache is updated before the index is worked out. options.value may still hold
            // the previous list if a postValue is pending.
            setVolumeControlToCache(mode)
            val list = options.value ?: emptyList()
            // For touch mapping options, the first item whose legacyMode equals the device mode
            // wins. Otherwise the mode itself is clamped as a position, so mode 3 with no match
            // and two options gives index 1.
            val targetIndex = if (fromTouchMapping.value == true) {
                list.indexOfFirst { it.legacyMode == mode }.takeIf { it >= 0 }
                    ?: mode.coerceIn(0, list.lastIndex.coerceAtLeast(0))
            } else {
                mode.coerceIn(0, list.lastIndex.coerceAtLeast(0))
            }
            selectedIndex.postValue(targetIndex)
        }
    }

    /**
     * 选中某一项
     */
    fun selectOption(index: Int) {
        val list = options.value ?: emptyList()
        // Out-of-range indices are ignored. value is set directly, so this must be called on the
        // main thread.
        if (index < 0 || index >= list.size) return
        selectedIndex.value = index
    }

    /**
     * 提交模式到设备
     */
    fun setVolumeControlMode(mode: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        aiGlassesService.setVolumeControlMode(mode) { success, msg ->
            if (success) {
                // The chosen mode is cached as sent, e.g. mode 2 stays 2.
                val controlMode = when (mode.toInt()) {
                    0 -> 0
                    else -> mode.toInt()
                }
                // Only a successful set is cached, while the callback below runs in both cases.
                setVolumeControlToCache(controlMode)
            }
            callback?.invoke(success, msg)
        }
    }

    fun setVolumeControlToCache(controlMode: Int) {
        // Both the device query and a successful set write their mode here.
        globalStateManager.setAIGlassesControlMethodStatus(controlMode)
    }
}

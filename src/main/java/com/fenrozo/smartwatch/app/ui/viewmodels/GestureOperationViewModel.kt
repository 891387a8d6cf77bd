/*
 * Works out which gesture page layout to show for the current glasses and publishes it through
 * pageMode, which starts as Loading. loadFromRepository preloads the device config on the IO path
 * and derives the mode from support and the cached tree. If the device supports touch mapping but
 * no usable tree is cached, it asks the device for one. That query's callback ignores the result,
 * so the mode only changes again when onTouchMappingEvent receives a valid event.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.manager.ProductInfoManager

class GestureOperationViewModel : AiGlassesBaseViewModel() {

    private val deviceConfigRepository = AiGlassesDeviceConfigRepository.getInstance()

    /** 当前页面模式，页面根据该状态切换静态与动态展示。 */
    val pageMode = MutableLiveData<GestureOperationPageMode>(GestureOperationPageMode.Loading)

    /**
     * 向设备请求最新触控映射树。
     *
     * 回调本身不做任何处理。
     */
    private fun queryTouchMappingFromDevice() {
        aiGlassesService.queryTouchMapping { }
    }

    /**
     * 按设备能力与当前可用树数据计算页面模式。
     *
     * 优先级：
     * 1. 不支持：静态降级；
     * 2. 支持且树有效 + 模块非空：动态模块流；
     * 3. 支持但树无效/空：动态空态。
     */
    private fun resolvePageMode(mac: String?): GestureOperationPageMode {
        // Lack of support wins outright, so any cached tree is never read for such a device.
        if (!deviceConfigRepository.isTouchMappingSupported(mac)) {
            return GestureOperationPageMode.StaticLegacy
        }
        val tree = deviceConfigRepository.getTouchMappingTree(mac)
        val modules = tree?.modules
        // A null tree, an invalid tree or a valid tree with zero modules all give DynamicEmpty.
        return if (tree?.valid == true && !modules.isNullOrEmpty()) {
            GestureOperationPageMode.DynamicModules(modules.map { it.inputId })
        } else {
            GestureOperationPageMode.DynamicEmpty
        }
    }

    /**
     * 页面首次可见时调用。
     *
     * 行为：
     * - 先预加载 repository 数据，再据此确定模式；
     * - 若设备支持触控映射但当前为动态空态，则向设备请求最新触控映射树。
     */
    fun loadFromRepository() {
        launchIO {
            val mac = getCurrentDeviceMac()
            deviceConfigRepository.preload(mac = mac)
            val mode = resolvePageMode(mac)
            // postValue is used because this runs inside launchIO rather than on the main thread.
            pageMode.postValue(mode)
            if (mode is GestureOperationPageMode.DynamicEmpty &&
                deviceConfigRepository.isTouchMappingSupported(mac)
            ) {
                queryTouchMappingFromDevice()
            }
        }
    }

    fun loadProductImage() {
        launchIO {
            val mac = getCurrentDeviceMac()
            // A null or blank MAC skips the product lookup entirely.
            if (!mac.isNullOrBlank()) {
                ProductInfoManager.getInstance().loadCachedAndRefresh(mac)
            }
        }
    }

    /**
     * 接收设备返回的新触控映射树并刷新页面状态。
     *
     * 规则：
     * - 无效树忽略；
     * - 有效树统一渲染为动态模块流。
     */
    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        // Checked before launching, so invalid events never start background work.
        if (!event.valid) return
        launchIO {
            // Unlike resolvePageMode, a valid event with no modules still yields DynamicModules,
            // here with an empty inputIds list.
            pageMode.postValue(
                GestureOperationPageMode.DynamicModules(
                    inputIds = event.modules.map { it.inputId },
                ),
            )
        }
    }
}

/*
 * Loads one touch-mapping module for a module page and publishes it through listState.
 * loadFromRepository reads the cached tree for the current device's mac. When nothing is cached,
 * it posts Loading and sends a query to the device. onTouchMappingEvent rebuilds the state from
 * any valid event it receives. Both paths pass through buildListState and resolveModule, which
 * pick the module using moduleInputId and moduleIndex, so set those fields before loading.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingListItem

class TouchMappingModuleViewModel : AiGlassesBaseViewModel() {

    private val deviceConfigRepository = AiGlassesDeviceConfigRepository.instance

    /**
     * 模块页以 inputId 定位模块，moduleIndex 仅作为优先尝试的位置。
     */
    var moduleInputId: Int = 1
    /**
     * A value of -1 means there is no preferred position, so resolveModule goes straight to the
     * search by inputId.
     */
    var moduleIndex: Int = -1

    /**
     * Moves to Ready with the matching module, or to Empty when the tree is invalid or holds no
     * module whose inputId is moduleInputId.
     */
    val listState = MutableLiveData<TouchMappingModuleListState>(TouchMappingModuleListState.Loading)

    fun loadFromRepository() {
        launchIO {
            val mac = getCurrentDeviceMac()
            val tree = deviceConfigRepository.getTouchMappingTree(mac)
            if (tree == null) {
                // The state stays Loading until a valid event reaches onTouchMappingEvent.
                listState.postValue(TouchMappingModuleListState.Loading)
                queryTouchMappingFromDevice()
            } else {
                listState.postValue(buildListState(tree))
            }
        }
    }

    private fun queryTouchMappingFromDevice() {
        aiGlassesService.queryTouchMapping { }
    }

    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        // An invalid event is dropped and the current state is kept, so it does not turn into
        // Empty.
        if (!event.valid) return
        launchIO {
            val state = buildListState(event)
            listState.postValue(state)
        }
    }

    private fun buildListState(tree: AIGlassesTouchMappingEvent?): TouchMappingModuleListState {
        if (tree == null || !tree.valid) return TouchMappingModuleListState.Empty
        val module = resolveModule(tree) ?: return TouchMappingModuleListState.Empty
        return TouchMappingModuleListState.Ready(module)
    }

    private fun resolveModule(tree: AIGlassesTouchMappingEvent): AIGlassesTouchMappingEvent.Module? {
        // 先按 moduleIndex 取模块并校验 inputId，不匹配时再按 inputId 查找。
        val size = tree.modules.size
        // For example, with moduleIndex 2 and three modules, modules[2] is checked first. If its
        // inputId differs, or if moduleIndex is -1 or 5, the search returns the first module with
        // a matching inputId, or null.
        if (moduleIndex in 0 until size) {
            val indexedModule = tree.modules[moduleIndex]
            if (indexedModule.inputId == moduleInputId) return indexedModule
        }
        return tree.modules.find { it.inputId == moduleInputId }
    }

    /**
     * The row labels also depend on the volume control method status, which is read from
     * GlobalStateManager each time this is called.
     */
    fun buildListItems(context: Context, module: AIGlassesTouchMappingEvent.Module): List<TouchMappingListItem> {
        return TouchMappingLabels.buildListItems(
            context,
            module,
            GlobalStateManager.getInstance().getVolumeControlMethodStatus()
        )
    }
}

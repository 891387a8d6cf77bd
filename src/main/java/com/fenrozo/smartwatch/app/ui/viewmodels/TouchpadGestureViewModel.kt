/*
 * Drives the touchpad gesture page by choosing between a static fallback and a dynamic tree of
 * touch mappings. loadFromRepository preloads the device config and posts StaticFallback when the
 * repository reports touch mapping as unsupported. Otherwise it posts the cached tree, or posts
 * Loading and queries the device when nothing is cached. onTouchMappingEvent repeats the support
 * check for each valid event, so an unsupported device never gets a dynamic tree. buildListItems
 * turns the tree's touchpad module into list rows.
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

class TouchpadGestureViewModel : AiGlassesBaseViewModel() {

    private val deviceConfigRepository = AiGlassesDeviceConfigRepository.instance

    /**
     * The page state is one of Loading, StaticFallback, Empty, or DynamicTree, which holds the
     * whole event.
     */
    val gesturePageState = MutableLiveData<GesturePageState>(GesturePageState.Loading)

    fun loadFromRepository() {
        launchIO {
            val mac = getCurrentDeviceMac()
            // This runs before the support check and the tree lookup, both of which read the
            // repository for the same mac.
            deviceConfigRepository.preload(mac)

            if (!deviceConfigRepository.isTouchMappingSupported(mac)) {
                gesturePageState.postValue(GesturePageState.StaticFallback)
                return@launchIO
            }

            val tree = deviceConfigRepository.getTouchMappingTree(mac)
            if (tree == null) {
                gesturePageState.postValue(GesturePageState.Loading)
                queryTouchMappingFromDevice()
            } else {
                gesturePageState.postValue(buildDynamicState(tree))
            }
        }
    }

    private fun queryTouchMappingFromDevice() {
        aiGlassesService.queryTouchMapping { }
    }

    fun onTouchMappingEvent(event: AIGlassesTouchMappingEvent) {
        // An invalid event is ignored and the posted state is left unchanged.
        if (!event.valid) return
        launchIO {
            val mac = getCurrentDeviceMac()
            if (deviceConfigRepository.isTouchMappingSupported(mac)) {
                gesturePageState.postValue(buildDynamicState(event))
            } else {
                gesturePageState.postValue(GesturePageState.StaticFallback)
            }
        }
    }

    private fun buildDynamicState(tree: AIGlassesTouchMappingEvent?): GesturePageState {
        // A valid tree with zero modules counts as Empty, while any non-empty tree is passed along
        // whole.
        if (tree == null || !tree.valid || tree.modules.isEmpty()) {
            return GesturePageState.Empty
        }
        return GesturePageState.DynamicTree(tree)
    }

    fun buildListItems(context: Context, tree: AIGlassesTouchMappingEvent): List<TouchMappingListItem> {
        // No rows are returned when the tree has no module that findTouchpadModule accepts.
        val module = TouchMappingLabels.findTouchpadModule(tree) ?: return emptyList()
        return TouchMappingLabels.buildListItems(
            context,
            module,
            GlobalStateManager.getInstance().getVolumeControlMethodStatus()
        )
    }
}

/*
 * Models the list screen as loading, ready with one module, or empty, so a when over it needs no
 * else branch.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent

// Sealed class for UI state
sealed class TouchMappingModuleListState {
    data object Loading : TouchMappingModuleListState()
    data class Ready(val module: AIGlassesTouchMappingEvent.Module) : TouchMappingModuleListState()
    data object Empty : TouchMappingModuleListState()
}

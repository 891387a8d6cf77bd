/*
 * Sealed set of gesture page states: three stateless objects, plus DynamicTree, which carries the
 * whole touch-mapping event rather than only input IDs.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent

sealed class GesturePageState {

    data object Loading : GesturePageState()

    data object Empty : GesturePageState()

    data object StaticFallback : GesturePageState()

    data class DynamicTree(
        val tree: AIGlassesTouchMappingEvent,
    ) : GesturePageState()
}

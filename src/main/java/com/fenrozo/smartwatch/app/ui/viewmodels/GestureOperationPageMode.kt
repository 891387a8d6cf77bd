/*
 * Closed set of page states: three stateless objects, plus DynamicModules, which carries a list of
 * input ids.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

sealed class GestureOperationPageMode {
    data object Loading : GestureOperationPageMode()

    data class DynamicModules(
        val inputIds: List<Int>,
    ) : GestureOperationPageMode()

    data object StaticLegacy : GestureOperationPageMode()

    data object DynamicEmpty : GestureOperationPageMode()
}

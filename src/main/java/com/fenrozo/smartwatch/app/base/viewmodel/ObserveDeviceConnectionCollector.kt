/*
 * Collects Boolean connection events and logs each, then recomputes the state from the current
 * device MAC, stores it in _isCurrentDeviceConnected and passes it to onDeviceConnectionChanged.
 */
package com.fenrozo.smartwatch.app.base.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Observer: update connection state
internal class ObserveDeviceConnectionCollector(
    private val viewModel: BaseViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.logI("isCurrentDeviceConnected: $value")
        
        // Re-check the connection using the current device's MAC
        val currentDeviceMac = viewModel.getCurrentDeviceMac()
        // A null MAC yields false, so having no current device reads as disconnected.
        val isReallyConnected = currentDeviceMac?.let { viewModel.isDeviceConnected(it) } ?: false
        
        viewModel.logI("isReallyConnected: $isReallyConnected")
        
        viewModel._isCurrentDeviceConnected.value = isReallyConnected
        
        viewModel.onDeviceConnectionChanged(isReallyConnected)
    }
}

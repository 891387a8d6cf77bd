package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.manager.OtaUpgradeReconnectCoordinator
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards OTA reconnect events from the coordinator to the view model.
 */
private class ReconnectEventCollector(
    private val viewModel: WiFiViewModel
) : FlowCollector<OtaUpgradeReconnectCoordinator.OtaReconnectEvent> {
    /**
     * The collector does not filter, so every event reaches the view model in arrival order.
     */
    override suspend fun emit(value: OtaUpgradeReconnectCoordinator.OtaReconnectEvent) {
        viewModel.handleCoordinatorEvent(value)
    }
}

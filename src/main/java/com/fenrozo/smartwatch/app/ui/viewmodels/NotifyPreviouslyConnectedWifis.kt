/*
 * Delivers the list of previously connected WiFi networks to onSuccess unchanged, empty lists
 * included.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.model.home.WiFiNetwork

/**
 * 通知成功获取到连接过的WiFi数据
 */
private fun notifyPreviouslyConnectedWifis(
    onSuccess: (List<WiFiNetwork>) -> Unit,
    previouslyConnectedNetworks: List<WiFiNetwork>
) {
    onSuccess(previouslyConnectedNetworks)
}

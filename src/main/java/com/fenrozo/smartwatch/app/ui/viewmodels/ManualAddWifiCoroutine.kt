/*
 * Builds a WiFiNetwork from a manually entered SSID and password, asks the view model to connect
 * to it, and relays the outcome to the caller. The connection result and any exception thrown
 * while building the network or starting the connection are each delivered through onSuccess or
 * onError in viewModelScope on the main dispatcher.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.fenrozo.smartwatch.app.model.home.WiFiNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 手动添加WiFi网络
 * 实现方式：
 * 1. 构建 WiFiNetwork 对象（SSID + 安全类型）
 * 2. 调用 connectToWifi() 进行连接
 * 3. 根据连接结果在主线程触发相应回调
 *
 * 注意：如果密码为空，安全类型设为 NONE；
 *       否则默认使用 WPA2 安全类型。
 */
private class ManualAddWifiCoroutine(
    private val ssid: String,
    private val password: String,
    private val viewModel: WiFiSettingsViewModel,
    private val onSuccess: () -> Unit,
    private val onError: (String) -> Unit
) {
    fun run() {
        try {
            // 创建WiFi网络对象
            val wifiNetwork = WiFiNetwork(
                ssid = ssid,
                bssid = "",
                signalStrength = 0,
                frequency = 0,
                securityType = if (password.isBlank()) {
                    // A blank password (empty or whitespace only) selects NONE and anything else
                    // selects WPA2, so "abc" gives WPA2 and "  " gives NONE; the password itself
                    // is still passed through unchanged.
                    WiFiNetwork.SecurityType.NONE
                } else {
                    WiFiNetwork.SecurityType.WPA2 // 默认安全类型
                }
            )

            // 使用连接方法连接到添加的网络
            viewModel.connectToWifi(
                network = wifiNetwork,
                password = password,
                onProgress = { /* 进度回调 */ },
                onResult = { success, message ->
                    if (success) {
                        // Launching on Dispatchers.Main runs the callbacks on the main thread,
                        // whatever thread onResult is invoked from.
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            onSuccess()
                        }
                    } else {
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            // A null message falls back to a fixed failure text.
                            onError(message ?: "连接失败")
                        }
                    }
                }
            )

        } catch (e: Exception) {
            // Only exceptions thrown synchronously inside run reach this handler; they are
            // reported with the exception message appended.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                onError("添加WiFi网络失败: ${e.message}")
            }
        }
    }
}

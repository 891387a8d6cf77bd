/*
 * Joins a Wi-Fi network from its SSID and WPA2 passphrase, choosing the method by OS level. On API
 * 29 and later it files a network request, and the request's callback binds the whole process to
 * the network it is given. Below API 29 it adds a saved configuration through WifiManager and
 * forces a reconnect to it. Neither path reports success or failure to the caller, and both return
 * before any connection is made.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi

class WifiAutoConnector (private val context: Context) {

    /**
     * 根据系统版本选择连接方式
     * Android 10 (API 29) 及以上使用新 API，低于 10 使用旧 API
     */
    fun connect(ssid: String, password: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectOnAndroid10Plus(ssid, password) // 新方案
        } else {
            connectLegacy(ssid, password) // 旧方案（Android 10以下）
        }
    }

    /**
     * Android 10+ 使用 WifiNetworkSpecifier
     * 连接成功后将整个进程绑定到该网络
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectOnAndroid10Plus(ssid: String, password: String) {
        val specifier: WifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)       // 使用 WPA2 加密
            .build()

        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)  // 限定为 WiFi 网络
            .setNetworkSpecifier(specifier)
            .build()

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 发起网络连接请求
        cm.requestNetwork(
            request,
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)

                    // 将整个进程的网络请求绑定到该网络
                    cm.bindProcessToNetwork(network)
                }

                // Only the superclass handler runs, so a failed request leaves no trace for the
                // caller.
                override fun onUnavailable() {
                    super.onUnavailable()
                }
            }
        )
    }

    /**
     * Android 10 以下的旧 API 方案
     */
    private fun connectLegacy(ssid: String, password: String) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // 1. 确保 Wi-Fi 已开启
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }

        // 2. 配置 Wi-Fi 连接信息（此处以 WPA/WPA2 为例）
        val config = WifiConfiguration().apply {
            SSID = "\"$ssid\"" // SSID必须带双引号
            preSharedKey = "\"$password\"" //密码必须带双引号
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK) // 使用 WPA/WPA2 加密
        }

        // 3. 添加网络配置并连接
        val networkId = wifiManager.addNetwork(config)
        // addNetwork returns -1 when it rejects the configuration, and in that case no connection
        // is attempted.
        if (networkId != -1) {
            wifiManager.disconnect()
            // Passing true disables the other configured networks so that the device tries this
            // one; the disconnect before it and the reconnect after it make the switch happen
            // right away.
            wifiManager.enableNetwork(networkId, true)
            wifiManager.reconnect()
        }
    }
}

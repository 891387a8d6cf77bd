/*
 * Connects the phone to the glasses' FTP server by one of two routes: the glasses' own AP hotspot,
 * or an external Wi-Fi network that both devices join. start picks the route from the debug
 * transfer mode, the process-wide preferWifiTransferMode flag, the hotspot session and the
 * glasses' Wi-Fi state. The Wi-Fi route is a chain of callbacks: turn off the AP, turn on the
 * glasses' WAN, query SSID and password, match the phone's network, ask for the FTP IP, then
 * connectToFtpWithIp. Failures move through retry counters, a Bluetooth reconnect, BR pairing, or
 * a switch to the other route. All counters and hotspotFallbackTriggered are instance state shared
 * by these callbacks and cleared by resetRetryState; async work runs through Host.launchIo.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.service.AiGlassesService
import com.fenrozo.smartwatch.app.sp.SPConstants
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel.ConnectionStatusCallback
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotState
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Keeps one import attempt's retry state. Each callback chain reads and writes the counters below,
 * so an instance should serve one connection attempt at a time.
 */
internal class FtpConnectionOrchestrator(
    internal val host: Host,
) {
    /**
     * Counts WAN Wi-Fi info queries in the current round. It is incremented before each query,
     * cleared after a Bluetooth reconnect, and cleared by resetRetryState.
     */
    private var wanQueryAttempts = 0
    /**
     * Counts FTP connection retries. It is compared with maxFtpRetries() and cleared on every
     * final outcome of retryFtpConnection and before each switch of route.
     */
    private var ftpAttempts = 0
    /**
     * Counts enableFtpService calls in the current FTP IP round. It is cleared only when a usable
     * IP arrives or by resetRetryState.
     */
    private var ftpIpAttempts = 0
    /**
     * Allows one BR pairing per FTP IP round. It is cleared together with ftpIpAttempts.
     */
    private var brPairingAttempted = false
    /**
     * Allows one Bluetooth reconnect per import. Only resetRetryState clears it, so the query
     * round after a reconnect ends in failure instead of reconnecting again.
     */
    private var btReconnectAttempted = false
    /**
     * Set whenever the hotspot route starts. Afterwards the Wi-Fi route needs Wi-Fi from before
     * the hotspot, fallbackToHotspotOrFail stops going back to the hotspot, and start's adaptive
     * branch picks Wi-Fi.
     */
    internal var hotspotFallbackTriggered = false
    /**
     * The counter is incremented before the comparison, so null replies on queries 1 and 2 retry
     * and a null reply on query 3 ends the round: three queries per round.
     */
    private val maxWifiRetries = 3
    private val wifiRetryDelayMs = 2000L
    private val ftpRetryDelayMs = 2000L
    private val wanStatusDelayMs = 3000L
    private val maxFtpIpRetries = 2
    private val ftpIpRetryDelayMs = 2000L

    val ftpRetryCount: Int get() = ftpAttempts

    /**
     * The attempt counter is incremented before each query. Empty SSID or password does not retry;
     * it checks the glasses' WAN state instead. After maxWifiRetries null replies it reconnects
     * Bluetooth once, which resets the counter and starts querying again; a second exhausted round
     * fails.
     */
    private fun queryWanWifiInfoWithRetry(
        callback: ConnectionStatusCallback,
        onSuccess: (Pair<String, String>) -> Unit,
    ) {
        AppLog.i("queryWanWifiInfoWithRetry", "查询眼镜WiFi信息，第${++wanQueryAttempts}次尝试")
        host.glassesService.queryWanWifiInfo { info ->
            val wifiInfo = info?.let { it.first.orEmpty() to it.second.orEmpty() }
            if (wifiInfo != null) {
                val (ssid, password) = wifiInfo
                if (ssid.isNotEmpty() && password.isNotEmpty()) {
                    AppLog.i("queryWanWifiInfoWithRetry", "查询眼镜WiFi信息成功，等待${wanStatusDelayMs}ms让眼镜准备FTP服务")
                    callback.onStatusUpdate("WiFi信息获取成功，等待设备准备FTP服务...")
                    // onSuccess runs on an IO coroutine after the wait, not on the thread that
                    // delivered the service callback.
                    host.launchIo { delay(wanStatusDelayMs); onSuccess(wifiInfo) }
                } else {
                    AppLog.w("queryWanWifiInfoWithRetry", "WiFi信息不为空但内容为空，SSID为空，检查广域网状态并尝试自动重连历史WiFi")
                    // No retry is used here. Control goes to the WAN switch and status checks,
                    // which can turn Wi-Fi on, auto-connect a saved network, or fall back to the
                    // hotspot.
                    checkWanStatusAndFail(callback, onSuccess)
                }
            } else if (wanQueryAttempts < maxWifiRetries) {
                // nextAttempt is only used in the log. The recursive call does its own increment.
                val delayMs = wifiRetryDelayMs; val nextAttempt = wanQueryAttempts + 1
                AppLog.w("queryWanWifiInfoWithRetry", "查询眼镜WiFi信息失败，${delayMs}ms后进行第${nextAttempt}次重试")
                callback.onStatusUpdate("查询眼镜WiFi信息失败，正在重试... (${wanQueryAttempts}/${maxWifiRetries})")
                host.launchIo { delay(delayMs); queryWanWifiInfoWithRetry(callback, onSuccess) }
            } else if (btReconnectAttempted) {
                AppLog.e("queryWanWifiInfoWithRetry", "查询眼镜WiFi信息失败，蓝牙重连后仍达到最大重试次数${maxWifiRetries}")
                callback.onConnectionFailed(FtpException.WIFI_QUERY_FAILED)
            } else {
                AppLog.e("queryWanWifiInfoWithRetry", "查询眼镜WiFi信息失败，已达到最大重试次数${maxWifiRetries}，尝试蓝牙重连")
                // Set before the reconnect starts, so the round that follows cannot trigger a
                // second one.
                btReconnectAttempted = true
                performBluetoothReconnect(callback, onSuccess)
            }
        }
    }

    /**
     * Clears only the query counter. btReconnectAttempted stays set, so the query round that
     * follows a reconnect is the last one.
     */
    private fun resetWifiQueryRetryState() {
        wanQueryAttempts = 0
        AppLog.d("resetWifiQueryRetryState", "重置WiFi查询重试状态")
    }

    /**
     * Internal so that code outside this class can zero the counter. Inside the class it is called
     * before each route switch, so the new route starts with its full retry allowance.
     */
    internal fun resetFtpRetryState() {
        ftpAttempts = 0
        AppLog.d("resetFtpRetryState", "重置FTP重试状态")
    }

    /**
     * Also clears the pairing flag, so a later FTP IP round may try BR pairing again.
     */
    private fun resetFtpIpQueryRetryState() {
        ftpIpAttempts = 0
        brPairingAttempted = false
        AppLog.d("resetFtpIpQueryRetryState", "重置FTP IP地址查询重试状态")
    }

    /**
     * The counter is incremented before it is checked. Outside a hotspot session maxFtpRetries()
     * is 2, so calls 1 and 2 restart the flow and call 3 fails. Inside a session the limit is 1,
     * so the second call releases the hotspot and switches to the external Wi-Fi flow, except in
     * hotspot-only mode 1, where it fails.
     */
    internal fun retryFtpConnection(callback: ConnectionStatusCallback) {
        AppLog.i("retryFtpConnection", "开始重试FTP连接，第${++ftpAttempts}次尝试")

        if (ftpAttempts > maxFtpRetries()) {
            AppLog.e("retryFtpConnection", "已达到最大重试次数${maxFtpRetries()}，停止重试")
            val hotspotController = host.hotspotController()
            // Hotspot-only mode 1 may not downgrade to Wi-Fi, so it falls through to the plain
            // failure below.
            if (hotspotController.isInHotspotSession && debugTransferMode() != 1) {
                AppLog.w("retryFtpConnection", "热点模式下 FTP 连接达到最大重试次数，降级回退到外部 Wi-Fi 模式")
                hotspotController.release()
                // Reset before the Wi-Fi route starts, so that route's FTP retries are counted
                // from zero against the non-hotspot limit.
                resetFtpRetryState()
                host.launchIo { startWifiFtpConnectionFlow(callback) }
                return
            }
            callback.onConnectionFailed(FtpException.CONNECTION_FAILED)
            // Order here: report the failure, detach the host callback, then zero the counter, so
            // the next import starts clean.
            clearFtpConnectionCallback()
            resetFtpRetryState()
            return
        }

        callback.onStatusUpdate("FTP连接失败，正在重试... (${ftpAttempts}/${maxFtpRetries()})")

        host.launchIo {
            try {
                delay(ftpRetryDelayMs)
                // resetRetryState=false keeps ftpAttempts, so the count keeps growing across
                // restarts until the limit check above stops it. The flow is restarted with
                // isRetry set and checkDownloading off.
                host.restartFlow(callback, false, false, true)
            } catch (e: Exception) {
                AppLog.e("retryFtpConnection", "FTP重连异常", e)
                val hotspotController = host.hotspotController()
                if (hotspotController.isInHotspotSession) {
                    AppLog.w("retryFtpConnection", "热点模式下 FTP 重连异常，降级回退到外部 Wi-Fi 模式")
                    hotspotController.release()
                    resetFtpRetryState()
                    host.launchIo { startWifiFtpConnectionFlow(callback) }
                } else {
                    // The host callback is detached only when this was the last allowed attempt.
                    // The counter is zeroed and CONNECTION_ERROR is reported in either case.
                    if (ftpAttempts >= maxFtpRetries()) {
                        clearFtpConnectionCallback()
                    }
                    resetFtpRetryState()
                    callback.onConnectionFailed(FtpException.CONNECTION_ERROR)
                }
            }
        }
    }

    internal fun startGlassesHotspotConnectionFlow(callback: ConnectionStatusCallback) {
        host.launchIo {
            val hotspotController = host.hotspotController()
            // Set before any branch, including the already-connected shortcut, so every later
            // Wi-Fi fallback in this import sees that the hotspot was tried.
            hotspotFallbackTriggered = true

            if (hotspotController.currentState == GlassesHotspotState.CONNECTED) {
                AppLog.i("startGlassesHotspotConnectionFlow", "热点物理连接已处于连接状态，直接开始准备 FTP 传输")
                // When the physical link is already up, the listener and startConnectionFlow are
                // skipped and FTP setup begins at once.
                enableFtpOverHotspot(hotspotController, callback)
                return@launchIo
            }

            try {
                // The listener receives this orchestrator, the callback and the controller. It is
                // assigned before startConnectionFlow so it is in place when the flow starts.
                hotspotController.listener = GlassesHotspotConnectionListener(callback, this@FtpConnectionOrchestrator, hotspotController)
                hotspotController.startConnectionFlow()
            } catch (e: Exception) {
                AppLog.e("startGlassesHotspotConnectionFlow", "启动眼镜热点连接流程异常", e)
                hotspotController.release()
                // Mode 1 is hotspot-only, so a failed start reports an error instead of switching
                // to Wi-Fi.
                if (debugTransferMode() == 1) {
                    AppLog.w("startGlassesHotspotConnectionFlow", "【调试模式】启动热点连接流程异常，且禁止降级至 WiFi，直接失败")
                    callback.onConnectionFailed(FtpException.CONNECTION_ERROR)
                } else {
                    AppLog.i("startGlassesHotspotConnectionFlow", "自动降级回退到外部 Wi-Fi 模式")
                    host.launchIo { startWifiFtpConnectionFlow(callback) }
                }
            }
        }
    }

    private fun startWifiFtpConnectionFlow(callback: ConnectionStatusCallback) {
        host.launchIo {
            try {
                // After a hotspot fallback, this route only continues if the phone had Wi-Fi
                // before the hotspot started. Otherwise there is no shared network to use.
                if (hotspotFallbackTriggered && !host.hotspotController().isWifiConnectedBeforeHotspot()) {
                    AppLog.w(
                        "startWifiFtpConnectionFlow",
                        "从热点降级且启动热点前设备未连WiFi，直接中断并提示未连接"
                    )
                    callback.onConnectionFailed(FtpException.WIFI_NOT_CONNECTED)
                    return@launchIo
                }

                if (hotspotFallbackTriggered) {
                    AppLog.i("startWifiFtpConnectionFlow", "发生热点降级，记录用户偏好为局域网 WiFi 模式")
                    // This flag is on the companion object, so it outlives this instance and makes
                    // later adaptive (mode 0) starts go straight to Wi-Fi. Nothing in this class
                    // sets it back to false.
                    preferWifiTransferMode = true
                }

                callback.onStatusUpdate(UIHelper.getString(R.string.ftp_new_connection_flow_start))
                AppLog.i("startWifiFtpConnectionFlow", "开始局域网 WiFi 连接，确保关闭眼镜 AP 热点...")

                // Up to three attempts with 1.5 s between them. It returns as soon as one attempt
                // succeeds.
                val apDisabled = disableGlassesApWithRetry(maxAttempts = 3)
                // A failed AP shutdown does not stop the flow. It only skips the WAN-enable step
                // and its waits.
                if (!apDisabled) {
                    AppLog.w("startWifiFtpConnectionFlow", "关闭眼镜 AP 热点指令下发失败，仍尝试继续局域网连接")
                } else {
                    AppLog.i("startWifiFtpConnectionFlow", "关闭眼镜 AP 热点指令下发成功，主动开启广域网WiFi触发FTP服务重新绑定...")
                    callback.onStatusUpdate("等待设备切换到局域网模式...")
                    delay(1500)

                    // Turns the callback-based setWanSwitch into a suspend call. The continuation
                    // is handed to ConnectResultCallback, and the coroutine waits here for it to
                    // be resumed.
                    val success = suspendCancellableCoroutine<Boolean> { continuation ->
                        host.glassesService.setWanSwitch(true, ConnectResultCallback(continuation))
                    }

                    // Waits longer after a successful WAN enable: 5 s instead of 2 s.
                    val waitMs = if (success) 5000L else 2000L
                    AppLog.i("startWifiFtpConnectionFlow", "广域网WiFi${if (success) "开启成功" else "开启失败"}，等待${waitMs}ms稳定后继续...")
                    delay(waitMs)
                }

                // Cancellation is checked once, after all the waits, before any query goes to the
                // glasses.
                if (host.isImportCancelled) {
                    AppLog.w("startWifiFtpConnectionFlow", "局域网导图被取消，终止流程")
                    return@launchIo
                }

                callback.onStatusUpdate(UIHelper.getString(R.string.ftp_query_glasses_wifi_info))

                // Everything inside this lambda runs only once SSID and password are in hand:
                // either after the 3 s wait in queryWanWifiInfoWithRetry, or directly from the WAN
                // status check path.
                queryWanWifiInfoWithRetry(callback) { wifiInfo ->
                    val (glassesSsid, glassesPassword) = wifiInfo

                    val wifiManagerHelper = WifiManagerHelper(host.context)
                    // When the phone is sharing a hotspot, its network name is used as its SSID.
                    // The name comes from the stored hotspot SSID, else the bluetooth_name secure
                    // setting, else Build.MODEL.
                    val phoneWifiInfo = if (NetworkSegmentUtils.isPhoneInHotspotMode(host.context)) {
                        SPManager.getString("phone_hotspot_ssid")?.takeIf { it.isNotEmpty() }
                            ?: Settings.Secure.getString(host.context.contentResolver, "bluetooth_name")
                            ?: Build.MODEL
                    } else {
                        wifiManagerHelper.getCurrentWifiInfo()
                    }
                    // Quote characters are removed on both sides before comparing. Example:
                    // "\"Home\"" and "Home" both become Home and count as a match.
                    val cleanPhoneSsid = phoneWifiInfo?.replace("\"", "") ?: ""
                    val cleanGlassesSsid = glassesSsid.replace("\"", "")

                    // An empty SSID on either side counts as a mismatch, never as a match.
                    val isWifiMatched = cleanPhoneSsid.isNotEmpty() && cleanGlassesSsid.isNotEmpty() && (cleanPhoneSsid == cleanGlassesSsid)

                    // This can still be reached through the saved-network auto-connect path, which
                    // passes the stored name and password on without checking them for emptiness.
                    if (glassesSsid.isEmpty() || glassesPassword.isEmpty()) {
                        AppLog.e("startFtpConnectionFlowInternal", "眼镜WiFi信息不完整，SSID: '$glassesSsid'")
                        callback.onStatusUpdate("眼镜WiFi信息不完整，请配置WiFi设置")
                        host.showWifiSettingsDialog()
                        callback.onConnectionFailed(FtpException.WIFI_INFO_INCOMPLETE)
                        return@queryWanWifiInfoWithRetry
                    }

                    if (!isWifiMatched) {
                        AppLog.i("startWifiFtpConnectionFlow", "WiFi不一致: 手机侧SSID='$cleanPhoneSsid', 眼镜侧SSID='$cleanGlassesSsid'。尝试自动连接设备所连WiFi...")
                        callback.onStatusUpdate("正在尝试切换到设备 WiFi...")
                        // runBlocking holds this callback until the phone has tried to join the
                        // glasses' network. Only a true result lets the flow go on.
                        val connectSuccess = runBlocking { WifiManagerHelper(host.context).connectToWifi(glassesSsid, glassesPassword) }
                        if (!connectSuccess) {
                            AppLog.w("startWifiFtpConnectionFlow", "自动连接设备 WiFi 失败，提示用户手动连接")
                            // Unlike the other waiting-for-Wi-Fi calls, this one passes no
                            // password.
                            host.setWaitingForWifi(glassesSsid, null)
                            callback.onConnectionFailed(FtpException.WIFI_MISMATCH)
                            return@queryWanWifiInfoWithRetry
                        } else {
                            AppLog.i("startWifiFtpConnectionFlow", "自动连接并绑定设备 WiFi 成功，继续连接流程")
                        }
                    }

                    // Checked after the possible network switch. Either phone Wi-Fi or an active
                    // hotspot interface is enough to continue.
                    if (!wifiManagerHelper.isWifiEnabled() && !NetworkSegmentUtils.hasActiveHotspotInterface(host.context)) {
                        AppLog.e("startFtpConnectionFlowInternal", "手机WiFi和热点均未启用")
                        callback.onConnectionFailed(FtpException.WIFI_DISABLED)
                        return@queryWanWifiInfoWithRetry
                    }

                    // The phone IP list is only logged. An empty list does not stop the flow.
                    val phoneIps = NetworkSegmentUtils.getPhoneNetworkIpAddresses(host.context)
                    if (phoneIps.isEmpty()) {
                        AppLog.i("startFtpConnectionFlowInternal", "无法获取手机IP地址，但WiFi已打开，继续尝试获取FTP IP")
                    } else {
                        AppLog.i("startFtpConnectionFlowInternal", "获取到手机IP地址列表: ${phoneIps.joinToString(", ")}")
                    }

                    queryFtpIpAddressWithRetry(callback, glassesSsid, glassesPassword) { ftpIpAddress ->
                        AppLog.i("startFtpConnectionFlowInternal", "获取到有效的眼镜FTP IP地址: $ftpIpAddress")

                        host.launchIo {
                            try {
                                // cleanPhoneSsid is passed as the remotePath argument of
                                // connectToFtpWithIp.
                                connectToFtpWithIp(ftpIpAddress, cleanPhoneSsid, callback)
                            } catch (e: Exception) {
                                AppLog.e("startFtpConnectionFlowInternal", "自动等待WiFi或手机IP获取异常", e)
                                callback.onConnectionFailed(FtpException.CONNECTION_ERROR)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                AppLog.e("startFtpConnectionFlowInternal", "FTP连接流程异常", e)
                callback.onConnectionFailed(FtpException.CONNECTION_ERROR)
            }
        }
    }

    /**
     * Picks a saved network for the current device MAC: the last connected SSID if it is still in
     * the list, else the entry with the largest id. Example: ids 3 and 7 with an unknown last SSID
     * selects id 7. Results reach onResult as (pair, false) on success, (null, true) when the
     * glasses reject the network, and (null, false) when there is nothing to try, on timeout, or
     * on exception. If the import is cancelled, onResult is never called.
     */
    private fun tryAutoConnectWifi(onResult: (Pair<String, String>?, Boolean) -> Unit) {
        host.launchIo {
            try {
                if (host.isImportCancelled) {
                    AppLog.w("tryAutoConnectWifiInCheckWanStatus", "导入已被取消，停止WiFi连接流程")
                    return@launchIo
                }

                val macAddress = BluetoothManager.instance.currentDeviceMacAddress
                if (macAddress.isNullOrEmpty()) {
                    AppLog.e("tryAutoConnectWifiInCheckWanStatus", "设备MAC地址为空")
                    onResult(null, false)
                    return@launchIo
                }

                val allWifiInfo = host.wifiListRepository.getWifiListByMacAddress(macAddress)
                if (allWifiInfo.isNullOrEmpty()) {
                    AppLog.w("tryAutoConnectWifiInCheckWanStatus", "没有找到已连接的WiFi列表")
                    onResult(null, false)
                    return@launchIo
                }

                val lastConnectedSsid = host.wifiListRepository.getLastConnectedSsid(macAddress)
                val targetWifi = if (!lastConnectedSsid.isNullOrEmpty()) {
                    val lastConnectedWifi = allWifiInfo.find { it.name == lastConnectedSsid }
                    if (lastConnectedWifi != null) {
                        AppLog.i("tryAutoConnectWifiInCheckWanStatus", "找到最近连接的WiFi: $lastConnectedSsid")
                        lastConnectedWifi
                    } else {
                        AppLog.i("tryAutoConnectWifiInCheckWanStatus", "最近连接的WiFi不在列表中，选择id最大的WiFi")
                        allWifiInfo.maxByOrNull { it.id }
                    }
                } else {
                    AppLog.i("tryAutoConnectWifiInCheckWanStatus", "没有最近连接的WiFi，选择id最大的WiFi")
                    allWifiInfo.maxByOrNull { it.id }
                }

                if (targetWifi == null) {
                    AppLog.w("tryAutoConnectWifiInCheckWanStatus", "无法选择要连接的WiFi")
                    onResult(null, false)
                    return@launchIo
                }

                AppLog.i("tryAutoConnectWifiInCheckWanStatus", "选择连接WiFi: ${targetWifi.name}")

                var connectionCompleted = false
                var connectionFailed = false
                var result: Pair<String, String>? = null

                // The reply sets these local flags from the service callback. The loop below polls
                // them once per second.
                host.glassesService.setWanSetting(targetWifi.name, targetWifi.password) { success, errMsg, _ ->
                    if (host.isImportCancelled) {
                        AppLog.w("tryAutoConnectWifiInCheckWanStatus", "导入已被取消，忽略WiFi连接回调")
                        connectionCompleted = true
                        return@setWanSetting
                    }

                    if (success == true) {
                        AppLog.i("tryAutoConnectWifiInCheckWanStatus", "设备WiFi连接成功: ${targetWifi.name}")
                        // Saves the network as last connected, so the next auto-connect prefers
                        // it.
                        host.wifiListRepository.updateLastConnectedSsidAsync(macAddress, targetWifi.name)
                        result = Pair(targetWifi.name, targetWifi.password)
                        connectionCompleted = true
                    } else {
                        AppLog.e("tryAutoConnectWifiInCheckWanStatus", "设备WiFi连接失败: ${targetWifi.name}, 错误: $errMsg")
                        result = null
                        connectionFailed = true
                        connectionCompleted = true
                    }
                }

                // Wait up to 30 seconds for the glasses to report the connection result
                var waitCount = 0
                while (!connectionCompleted && waitCount < 30) {
                    delay(1000)
                    waitCount++
                }

                if (host.isImportCancelled) {
                    AppLog.w("tryAutoConnectWifiInCheckWanStatus", "等待期间导入已被取消，不返回结果")
                    return@launchIo
                }

                // On a 30 s timeout, connectionCompleted is still false, so result is null and
                // connectionFailed is false: the same as "no network available".
                onResult(result, connectionFailed)

            } catch (e: Exception) {
                AppLog.e("tryAutoConnectWifiInCheckWanStatus", "WiFi自动连接异常", e)
                onResult(null, false)
            }
        }
    }

    private fun tryBrPairingAndRetryFtpIpQuery(
        callback: ConnectionStatusCallback,
        glassesSsid: String,
        glassesPassword: String,
        onSuccess: (String) -> Unit,
    ) {
        if (host.isImportCancelled) {
            AppLog.w("tryBrPairingAndRetryFtpIpQuery", "导入已被取消，停止BR配对流程")
            return
        }

        brPairingAttempted = true
        AppLog.i("tryBrPairingAndRetryFtpIpQuery", "连续2次获取到0.0.0.0，尝试BR配对后重新获取FTP IP地址")
        callback.onStatusUpdate("FTP IP地址无效，尝试BR配对...")

        host.glassesService.notifyBrConnected { success, errorMsg ->
            if (host.isImportCancelled) {
                AppLog.w("tryBrPairingAndRetryFtpIpQuery", "BR配对回调时导入已被取消，停止处理")
                return@notifyBrConnected
            }

            if (success) {
                AppLog.i("tryBrPairingAndRetryFtpIpQuery", "BR配对成功，等待3秒后重新获取FTP IP地址")
                callback.onStatusUpdate("BR配对成功，等待设备准备...")

                // Waits 3 s after pairing before querying again, with the same onSuccess, so a
                // valid IP still continues into the FTP connect.
                host.launchIo {
                    delay(3000L)
                    queryFtpIpAddressWithRetry(callback, glassesSsid, glassesPassword, onSuccess)
                }
            } else {
                AppLog.e("tryBrPairingAndRetryFtpIpQuery", "BR配对失败: ${errorMsg ?: UIHelper.getString(R.string.unknown_error)}")
                host.setWaitingForWifi(glassesSsid, glassesPassword)
                callback.onConnectionFailed(FtpException.WIFI_MISMATCH)
            }
        }
    }

    /**
     * Decides the next step from the glasses' WAN connection state. A null state fails.
     * Disconnected tries to auto-connect a saved network. Connected asks once for the current SSID
     * and password, without retry.
     */
    private fun checkWanConnectionStatusAfterWifiEnable(
        callback: ConnectionStatusCallback,
        onSuccess: (Pair<String, String>) -> Unit,
    ) {
        AppLog.i("checkWanConnectionStatusAfterWifiEnable", "WiFi开启后检查广域网连接状态")

        if (host.isImportCancelled) {
            AppLog.w("checkWanConnectionStatusAfterWifiEnable", "导入已被取消，停止检查流程")
            return
        }

        host.glassesService.queryWanConnectionStatus { isConnected ->
            if (isConnected == null) {
                AppLog.e("checkWanConnectionStatusAfterWifiEnable", "查询广域网连接状态失败")
                callback.onConnectionFailed(FtpException.WAN_STATUS_QUERY_FAILED)
                return@queryWanConnectionStatus
            }

            if (!isConnected) {
                AppLog.i("checkWanConnectionStatusAfterWifiEnable", "眼镜广域网未连接，尝试自动重连历史WiFi")

                tryAutoConnectWifi { wifiInfo, shouldFail ->
                    if (host.isImportCancelled) {
                        AppLog.w("checkWanConnectionStatusAfterWifiEnable", "导入已被取消，忽略WiFi连接结果")
                        return@tryAutoConnectWifi
                    }

                    if (wifiInfo != null) {

                        AppLog.i("checkWanConnectionStatusAfterWifiEnable", "WiFi自动连接成功，获取到WiFi信息: ${wifiInfo.first}")
                        callback.onStatusUpdate("WiFi连接成功，开始FTP连接")
                        onSuccess(wifiInfo)
                    } else {
                        // Both failure kinds fall back to the hotspot (or fail). They differ only
                        // in the reason reported: a rejected connection versus no usable saved
                        // network.
                        if (shouldFail) {
                            AppLog.w("checkWanConnectionStatusAfterWifiEnable", "WiFi自动连接失败（尝试连接但失败），回退眼镜热点")
                            val failReason = FtpException.WAN_CONNECTION_FAILED
                            fallbackToHotspotOrFail(callback, failReason)
                        } else {
                            AppLog.w("checkWanConnectionStatusAfterWifiEnable", "WiFi自动连接失败，无可用WiFi，回退眼镜热点")
                            fallbackToHotspotOrFail(callback, FtpException.WIFI_NOT_CONNECTED)
                        }
                    }
                }
            } else {
                AppLog.i("checkWanConnectionStatusAfterWifiEnable", "广域网连接正常，查询已连接的WiFi信息")

                callback.onStatusUpdate("查询已连接的WiFi信息...")

                // A single query with no retry counter, unlike queryWanWifiInfoWithRetry.
                host.glassesService.queryWanWifiInfo { info ->
            val wifiInfo = info?.let { it.first.orEmpty() to it.second.orEmpty() }
                    if (wifiInfo != null) {
                        val (ssid, password) = wifiInfo
                        if (ssid.isNotEmpty() && password.isNotEmpty()) {
                            AppLog.i("checkWanConnectionStatusAfterWifiEnable", "获取到已连接的WiFi信息: $ssid")
                            callback.onStatusUpdate("WiFi信息获取成功，开始FTP连接")
                            onSuccess(wifiInfo)
                        } else {
                            // The log shows only the first three password characters, followed by
                            // a mask.
                            AppLog.e("checkWanConnectionStatusAfterWifiEnable", "WiFi信息不完整，SSID: '$ssid', Password: '${password.take(3)}***'")
                            callback.onConnectionFailed(FtpException.WIFI_INFO_INCOMPLETE)
                        }
                    } else {
                        AppLog.e("checkWanConnectionStatusAfterWifiEnable", "查询WiFi信息失败")
                        callback.onConnectionFailed(FtpException.WIFI_QUERY_FAILED)
                    }
                }
            }
        }
    }

    /**
     * Reached when the glasses report an empty SSID or password, and it can still succeed. If the
     * WAN switch is off, it turns it on, waits 15 s, then checks the connection. If the switch is
     * on, it checks the connection at once.
     */
    private fun checkWanStatusAndFail(
        callback: ConnectionStatusCallback,
        onSuccess: (Pair<String, String>) -> Unit,
    ) {
        AppLog.i("checkWanStatusAndFail", "开始检查广域网状态")
        callback.onStatusUpdate("检查广域网状态...")

        host.glassesService.queryWanSwitchStatus { isEnabled ->
            if (!isEnabled) {
                AppLog.i("checkWanStatusAndFail", "广域网开关已禁用，尝试开启WiFi")
                callback.onStatusUpdate("WiFi已关闭，正在开启WiFi...")

                // In this callback the error message is the third parameter; the second is
                // ignored.
                host.glassesService.setWanSwitch(true) { wanSuccess, _, errMsg ->
                    if (wanSuccess) {
                        AppLog.i("checkWanStatusAndFail", "WiFi开启成功，等待15秒让设备稳定")
                        callback.onStatusUpdate("WiFi开启成功，等待设备稳定...")
                        // The 15 s wait runs on an IO coroutine. Cancellation is checked only when
                        // checkWanConnectionStatusAfterWifiEnable starts.
                        host.launchIo { delay(15000L); checkWanConnectionStatusAfterWifiEnable(callback, onSuccess) }
                    } else {
                        AppLog.e("checkWanStatusAndFail", "WiFi开启失败: $errMsg")
                        callback.onConnectionFailed(FtpException.WAN_SWITCH_DISABLED)
                    }
                }
            } else {
                AppLog.i("checkWanStatusAndFail", "广域网开关已启用，检查连接状态")
                checkWanConnectionStatusAfterWifiEnable(callback, onSuccess)
            }
        }
    }

    private fun clearFtpConnectionCallback() {
        AppLog.d("clearFtpConnectionCallback", "清空FTP连接回调，防止延迟事件触发重试")
        // Host-side detach. It is called only when no retry is left.
        host.clearConnectionCallback()
    }

    private fun connectToFtpWithIp(ftpIpAddress: String, remotePath: String?, callback: ConnectionStatusCallback) {
        // The port comes from the debug port preference, 21 when unset. The username and password
        // are fixed values.
        val ftpConfig = FtpManager.FtpConnectionConfig(ftpIpAddress, SPManager.getInt(SPConstants.KEY_FTP_DEBUG_PORT, 21), "bk7258", "123456")
        host.launchIo {
            try {
                AppLog.i("connectToFtpWithIp", "开始连接FTP，先延迟1500ms等待眼镜端服务就绪...")
                delay(1500)
                if (host.isImportCancelled) {
                    AppLog.w("connectToFtpWithIp", "延迟等待期间导入已被取消，终止FTP连接")
                    return@launchIo
                }
                // The outcome of connect goes to ConnectToFtpWithIpCallback, not to this method.
                // Only exceptions thrown while starting the connect reach the catch below.
                host.ftpManager.connect(ftpConfig.server, ftpConfig.port, ftpConfig.username, ftpConfig.password, remotePath, ConnectToFtpWithIpCallback(this@FtpConnectionOrchestrator, callback))
            } catch (e: Exception) {
                // The import timeout is cancelled before any retry or route switch, so it cannot
                // fire during the new attempt.
                host.cancelImportTimeout()
                AppLog.d("connectToFtpWithIp", "FTP连接异常，已取消导入超时定时器: ${e.message}")
                val hotspotController = host.hotspotController()
                // Retries in place when the route cannot or should not change: Wi-Fi-only mode, an
                // active hotspot session, or a hotspot already tried. Otherwise the first Wi-Fi
                // failure switches to the hotspot with a fresh FTP counter.
                if (debugTransferMode() == 2 || hotspotController.isInHotspotSession || hotspotFallbackTriggered) {
                    AppLog.i("connectToFtpWithIp", "FTP连接异常，尝试重新连接FTP")
                    callback.onStatusUpdate("FTP连接异常，正在重新连接...")
                    retryFtpConnection(callback)
                } else {
                    AppLog.w("connectToFtpWithIp", "局域网 WiFi 连接异常: ${e.message}, 立即自动降级切换为眼镜热点（AP）模式")
                    resetFtpRetryState()
                    host.launchIo { startGlassesHotspotConnectionFlow(callback) }
                }
            }
        }
    }

    /**
     * Sends the Wi-Fi-off command up to maxAttempts times, with a 1.5 s pause between attempts but
     * none after the last. With 3 attempts that is at most two pauses.
     */
    private suspend fun disableGlassesApWithRetry(maxAttempts: Int): Boolean {
        for (attempt in 1..maxAttempts) {
            AppLog.d("disableGlassesApWithRetry", "下发蓝牙关闭局域网 AP 指令，第 $attempt 次尝试")

            // Each attempt suspends until ApDisableCallback completes the continuation with that
            // attempt's result.
            val success = suspendCancellableCoroutine<Boolean> { continuation ->
                host.glassesService.setWifiSwitch(false, ApDisableCallback(continuation))
            }

            if (success) {
                return true
            }
            if (attempt < maxAttempts) {
                delay(1500)
            }
        }
        return false
    }

    /**
     * Mode 2 forbids the hotspot, and a hotspot already tried in this import is not tried again.
     * Only when neither applies does the hotspot route start. Mode 1 is not checked here.
     */
    private fun fallbackToHotspotOrFail(callback: ConnectionStatusCallback, failReason: FtpException) {
        val currentTransferMode = debugTransferMode()
        if (currentTransferMode == 2) {
            AppLog.w("fallbackToHotspotOrFail", "【调试模式】强制走 WiFi 导图，不切换至热点。直接上报失败: $failReason")
            callback.onConnectionFailed(failReason)
            return
        }

        if (hotspotFallbackTriggered) {
            AppLog.w("fallbackToHotspotOrFail", "眼镜无外部 Wi-Fi 且本次已尝试过热点流程，不再回退，上报失败: $failReason")
            callback.onConnectionFailed(failReason)
            return
        }
        AppLog.i("fallbackToHotspotOrFail", "眼镜未连外部 Wi-Fi，按需求回退到眼镜 AP 热点方式连接")
        callback.onStatusUpdate("眼镜未连 WiFi，正在切换到眼镜热点...")
        host.launchIo { startGlassesHotspotConnectionFlow(callback) }
    }

    // 0: adaptive, 1: hotspot only, 2: WiFi only
    internal fun debugTransferMode(): Int {
        // A missing or non-Int debug value counts as 0, the adaptive mode.
        return (DebugManager.getDebugData(DebugManager.DebugFeature.MAP_TRANSFER_MODE) as? Int) ?: 0
    }

    /**
     * Inside a hotspot session only one retry is allowed before the route changes; on Wi-Fi two
     * retries are allowed.
     */
    private fun maxFtpRetries(): Int = if (host.hotspotController().isInHotspotSession) 1 else 2

    /**
     * Releases the controller, then hands the SSID and password to the callback so the user can
     * choose. There is no automatic switch to Wi-Fi here.
     */
    internal fun handleHotspotConnectFailure(controller: GlassesHotspotController, callback: ConnectionStatusCallback, ssid: String, password: String) {
        AppLog.w("startGlassesHotspotConnectionFlow", "热点连接失败（SSID=$ssid），等待用户选择重试热点或切换 WiFi")
        controller.release()
        callback.onHotspotConnectExhausted(ssid, password)
    }

    @SuppressLint("MissingPermission")
    private fun performBluetoothReconnect(callback: ConnectionStatusCallback, onSuccess: (Pair<String, String>) -> Unit) {
        host.launchIo {
            val macAddress = host.currentDeviceMac()

            if (macAddress.isNullOrEmpty()) {
                AppLog.e("performBluetoothReconnect", "设备MAC地址为空，尝试重启广域网")
                callback.onStatusUpdate("设备MAC地址为空，正在重启广域网...")
                callback.onConnectionFailed(FtpException.BLUETOOTH_MAC_ADDRESS_EMPTY)
                return@launchIo
            }

            AppLog.i("performBluetoothReconnect", "开始执行蓝牙断开重连，设备: $macAddress")
            callback.onStatusUpdate("WiFi信息查询失败，正在重连蓝牙...")

            BleDeviceManager.disconnectDevice(macAddress)

            delay(3000)

            // getDefaultAdapter returns null on devices without Bluetooth, which is reported as
            // device not found.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                AppLog.e("performBluetoothReconnect", "蓝牙适配器不可用")
                callback.onConnectionFailed(FtpException.BLUETOOTH_DEVICE_NOT_FOUND)
                return@launchIo
            }

            val device = bluetoothAdapter.getRemoteDevice(macAddress)
            BleDeviceManager.connectDevice(device)

            delay(5000)

            // Only the query counter is cleared. btReconnectAttempted stays true, so if the next
            // round also ends in null replies it fails with WIFI_QUERY_FAILED.
            resetWifiQueryRetryState()
            AppLog.i("performBluetoothReconnect", "蓝牙重连完成，重新尝试查询WiFi信息")
            callback.onStatusUpdate("蓝牙重连完成，重新查询WiFi信息...")

            queryWanWifiInfoWithRetry(callback, onSuccess)
        }
    }

    /**
     * Finds the glasses' FTP address on the hotspot by taking a gateway address from the phone's
     * local IP, asks the glasses to enable FTP, then connects to that gateway. The IP the glasses
     * return is ignored. Both failure paths release the controller and then fail (mode 1) or
     * switch to Wi-Fi.
     */
    internal fun enableFtpOverHotspot(controller: GlassesHotspotController, callback: ConnectionStatusCallback) {
        host.launchIo {
            if (host.isImportCancelled) {
                AppLog.w("startGlassesHotspotConnectionFlow", "导入已被取消，停止热点 FTP 准备")
                return@launchIo
            }
            // The controller's IP comes first. Otherwise the first phone IP that
            // NetworkSegmentUtils treats as local is used, and localIp may still be null.
            val localIp = controller.localIpAddress ?: NetworkSegmentUtils.getPhoneNetworkIpAddresses(host.context).firstOrNull { NetworkSegmentUtils.isLocalNetworkIp(it) }

            var derivedGatewayIp = NetworkSegmentUtils.deriveGatewayIp(localIp)

            // The glasses AP always serves FTP on 192.168.10.x; other derived segments fall back to its fixed address
            if (derivedGatewayIp != null && !derivedGatewayIp.startsWith("192.168.10.")) {
                AppLog.w("startGlassesHotspotConnectionFlow", "热点推导网关 $derivedGatewayIp 不在预期网段(192.168.10.x)，回退到固定 FTP 地址: 192.168.10.1（可能是鸿蒙虚拟网段问题）")
                derivedGatewayIp = SPManager.getString(SPConstants.KEY_FTP_DEBUG_SERVER, "192.168.10.1").ifEmpty { "192.168.10.1" }
            }

            // After the replacement above the value is never null, so null here only means the
            // derivation itself returned nothing.
            if (derivedGatewayIp == null) {
                AppLog.e("startGlassesHotspotConnectionFlow", "无法从本机热点 IP($localIp) 推导眼镜 FTP 网关，热点连接失败")
                controller.release()
                val fallbackMode = debugTransferMode()
                if (fallbackMode == 1) {
                    AppLog.w("startGlassesHotspotConnectionFlow", "【调试模式】强制走热点导图失败且禁止降级至 WiFi，直接失败")
                    callback.onConnectionFailed(FtpException.CONNECTION_FAILED)
                } else {
                    AppLog.i("startGlassesHotspotConnectionFlow", "自动降级回退到外部 Wi-Fi 模式")
                    host.launchIo { startWifiFtpConnectionFlow(callback) }
                }
                return@launchIo
            }

            AppLog.i("startGlassesHotspotConnectionFlow", "热点模式：本机IP=$localIp，推导眼镜FTP网关=$derivedGatewayIp")
            callback.onStatusUpdate(UIHelper.getString(R.string.ftp_enabling_ftp_service))

            // Copied to a val so the lambda captures a non-null String; a captured var cannot be
            // smart-cast inside the callback.
            val resolvedGateway: String = derivedGatewayIp
            host.glassesService.enableFtpService { success, returnedIp, errMsg ->
                if (host.isImportCancelled) {
                    AppLog.w("startGlassesHotspotConnectionFlow", "导入已被取消，停止热点 FTP 连接")
                    return@enableFtpService
                }
                if (success) {
                    AppLog.i("startGlassesHotspotConnectionFlow", "FTP 服务已启用(忽略返回IP=$returnedIp)，直连推导网关 $resolvedGateway")
                    callback.onStatusUpdate(UIHelper.getString(R.string.ftp_connecting_to_server, resolvedGateway))
                    // localIp is passed as the remotePath argument of connectToFtpWithIp.
                    connectToFtpWithIp(resolvedGateway, localIp, callback)
                } else {
                    AppLog.e("startGlassesHotspotConnectionFlow", "热点模式启用 FTP 服务失败: ${errMsg ?: UIHelper.getString(R.string.unknown_error)}")
                    controller.release()
                    val fallbackMode = debugTransferMode()
                    if (fallbackMode == 1) {
                        AppLog.w("startGlassesHotspotConnectionFlow", "【调试模式】强制走热点导图失败且禁止降级至 WiFi，直接失败")
                        callback.onConnectionFailed(FtpException.FTP_SERVICE_ENABLE_FAILED)
                    } else {
                        AppLog.i("startGlassesHotspotConnectionFlow", "自动降级回退到外部 Wi-Fi 模式")
                        host.launchIo { startWifiFtpConnectionFlow(callback) }
                    }
                }
            }
        }
    }

    private fun queryFtpIpAddressWithRetry(
        callback: ConnectionStatusCallback,
        glassesSsid: String,
        glassesPassword: String,
        onSuccess: (String) -> Unit,
    ) {
        AppLog.i("queryFtpIpAddressWithRetry", "查询FTP IP地址，第${++ftpIpAttempts}次尝试")

        callback.onStatusUpdate(UIHelper.getString(R.string.ftp_enabling_ftp_service))
        host.glassesService.enableFtpService { success, ip, errMsg ->
            if (host.isImportCancelled) {
                AppLog.w("queryFtpIpAddressWithRetry", "导入已被取消，停止FTP IP地址查询")
                return@enableFtpService
            }
            if (success && ip != null) {
                AppLog.i("queryFtpIpAddressWithRetry", "获取到眼镜FTP IP地址: $ip")
                if (ip == "0.0.0.0") {
                    if (ftpIpAttempts < maxFtpIpRetries) {
                        val delayMs = ftpIpRetryDelayMs; val nextAttempt = ftpIpAttempts + 1
                        AppLog.w("queryFtpIpAddressWithRetry", "获取到无效IP地址0.0.0.0，${delayMs}ms后进行第${nextAttempt}次重试")
                        callback.onStatusUpdate("FTP IP地址无效，正在重试... (${ftpIpAttempts}/${maxFtpIpRetries})")
                        host.launchIo { delay(delayMs); queryFtpIpAddressWithRetry(callback, glassesSsid, glassesPassword, onSuccess) }
                    } else if (!brPairingAttempted) {
                        AppLog.i("queryFtpIpAddressWithRetry", "获取到无效IP地址0.0.0.0，已达到最大重试次数${maxFtpIpRetries}，尝试BR配对后重新获取")
                        tryBrPairingAndRetryFtpIpQuery(callback, glassesSsid, glassesPassword, onSuccess)
                    } else {
                        AppLog.e("queryFtpIpAddressWithRetry", "获取到无效IP地址0.0.0.0，已达到最大重试次数${maxFtpIpRetries}，且已尝试过BR配对，提示WiFi不匹配")
                        host.setWaitingForWifi(glassesSsid, glassesPassword)
                        callback.onConnectionFailed(FtpException.WIFI_MISMATCH)
                    }
                } else {
                    // Reset before onSuccess, so a later round starts from attempt 1 and may pair
                    // again.
                    resetFtpIpQueryRetryState()
                    onSuccess(ip)
                }
            } else {
                AppLog.e("queryFtpIpAddressWithRetry", "启用FTP服务失败: ${errMsg ?: UIHelper.getString(R.string.unknown_error)}")
                callback.onConnectionFailed(FtpException.FTP_SERVICE_ENABLE_FAILED)
            }
        }
    }

    /**
     * Clears all per-import state. It does not clear the companion preferWifiTransferMode flag.
     */
    fun resetRetryState() {
        resetWifiQueryRetryState()
        resetFtpRetryState()
        resetFtpIpQueryRetryState()
        hotspotFallbackTriggered = false
        btReconnectAttempted = false
    }

    /**
     * Chooses the first route. With neither phone Wi-Fi nor an active hotspot it fails with
     * WIFI_DISABLED, except in the Zhuoyitong sandbox, where it goes on.
     */
    fun start(callback: ConnectionStatusCallback) {
        host.launchIo {
            val wifiManagerHelper = WifiManagerHelper(host.context)
            val isZhuoyitong = NetworkSegmentUtils.isZhuoyitongSandbox(host.context)
            val isPhoneWifiEnabled = wifiManagerHelper.isWifiEnabled()
            val hasHotspot = NetworkSegmentUtils.hasActiveHotspotInterface(host.context)

            if (!isPhoneWifiEnabled && !hasHotspot) {
                if (isZhuoyitong) {
                    AppLog.w("startFtpConnectionFlowInternal", "检测到纯血鸿蒙卓易通沙盒环境，且 isWifiEnabled=false，可能是兼容层误报，跳过前置 WiFi 检查，直接尝试热点流程")
                } else {
                    AppLog.e("startFtpConnectionFlowInternal", "手机WiFi和热点均未启用，终止导图流程")
                    callback.onConnectionFailed(FtpException.WIFI_DISABLED)
                    return@launchIo
                }
            }

            val transferMode = debugTransferMode()
            AppLog.i("startFtpConnectionFlowInternal", "导图连接启动，调试模式配置为: $transferMode (0:自适应, 1:仅热点, 2:仅WiFi)")

            // The Wi-Fi preference only overrides adaptive mode. Example: debug mode 0 with the
            // preference set becomes 2, while explicit modes 1 and 2 stay as they are.
            val isForcedWifiAfterFallback = preferWifiTransferMode && transferMode == 0
            val effectiveTransferMode = if (isForcedWifiAfterFallback) 2 else transferMode

            when (effectiveTransferMode) {
                1 -> {
                    AppLog.i("startFtpConnectionFlowInternal", "【调试模式】强制走眼镜 AP 热点方式连接，不降级")
                    startGlassesHotspotConnectionFlow(callback)
                }
                2 -> {
                    AppLog.i("startFtpConnectionFlowInternal", "【偏好局域网/调试模式】走局域网 WiFi 方式连接，不尝试热点")
                    startWifiFtpConnectionFlow(callback)
                }
                else -> {
                    // Adaptive order: keep an active hotspot session; stay on Wi-Fi once the
                    // hotspot has been tried; use Wi-Fi while the phone shares a hotspot or the
                    // glasses already have external Wi-Fi; otherwise try the hotspot first.
                    if (host.hotspotController().isInHotspotSession) {
                        AppLog.i("startFtpConnectionFlowInternal", "处于热点会话中，继续走眼镜 AP 热点流程")
                        startGlassesHotspotConnectionFlow(callback)
                    } else if (hotspotFallbackTriggered) {
                        AppLog.i("startFtpConnectionFlowInternal", "本次导入已尝试过眼镜热点且已释放，继续走局域网 Wi-Fi 流程")
                        startWifiFtpConnectionFlow(callback)
                    } else if (NetworkSegmentUtils.hasActiveHotspotInterface(host.context)) {
                        AppLog.i("startFtpConnectionFlowInternal", "检测到手机处于热点模式，手机 WiFi 无法同时连眼镜 AP，直接走外部 WiFi 流程")
                        startWifiFtpConnectionFlow(callback)
                    } else if (host.glassesHaveExternalWifi()) {
                        AppLog.i("startFtpConnectionFlowInternal", "检测到眼镜已连接外部 WiFi，优先走局域网 WiFi 流程")
                        startWifiFtpConnectionFlow(callback)
                    } else {
                        // startGlassesHotspotConnectionFlow only launches its work, so this catch
                        // only sees an exception thrown while launching. The launched flow handles
                        // its own failures.
                        try {
                            AppLog.i("startFtpConnectionFlowInternal", "点击导图，默认优先采用眼镜 AP 热点方式连接")
                            startGlassesHotspotConnectionFlow(callback)
                        } catch (e: Exception) {
                            AppLog.e("startFtpConnectionFlowInternal", "启动眼镜热点流程异常，降级尝试局域网 Wi-Fi 方式", e)
                            startWifiFtpConnectionFlow(callback)
                        }
                    }
                }
            }
        }
    }

    fun startHotspotConnectionOnly(callback: ConnectionStatusCallback) {
        // Skips start's Wi-Fi checks and mode selection and goes straight to the hotspot route.
        host.launchIo { startGlassesHotspotConnectionFlow(callback) }
    }

    companion object {
        @Volatile
        var preferWifiTransferMode = false
    }

    /**
     * What the orchestrator needs from its owner: Android context, glasses service, FTP client,
     * saved-network storage, the cancellation flag and UI hooks. launchIo runs every asynchronous
     * step.
     */
    interface Host {
        val context: Context
        val glassesService: AiGlassesService
        val ftpManager: FtpManager
        val wifiListRepository: AIGlassesWanWifiListInfoRepository
        /**
         * Read before and after most waits and inside service callbacks. Once true, the flow stops
         * without reporting anything further.
         */
        val isImportCancelled: Boolean
        fun hotspotController(): GlassesHotspotController
        fun glassesHaveExternalWifi(): Boolean
        fun launchIo(block: suspend CoroutineScope.() -> Unit)
        fun clearConnectionCallback()
        fun cancelImportTimeout()
        suspend fun currentDeviceMac(): String?
        fun setWaitingForWifi(ssid: String?, password: String?)
        fun showManualAddWifiPage(ssid: String)
        fun showWifiSettingsDialog()
        /**
         * Called by retryFtpConnection with resetRetryState false and isRetry true, so the FTP
         * retry counter survives the restart.
         */
        fun restartFlow(callback: ConnectionStatusCallback, resetRetryState: Boolean, checkDownloading: Boolean, isRetry: Boolean)
    }
}

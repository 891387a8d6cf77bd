/*
 * Runs a phone-side sequence over Bluetooth commands. It first switches the glasses' WAN WiFi off
 * if it is connected, then turns the glasses' AP on and reads the AP's SSID and password. After a
 * fixed wait it connects to and binds that network through GlassesHotspotConnector. Each run lives
 * in a Main-dispatcher scope that startConnectionFlow replaces and release cancels, and the
 * released flag is checked after every suspension so a stopped flow publishes nothing more. Every
 * state change passes through updateState to the listener, and release turns the AP off and
 * restores WAN WiFi when the flow had switched it off.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.Context
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiGlassesService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 眼镜热点连接流程控制器。
 *
 * 仅负责：
 * 1. 发送蓝牙命令驱动热点启动流程；
 * 2. 维护并向外发射流程状态(state)；
 * 3. 提供统一的资源释放方法以还原系统设备的 Wifi 状态；
 */
class GlassesHotspotController(
    private val context: Context,
    private val aiGlassesService: AiGlassesService
) {

    /** 流程状态变更监听器 */
    interface HotspotControllerListener {
        /**
         * Called from updateState on every transition, including the IDLE that release publishes.
         */
        fun onStateChanged(state: GlassesHotspotState)
        fun onConnectionSuccess()
        /**
         * Called only when enabling the AP or querying its info fails; a failed physical
         * connection reports onPhysicalConnectExhausted instead.
         */
        fun onConnectionFailed(reason: GlassesHotspotFailReason)

        /** 热点物理连接失败时回调，携带眼镜 AP 的 SSID 与密码 */
        fun onPhysicalConnectExhausted(ssid: String, password: String) {}

        @Deprecated("Use onPhysicalConnectExhausted")
        fun onShouldFallbackToWifi() {}
    }

    private val logTag = "GlassesHotspotController"
    /**
     * Holds the network binding, which release and a failed physical connect both drop through
     * releaseNetworkBinding.
     */
    val connector = GlassesHotspotConnector(context)

    /** 当前流程状态 */
    var currentState: GlassesHotspotState = GlassesHotspotState.IDLE
        private set

    /** 当前的设备本地 IP */
    val localIpAddress: String?
        get() = connector.localIpAddress

    /**
     * Stays false while the flow is still switching WAN WiFi off, because ENABLING_AP is the first
     * state it sets; FAILED keeps it true until release runs.
     */
    val isInHotspotSession: Boolean
        get() = currentState != GlassesHotspotState.IDLE

    /** 是否因为热点连接而临时关闭了设备的 Wifi */
    private var wifiTurnedOff: Boolean = false

    /** 热点流程启动时，设备当前是否已经连上 WiFi（对应眼镜广域网WiFi连接状态为已连接）*/
    private var wifiConnectedBeforeHotspot: Boolean = false

    /**
     * Reset to false on each start and set only after runHotspotFlow has read the WAN status.
     */
    fun isWifiConnectedBeforeHotspot(): Boolean = wifiConnectedBeforeHotspot

    /** 标记外部是否已经触发了资源释放 */
    private var released: Boolean = false

    internal var listener: HotspotControllerListener? = null
    /**
     * Replaced on every start, since a cancelled scope cannot launch new coroutines.
     */
    private var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun setListener(listener: HotspotControllerListener) {
        this.listener = listener
    }

    /**
     * 启动完整的热点连接流程。
     */
    fun startConnectionFlow() {
        AppLog.i(logTag, "收到启动热点连接流程指令")
        // Clearing released lets the same controller start again after a release.
        released = false
        // wifiTurnedOff is kept: a flow replaced here may already have switched WAN WiFi off, and
        // release() must still switch it back on.
        wifiConnectedBeforeHotspot = false
        // Cancelling stops the previous flow; its pending suspendCancellableCoroutine is
        // cancelled, so a late Bluetooth callback finds cont.isActive false and is ignored.
        scope.cancel()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope.launch { runHotspotFlow() }
    }

    private suspend fun runHotspotFlow() {
        if (released) return

        // 0. 核查当前设备是否已经连接了WiFi
        val wifiStatus = GlobalStateManager.instance.getWifiConnectionStatus()
        // Only CONNECTED counts; any other status skips the disable step.
        val isWifiConnected = (wifiStatus == AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED)
        // WAN WiFi that a replaced flow switched off counts as connected before the hotspot.
        wifiConnectedBeforeHotspot = isWifiConnected || wifiTurnedOff

        AppLog.i(logTag, "开始热点连接前，检查设备WiFi连接状态: $isWifiConnected")

        if (isWifiConnected) {
            AppLog.i(logTag, "检测到设备当前已连上 WiFi，准备先关闭设备 WiFi...")
            // Set before sending the command, so release restores WAN WiFi even if every attempt
            // fails or the flow is cancelled mid-retry.
            wifiTurnedOff = true
            val wifiClosed = disableDeviceWifi(maxAttempts = 3)
            if (wifiClosed) {
                AppLog.i(logTag, "设备 WiFi 关闭成功，稍后释放时将自动恢复")
            } else {
                AppLog.w(logTag, "关闭设备 WiFi 失败，仍尝试继续连接热点")
            }
        }

        // This and the later checks end the flow silently once release has run, with no FAILED
        // state or listener callback.
        if (released) return

        // 1. 发送开启 AP 热点指令
        updateState(GlassesHotspotState.ENABLING_AP)
        val apEnabled = enableGlassesAp(maxAttempts = 3)
        if (!apEnabled) {
            AppLog.e(logTag, "控制眼镜开启 AP 失败，流程中止")
            updateState(GlassesHotspotState.FAILED)
            listener?.onConnectionFailed(GlassesHotspotFailReason.ENABLE_AP_FAILED)
            return
        }
        if (released) return

        // 2. 查询 AP 热点信息
        updateState(GlassesHotspotState.QUERYING_INFO)
        val wifiInfo = queryApInfo(maxAttempts = 3)
        if (wifiInfo == null) {
            AppLog.e(logTag, "获取眼镜 AP 配置信息失败，流程中止")
            updateState(GlassesHotspotState.FAILED)
            listener?.onConnectionFailed(GlassesHotspotFailReason.QUERY_INFO_FAILED)
            return
        }
        if (released) return

        // 3. 等待眼镜 AP 稳定广播 SSID
        AppLog.i(logTag, "等待眼镜 AP 稳定广播 SSID (5s)...")
        // A cancel during this wait ends the coroutine at the delay.
        delay(5_000L)
        if (released) return

        // 4. 物理连接眼镜热点
        updateState(GlassesHotspotState.CONNECTING_WIFI)
        connectHotspotPhysically(wifiInfo.first, wifiInfo.second)
    }

    /** 在 CONNECTING_WIFI 状态下连接并绑定眼镜热点网络 */
    private suspend fun connectHotspotPhysically(ssid: String, password: String) {
        if (released) return

        val isFirst = !connector.isSsidConnectedBefore(ssid)
        AppLog.i(logTag, "发起眼镜热点物理连接, 是否首次连接: $isFirst, 超时限制: 45000 ms")

        // Suspends for up to 45 s; the boolean result alone decides between CONNECTED and FAILED.
        val isSuccess = connector.connectAndBindNetwork(ssid, password, timeoutMs = 45_000)

        if (released) return

        if (isSuccess) {
            AppLog.i(logTag, "眼镜热点物理连接并绑定成功！")
            updateState(GlassesHotspotState.CONNECTED)
            listener?.onConnectionSuccess()
        } else {
            AppLog.e(logTag, "热点物理连接失败，等待用户选择重试或切换 WiFi")
            // Drops any partial binding before the listener receives the SSID and password for its
            // own retry or fallback.
            connector.releaseNetworkBinding()
            updateState(GlassesHotspotState.FAILED)
            listener?.onPhysicalConnectExhausted(ssid, password)
        }
    }

    /** 下发蓝牙命令关闭广域网 WiFi，失败时重试 */
    private suspend fun disableDeviceWifi(maxAttempts: Int): Boolean {
        // With maxAttempts 3 this sends at most three commands with a 1.5 s pause between them, 3
        // s of waiting in all, and no pause after the last attempt.
        var attempt = 0
        while (attempt < maxAttempts) {
            attempt += 1
            AppLog.d(logTag, "下发蓝牙关闭广域网 WiFi 指令，第 $attempt 次尝试")
            val ok = suspendCancellableCoroutine<Boolean> { cont ->
                aiGlassesService.setWanSwitch(false) { result, enabled, error ->
                    if (cont.isActive) {
                        // Success needs both a positive result and the switch reported off.
                        if (result && !enabled) {
                            AppLog.i(logTag, "眼镜广域网 WiFi 已成功关闭")
                            cont.resume(true)
                        } else {
                            AppLog.w(logTag, "下发关闭广域网 WiFi 失败: $error")
                            cont.resume(false)
                        }
                    }
                }
            }
            if (ok) return true
            if (attempt < maxAttempts) delay(1_500L)
        }
        return false
    }

    /** 下发蓝牙指令开启 AP 热点，失败时重试 */
    private suspend fun enableGlassesAp(maxAttempts: Int): Boolean {
        var attempt = 0
        while (attempt < maxAttempts) {
            attempt += 1
            AppLog.d(logTag, "下发蓝牙开启局域网 AP 指令，第 $attempt 次尝试")
            val ok = suspendCancellableCoroutine<Boolean> { cont ->
                aiGlassesService.setWifiSwitch(true) { result, enabled, error ->
                    if (cont.isActive) {
                        // Success needs both a positive result and the AP reported on.
                        if (result && enabled) {
                            AppLog.i(logTag, "眼镜 AP 已成功开启")
                            cont.resume(true)
                        } else {
                            AppLog.w(logTag, "下发开启 AP 失败: $error")
                            cont.resume(false)
                        }
                    }
                }
            }
            if (ok) return true
            if (attempt < maxAttempts) delay(1_500L)
        }
        return false
    }

    /** 查询眼镜 AP 实际配置 (SSID/Pass) */
    private suspend fun queryApInfo(maxAttempts: Int): Pair<String, String>? {
        var attempt = 0
        while (attempt < maxAttempts) {
            attempt += 1
            AppLog.d(logTag, "下发蓝牙查询局域网 AP 信息指令，第 $attempt 次尝试")
            val result = suspendCancellableCoroutine<Pair<String, String>?> { cont ->
                aiGlassesService.queryLanWifiInfo { info ->
                    val wifiInfo = info?.let { it.first.orEmpty() to it.second.orEmpty() }
                    if (cont.isActive) {
                        if (wifiInfo != null && wifiInfo.first.isNotEmpty()) {
                            AppLog.i(logTag, "成功查询到眼镜 AP 配置: SSID=${wifiInfo.first}")
                            cont.resume(wifiInfo)
                        } else {
                            AppLog.w(logTag, "查询眼镜 AP 配置为空或失败")
                            cont.resume(null)
                        }
                    }
                }
            }
            if (result != null) return result
            if (attempt < maxAttempts) delay(1_500L)
        }
        return null
    }

    /**
     * Runs on the caller's thread: Main when called from the flow, whatever thread calls release
     * otherwise.
     */
    private fun updateState(state: GlassesHotspotState) {
        currentState = state
        AppLog.i(logTag, "连接状态变更: $state")
        listener?.onStateChanged(state)
    }

    /**
     * 释放流程持有的资源并还原设备状态（关闭 AP 热点 — 节电）。
     */
    fun release() {
        AppLog.i(logTag, "控制流被释放，开始还原系统状态")
        released = true
        // IDLE is published even after a FAILED flow, which also makes isInHotspotSession false.
        updateState(GlassesHotspotState.IDLE)
        scope.cancel()
        connector.releaseNetworkBinding()

        // Read and cleared together, so a second release does not switch WAN WiFi on again.
        val shouldRestoreWifi = wifiTurnedOff
        wifiTurnedOff = false

        // A separate scope, not tied to the flow scope cancelled above, so these commands still
        // run.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                AppLog.d(logTag, "通过后台通知眼镜关闭 AP 热点，绿色节电")
                // Waits for the AP-off callback before any WAN command; its result is only logged,
                // so the WAN restore goes ahead even when AP-off fails.
                suspendCancellableCoroutine<Boolean> { cont ->
                    aiGlassesService.setWifiSwitch(false) { result, enabled, error ->
                        AppLog.d(logTag, "眼镜关闭 AP 热点指令回调: success=$result, enabled=$enabled, err=$error")
                        if (cont.isActive) cont.resume(result)
                    }
                }

                // 热点连接时设备原本已连上 WiFi，还原时恢复蓝牙开关让设备重连
                if (!shouldRestoreWifi) return@launch

                // Leaves one second between the AP-off reply and the WAN-on command.
                delay(1000L)
                AppLog.i(logTag, "恢复设备 WiFi (开启广域网 WiFi 开关)...")
                // Nothing waits on this callback; its result is only logged.
                aiGlassesService.setWanSwitch(true) { result, enabled, error ->
                    AppLog.i(logTag, "恢复设备 WiFi 回调: success=$result, enabled=$enabled, err=$error")
                }
            } catch (e: Exception) {
                AppLog.e(logTag, "还原系统状态发生异常: ${e.message}")
            }
        }
    }
}

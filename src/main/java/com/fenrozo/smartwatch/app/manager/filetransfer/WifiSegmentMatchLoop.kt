/*
 * Polls up to ten times, one second apart, until the phone's Wi-Fi and network segment line up
 * with the glasses, then starts the FTP connection. Each pass reads the phone SSID, hotspot state
 * and IP addresses again, infers hotspot mode for glasses on 192.168.43.x, and needs both an SSID
 * check and a segment check to pass. Cancellation returns without calling the callback. Running
 * out of attempts marks the host as waiting for that Wi-Fi and reports WIFI_MISMATCH. Success
 * hands the glasses IP and the matched phone IP to the orchestrator.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.NetworkSegmentUtils

// ─────────────────────────────────────────────────────────────────────────────
// FTP 连接流程（startFtpConnectionFlowInternal 的子流程）
// 职责：WiFi 匹配检查 → FTP 连接建立
// ─────────────────────────────────────────────────────────────────────────────

/**
 * WiFi/网段匹配循环检查。
 *
 * 委托 [NetworkSegmentUtils] 进行网段匹配验证。
 */
internal suspend fun WifiSegmentMatchLoop(
    orch: FtpConnectionOrchestrator,
    glassesIp: String,
    glassesSsid: String,
    cb: FtpViewModel.ConnectionStatusCallback,
    originalTransferCode: String?
) {
    // With ten attempts and a one-second pause after each failed attempt except the last, the loop
    // gives up after nine pauses, about nine seconds plus check time.
    var attempts = 0
    val maxAttempts = 10

    var success = false
    var matchedSegmentIp: String? = null

    while (attempts < maxAttempts) {
        // This is checked at the top of every pass, so a cancellation during a pause is seen on
        // the next pass.
        if (orch.host.isImportCancelled()) {
            AppLog.w("startFtpConnectionFlowInternal", "WiFi匹配检查期间导入被取消，终止流程")
            return
        }

        val currentPhoneSsid = WifiManagerHelper(orch.host.context).getCurrentWifiInfo()
        val isHotspot = NetworkSegmentUtils.isPhoneInHotspotMode(orch.host.context)
        val phoneIpAddresses = NetworkSegmentUtils.getPhoneNetworkIpAddresses(orch.host.context)
        val isZhuoyitongSandbox = NetworkSegmentUtils.isZhuoyitongSandbox(orch.host.context)

        // 热点模式补充处理：
        // 眼镜IP位于192.168.43.x热点子网、手机没有该网段的IP时，
        // 若系统AP已开启或处于卓易通沙箱，则推断为热点模式
        val shouldInferHotspotMode =
            glassesIp.startsWith("192.168.43.") &&
            phoneIpAddresses.none { it.startsWith("192.168.43.") } &&
            (
                NetworkSegmentUtils.isWifiApEnabled(orch.host.context) ||
                isZhuoyitongSandbox
            )
        val useHotspotSegment = isHotspot || shouldInferHotspotMode
        val effectivePhoneIps = if (shouldInferHotspotMode)
            phoneIpAddresses + "192.168.43.1"
        else
            phoneIpAddresses
        if (shouldInferHotspotMode) {
            AppLog.i(
                "startFtpConnectionFlowInternal",
                "鸿蒙热点补充检测：眼镜IP(${glassesIp})落在192.168.43.x热点子网，推断热点模式，补充AP IP=192.168.43.1"
            )
        }
        attempts++
        AppLog.i("startFtpConnectionFlowInternal",
            "WiFi匹配检查 [第${attempts}次]: 手机SSID='${currentPhoneSsid}', 眼镜SSID='${glassesSsid}', 手机IP=${
                phoneIpAddresses.joinToString(",")
            }, 热点模式=${isHotspot}, 有效热点模式=${useHotspotSegment}")

        // 验证WiFi连接状态
        val isCurrentSsidInvalid =
            currentPhoneSsid.isNullOrEmpty() || currentPhoneSsid.contains("unknown ssid", true)
        // Quotes are stripped on both sides, so "Home" in quotes matches Home. A null or unknown
        // SSID counts as a match and leaves the decision to the segment check.
        val ssidMatches = if (useHotspotSegment || isCurrentSsidInvalid) {
            // 热点模式或WiFi状态无效，跳过SSID验证
            true
        } else {
            // 普通模式，比较SSID
            currentPhoneSsid?.replace("\"", "") == glassesSsid.replace("\"", "")
        }

        // 验证网段匹配
        val segmentMatches = if (effectivePhoneIps.isNotEmpty()) {
            // any stops at the first match, so matchedSegmentIp holds the first matching address
            // in list order.
            effectivePhoneIps.any { ip: String ->
                val match = NetworkSegmentUtils.isSameNetworkSegment(
                    ip,
                    glassesIp
                )
                if (match) {
                    matchedSegmentIp = ip
                }
                match
            }
        } else {
            // 手机获取不到IP时无法校验网段，热点模式下跳过网段验证
            useHotspotSegment
        }

        // SSID与网段均匹配则视为成功
        if (ssidMatches && segmentMatches) {
            success = true
            break
        }

        // After the final attempt there is no status update or delay; the loop exits straight to
        // failure handling.
        if (attempts < maxAttempts) {
            // 更新等待状态信息
            val statusMessage = if (currentPhoneSsid != glassesSsid && !useHotspotSegment) {
                "等待手机 WiFi 切换至 ${glassesSsid}... (${attempts}/${maxAttempts})"
            } else {
                "等待局域网网段匹配完成... (${attempts}/${maxAttempts})"
            }
            cb.onStatusUpdate(statusMessage)
            kotlinx.coroutines.delay(1000)
        }
    }

    if (!success) {
        AppLog.e(
            "startFtpConnectionFlowInternal",
            "WiFi/网段匹配超时失败。手机SSID不匹配或与眼镜IP(${glassesIp})不在同一网段"
        )
        orch.host.setWaitingForWifi(glassesSsid, originalTransferCode)
        cb.onConnectionFailed(FtpException.WIFI_MISMATCH)
        return
    } else {
        AppLog.i("startFtpConnectionFlowInternal", "WiFi和网段匹配成功！开始连接 FTP。眼镜IP=$glassesIp, 手机匹配IP=$matchedSegmentIp")
        cb.onStatusUpdate(
            UIHelper.getString(
                R.string.ftp_connecting_to_server,
                glassesIp
            )
        )
        // matchedSegmentIp is null when the phone reported no IPs and hotspot mode alone let the
        // segment check pass.
        orch.connectToFtpServer(glassesIp, matchedSegmentIp, cb)
    }
}

package com.fenrozo.smartwatch.app.utils.wifi

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.delay

/**
 * A timeoutMs of zero or less returns false without checking for an IP.
 */
internal suspend fun GlassesHotspotConnector.WaitForDhcpIpTask(timeoutMs: Long): Boolean {
  val startTime = System.currentTimeMillis()
  var elapsedMs = 0L

  // Poll every 500 ms until a LAN IP is assigned or the timeout is reached
  while (System.currentTimeMillis() - startTime < timeoutMs) {
    if (detectLocalIp()) {
      AppLog.i(tag, "已成功获取有效的局域网 IP 地址")
      return true
    }

    delay(500L)
    // Counts delays for the log only; the loop exits on wall-clock time.
    elapsedMs += 500L
    AppLog.d(tag, "等待 DHCP 分配 IP 中... (${elapsedMs}ms)")
  }

  return false
}

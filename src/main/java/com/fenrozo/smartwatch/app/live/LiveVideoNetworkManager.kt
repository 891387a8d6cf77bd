/*
 * Finds this phone's IPv4 address on the local network and decides which address to use for the
 * watch's video stream. getLocalIpAddress scans interfaces that are up and not loopback, and ranks
 * their addresses by interface name and then by subnet. resolveDeviceIp validates the address the
 * watch reports through isValidIpv4, and in hotspot mode falls back to a fixed default address.
 */
package com.fenrozo.smartwatch.app.live

import android.content.Context
import com.fenrozo.smartwatch.app.logging.AppLog
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 视频热点网络管理器。
 * 负责：
 * 1. 获取手机局域网 IP 地址
 * 2. 处理热点模式下 0.0.0.0 的 IP 替换
 */
class LiveVideoNetworkManager(private val context: Context) {

    companion object {
        /** 视频热点模式下手表默认连接的 IP 地址，通常是 192.168.10.1 */
        const val HOTSPOT_DEFAULT_IP = "192.168.10.1"
    }

    private fun isValidIpv4(ip: String): Boolean {
        return try {
            val parts = ip.split(".")
            if (parts.size != 4) return false
            parts.all { it.toIntOrNull() in 0..255 }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取手机当前局域网 IP 地址。
     * 优先 WLAN 接口的 IP，其次 192.168.10.x 网段的 IP，最后任意可用 IPv4。
     */
    fun getLocalIpAddress(): String? {
        try {
            // A null enumeration is treated as having no address.
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null

            val candidates = mutableListOf<String>()
            var preferredIp: String? = null
            var targetIp: String? = null
            
            for (intf in interfaces) {
                if (!intf.isUp || intf.isLoopback) continue
                
                val intfName = intf.name
                val intfNameLower = intfName.lowercase()

                val addrs = intf.inetAddresses
                for (addr in addrs) {
                    // Only IPv4 addresses are collected.
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        val ip = addr.hostAddress ?: continue
                        
                        // 跳过回环地址
                        if (ip.startsWith("127.")) continue
                        
                        // wlan 接口优先级最高
                        if ((intfNameLower.contains("wlan") || intfNameLower.contains("wifi") || intfNameLower.contains("ap")) && preferredIp == null) {
                            // Name matching is by substring, so any interface whose name contains
                            // wlan, wifi or ap qualifies; only the first such address is kept.
                            AppLog.i("LiveVideoNetworkManager", "Found WLAN interface IP: $ip on $intfNameLower")
                            preferredIp = ip
                        }
                        // 手表热点 IP 段备选
                        if (ip.startsWith("192.168.10.") && targetIp == null) {
                            // The first address in the 192.168.10.x subnet, the same subnet as
                            // HOTSPOT_DEFAULT_IP, is kept as the second choice.
                            AppLog.d("LiveVideoNetworkManager", "Found target network IP: $ip on $intfNameLower")
                            targetIp = ip
                        }
                        // Every qualifying IPv4 address also goes into candidates in enumeration
                        // order.
                        candidates += ip
                    }
                }
            }

            if (preferredIp != null) {
                AppLog.i("LiveVideoNetworkManager", "Using WLAN IP (priority 1): $preferredIp")
                return preferredIp
            }

            if (targetIp != null) {
                AppLog.i("LiveVideoNetworkManager", "Using target network IP (priority 2): $targetIp")
                return targetIp
            }

            // The last resort is the first collected address, whatever interface it came from.
            if (candidates.isNotEmpty()) {
                val first = candidates.first()
                AppLog.i("LiveVideoNetworkManager", "Using fallback IP (priority 3): $first")
                return first
            }

            AppLog.w("LiveVideoNetworkManager", "No valid local IP found")
            return null
        } catch (e: Exception) {
            AppLog.w("LiveVideoNetworkManager", "getLocalIpAddress error: ${e.message}")
            return null
        }
    }

    /**
     * 解析手表设备上报的图传 IP，在热点模式下处理 0.0.0.0 替换。
     *
     * @param reportedIp 手表上报的图传 IP
     * @param usesDeviceHotspot 当前连接是否由手表热点驱动
     * @return 解析后的有效 IP 地址，局域网模式下上报 IP 无效时为 null
     */
    fun resolveDeviceIp(reportedIp: String?, usesDeviceHotspot: Boolean): String? {
        AppLog.d("LiveVideoNetworkManager", "resolveDeviceIp: reportedIp=$reportedIp, usesDeviceHotspot=$usesDeviceHotspot")
        
        return when {
            // In hotspot mode a missing, zero or malformed address is replaced by the default, so
            // this branch never returns null.
            usesDeviceHotspot -> {
                when {
                    reportedIp.isNullOrBlank() || reportedIp == "0.0.0.0" || !isValidIpv4(reportedIp) -> {
                        AppLog.i("LiveVideoNetworkManager", "Hotspot mode active, falling back to default IP: $HOTSPOT_DEFAULT_IP")
                        HOTSPOT_DEFAULT_IP
                    }
                    else -> reportedIp
                }
            }
            else -> {
                // In LAN mode no default is assumed, and null tells the caller to wait for a valid
                // report.
                when {
                    reportedIp.isNullOrBlank() || reportedIp == "0.0.0.0" || !isValidIpv4(reportedIp) -> {
                        AppLog.w("LiveVideoNetworkManager", "LAN mode active, reportedIp ($reportedIp) is invalid, still waiting...")
                        null
                    }
                    else -> reportedIp
                }
            }
        }
    }
}

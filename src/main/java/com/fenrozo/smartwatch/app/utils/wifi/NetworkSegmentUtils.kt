/*
 * Answers questions about the phone's IPv4 networking from three sources: WifiManager (directly by
 * reflection, or through WifiManagerHelper), ConnectivityManager's active network, and the
 * java.net interface list. Hotspot detection skips the active interface and wlan0. It then looks
 * for up, non-loopback interfaces whose names suggest an access point and that carry a
 * non-link-local IPv4 address. The address helpers work on dotted strings by prefix and octet
 * comparison, and formatIpAddress first turns WifiInfo's integer address into that form. The
 * object holds no state, and every method except deriveGatewayIp catches any exception, logs it
 * and returns false, an empty list or a fallback string.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Each call queries the system afresh, so results can change between calls as interfaces come and
 * go.
 */
object NetworkSegmentUtils {

    /**
     * Looks up WifiManager's isWifiApEnabled by name at run time and invokes it. If the method is
     * missing or inaccessible, or the call throws, the exception is logged and false is returned.
     */
    fun isWifiApEnabled(context: Context): Boolean {
        return try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wifiManager.javaClass.getMethod("isWifiApEnabled")
            method.invoke(wifiManager) as Boolean
        } catch (e: Exception) {
            AppLog.e("isWifiApEnabled", "检测WiFi热点状态失败: ${e.message}")
            false
        }
    }

    /**
     * Returns true when Wi-Fi is off, when an up ap0 interface exists, or when another candidate
     * interface carries a routable IPv4 address. With Wi-Fi enabled, a phone whose only up
     * interfaces are wlan0 and the active network's interface gives false.
     */
    fun isPhoneInHotspotMode(context: Context): Boolean {
        return try {
            val wifiManagerHelper = WifiManagerHelper(context)
            val wifiEnabled = wifiManagerHelper.isWifiEnabled()
            // A disabled Wi-Fi radio is logged here, and later it makes the result true on its
            // own.
            if (!wifiEnabled) {
                AppLog.i("isPhoneInHotspotMode", "检测到WiFi未打开，可能是热点模式")
            }
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            // Lower-cased interface name of the default network, or null when there is no active
            // network or no link properties. It is compared against the lower-cased java.net names
            // below.
            val activeInterfaceName = activeNetwork?.let {
                connectivityManager.getLinkProperties(it)?.interfaceName?.lowercase()
            }
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            var hasAp0Interface = false
            var hasHotspotInterface = false
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val name = networkInterface.name.lowercase()
                    AppLog.d("isPhoneInHotspotMode", "检查网络接口: $name")
                    // The active network's interface and wlan0 are skipped, so the phone's own
                    // uplink or station connection is not mistaken for a hotspot. Other wlan names
                    // such as wlan1 still count.
                    if (activeInterfaceName != null && name == activeInterfaceName) {
                        continue
                    }
                    if (name == "wlan0") {
                        continue
                    }
                    // An up ap0 interface is enough on its own, even without any address.
                    if (name == "ap0") {
                        hasAp0Interface = true
                        AppLog.i("isPhoneInHotspotMode", "检测到 ap0 接口，可能是热点模式")
                    }
                    val isHotspotInterface = name.contains("ap") ||
                            name.startsWith("softap") ||
                            name.startsWith("wlan")
                    if (isHotspotInterface) {
                        val inetAddresses = networkInterface.inetAddresses
                        while (inetAddresses.hasMoreElements()) {
                            val address = inetAddresses.nextElement()
                            if (!address.isLoopbackAddress && address is Inet4Address) {
                                val ipAddress = address.hostAddress
                                if (ipAddress != null && !ipAddress.startsWith("169.254.")) {
                                    AppLog.i(
                                        "isPhoneInHotspotMode",
                                        "检测到热点相关接口($name)且有有效IP($ipAddress)"
                                    )
                                    hasHotspotInterface = true
                                    // One qualifying address settles this interface, but the outer
                                    // loop still visits the remaining interfaces, so ap0 can still
                                    // be noticed.
                                    break
                                }
                            }
                        }
                    }
                }
            }
            val ssid = wifiManagerHelper.getCurrentWifiInfo()
            // A null, empty or "<unknown ssid>" value is treated as an unknown SSID.
            val isUnknownSsid = ssid.isNullOrEmpty() || ssid == "<unknown ssid>"
            if (isUnknownSsid) {
                AppLog.d("isPhoneInHotspotMode", "检测到未知SSID: ${ssid ?: "null"}，可能是热点模式")
            }
            val isHotspot = !wifiEnabled || hasAp0Interface || (isUnknownSsid && hasHotspotInterface) || hasHotspotInterface
            if (isHotspot) {
                AppLog.i(
                    "isPhoneInHotspotMode",
                    "检测到热点模式 - WiFi关闭: ${!wifiEnabled}, ap0接口: $hasAp0Interface, 未知SSID: $isUnknownSsid, 热点接口: $hasHotspotInterface"
                )
            } else {
                AppLog.d(
                    "isPhoneInHotspotMode",
                    "未检测到热点模式 - WiFi关闭: ${!wifiEnabled}, ap0接口: $hasAp0Interface, 未知SSID: $isUnknownSsid, 热点接口: $hasHotspotInterface"
                )
            }
            isHotspot
        } catch (e: Exception) {
            AppLog.e("isPhoneInHotspotMode", "检测热点模式失败: ${e.message}")
            false
        }
    }

    /**
     * Returns true only on devices whose manufacturer or brand matches the checked values and only
     * when the IPv4 address Wi-Fi reports is held by no local interface, meaning the reported
     * address and the visible interfaces disagree.
     */
    fun isZhuoyitongSandbox(context: Context): Boolean {
        return try {
            val isHuaweiOrHonor = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) ||
                    Build.BRAND.equals("HUAWEI", ignoreCase = true) ||
                    Build.BRAND.equals("HONOR", ignoreCase = true)
            // On other devices it returns false without touching Wi-Fi.
            if (!isHuaweiOrHonor) {
                return false
            }
            val wifiManagerHelper = WifiManagerHelper(context)
            val wifiInfo = wifiManagerHelper.getWifiConnectionInfo()
            val reportedIp = wifiInfo?.let { wifi ->
                val ipInt = wifi.ipAddress
                // A zero integer is treated as no address, and the check then returns false.
                if (ipInt != 0) formatIpAddress(ipInt) else null
            }
            if (reportedIp == null || reportedIp == "0.0.0.0") return false
            var hasMatchingInterface = false
            val interfaces = NetworkInterface.getNetworkInterfaces()
            // Down and loopback interfaces are included, so a match on any listed interface
            // counts. A null enumeration skips the loop and leads to true.
            while (interfaces?.hasMoreElements() == true) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (addr is Inet4Address && addr.hostAddress == reportedIp) {
                        hasMatchingInterface = true
                        break
                    }
                }
                if (hasMatchingInterface) break
            }
            !hasMatchingInterface
        } catch (e: Exception) {
            AppLog.e("isZhuoyitongSandbox", "检测卓易通沙盒环境异常: ${e.message}")
            false
        }
    }

    fun formatIpAddress(ipAddress: Int): String {
        try {
            val bytes = byteArrayOf(
                (ipAddress and 0xFF).toByte(),
                ((ipAddress shr 8) and 0xFF).toByte(),
                ((ipAddress shr 16) and 0xFF).toByte(),
                ((ipAddress shr 24) and 0xFF).toByte()
            )
            // Masking each byte with 0xFF turns signed bytes back into 0..255, so negative input
            // ints still format correctly.
            return "${bytes[0].toInt() and 0xFF}.${bytes[1].toInt() and 0xFF}.${bytes[2].toInt() and 0xFF}.${bytes[3].toInt() and 0xFF}"
        } catch (e: Exception) {
            AppLog.e("formatIpAddress", "IP地址格式化失败: ${e.message}")
            return "0.0.0.0"
        }
    }

    fun isLocalNetworkIp(ipAddress: String): Boolean {
        return try {
            when {
                ipAddress.startsWith("192.168.") -> true
                ipAddress.startsWith("10.") -> true
                ipAddress.startsWith("172.") -> {
                    val parts = ipAddress.split(".")
                    if (parts.size >= 2) {
                        val secondOctet = parts[1].toIntOrNull()
                        secondOctet != null && secondOctet in 16..31
                    } else false
                }
                ipAddress.startsWith("169.254.") -> true
                else -> false
            }
        } catch (e: Exception) {
            AppLog.e("isLocalNetworkIp", "检查IP地址是否在局域网网段失败: ${e.message}")
            false
        }
    }

    /**
     * Both strings must split into exactly four parts, otherwise the result is false. Octets are
     * compared as text, not as numbers.
     */
    fun isSameNetworkSegment(ip1: String, ip2: String): Boolean {
        return try {
            val parts1 = ip1.split(".")
            val parts2 = ip2.split(".")
            if (parts1.size != 4 || parts2.size != 4) {
                AppLog.w("isSameNetworkSegment", "IP地址格式不正确: ip1=$ip1, ip2=$ip2")
                return false
            }
            when {
                ip1.startsWith("192.168.") && ip2.startsWith("192.168.") -> {
                    parts1[0] == parts2[0] && parts1[1] == parts2[1] && parts1[2] == parts2[2]
                }
                ip1.startsWith("10.") && ip2.startsWith("10.") -> {
                    parts1[0] == parts2[0] && parts1[1] == parts2[1] && parts1[2] == parts2[2]
                }
                // A second octet that does not parse makes the pair unequal outright.
                ip1.startsWith("172.") && ip2.startsWith("172.") -> {
                    val secondOctet1 = parts1[1].toIntOrNull()
                    val secondOctet2 = parts2[1].toIntOrNull()
                    if (secondOctet1 == null || secondOctet2 == null) {
                        false
                    } else if (secondOctet1 in 16..31 && secondOctet2 in 16..31) {
                        parts1[0] == parts2[0] && parts1[1] == parts2[1]
                    } else {
                        parts1[0] == parts2[0] && parts1[1] == parts2[1] && parts1[2] == parts2[2]
                    }
                }
                // Link-local addresses share a segment whenever both start with 169.254.
                ip1.startsWith("169.254.") && ip2.startsWith("169.254.") -> {
                    parts1[0] == parts2[0] && parts1[1] == parts2[1]
                }
                isLocalNetworkIp(ip1) && isLocalNetworkIp(ip2) -> {
                    parts1[0] == parts2[0] && parts1[1] == parts2[1] && parts1[2] == parts2[2]
                }
                else -> {
                    parts1[0] == parts2[0] && parts1[1] == parts2[1] && parts1[2] == parts2[2]
                }
            }
        } catch (e: Exception) {
            AppLog.e("isSameNetworkSegment", "判断IP是否在同一网段失败: ip1=$ip1, ip2=$ip2, error=${e.message}", e)
            false
        }
    }

    /**
     * Collects distinct IPv4 addresses in priority order: the WifiInfo address first, then
     * addresses on up interfaces whose names start with wlan, then those on other up, non-loopback
     * interfaces. Link-local 169.254.* addresses are dropped everywhere, and the insertion-ordered
     * set keeps an address seen twice, such as the Wi-Fi IP also on wlan0, only at its first
     * position.
     */
    fun getPhoneNetworkIpAddresses(context: Context): List<String> {
        val ipAddresses = mutableSetOf<String>()
        try {
            val wifiManagerHelper = WifiManagerHelper(context)
            val wifiInfo = wifiManagerHelper.getWifiConnectionInfo()
            if (wifiInfo != null && wifiInfo.ipAddress != 0) {
                val wifiIp = formatIpAddress(wifiInfo.ipAddress)
                if (!wifiIp.startsWith("169.254.")) {
                    ipAddresses.add(wifiIp)
                    AppLog.i("getPhoneNetworkIpAddresses", "从WiFi获取到IP地址: $wifiIp")
                }
            }
            // Interface addresses are buffered in two lists, so wlan ones land before the others
            // whatever the enumeration order.
            val wlanIps = mutableListOf<String>()
            val otherIps = mutableListOf<String>()
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val interfaceName = networkInterface.name
                    AppLog.d("getPhoneNetworkIpAddresses", "检查网络接口: $interfaceName")
                    val addresses = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (!address.isLoopbackAddress && address is Inet4Address) {
                            val hostAddress = address.hostAddress
                            if (hostAddress != null && !hostAddress.startsWith("169.254.")) {
                                val isWlanInterface = interfaceName.lowercase().startsWith("wlan")
                                if (isWlanInterface) {
                                    wlanIps.add(hostAddress)
                                    AppLog.i("getPhoneNetworkIpAddresses", "从wlan网络接口($interfaceName)获取到IP地址: $hostAddress")
                                } else {
                                    otherIps.add(hostAddress)
                                    AppLog.i("getPhoneNetworkIpAddresses", "从非wlan网络接口($interfaceName)获取到IP地址: $hostAddress")
                                }
                            }
                        }
                    }
                }
            }
            ipAddresses.addAll(wlanIps)
            ipAddresses.addAll(otherIps)
            if (ipAddresses.isEmpty()) {
                AppLog.w("getPhoneNetworkIpAddresses", "无法获取手机IP地址")
            } else {
                AppLog.i("getPhoneNetworkIpAddresses", "共获取到${ipAddresses.size}个IP地址: ${ipAddresses.joinToString(", ")}")
            }
        } catch (e: Exception) {
            AppLog.e("getPhoneNetworkIpAddresses", "获取手机IP地址失败: ${e.message}")
            return emptyList()
        }
        return ipAddresses.toList()
    }

    /**
     * Runs the same interface scan as isPhoneInHotspotMode but ignores Wi-Fi state, the ap0 flag
     * and the SSID. It returns true at the first candidate interface, other than wlan0 and the
     * active network's interface, that carries a non-link-local IPv4 address.
     */
    fun hasActiveHotspotInterface(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val activeInterfaceName = activeNetwork?.let {
                connectivityManager.getLinkProperties(it)?.interfaceName?.lowercase()
            }
            // A null enumeration is treated as no interfaces and gives false.
            val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return false
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val name = networkInterface.name.lowercase()
                    if (name == "wlan0" || (activeInterfaceName != null && name == activeInterfaceName)) {
                        continue
                    }
                    val isHotspotInterface = name == "ap0" ||
                        name.contains("ap") ||
                        name.startsWith("softap") ||
                        name.startsWith("wlan")
                    if (!isHotspotInterface) continue
                    val inetAddresses = networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements()) {
                        val address = inetAddresses.nextElement()
                        if (!address.isLoopbackAddress && address is Inet4Address) {
                            val ipAddress = address.hostAddress ?: continue
                            if (!ipAddress.startsWith("169.254.")) {
                                AppLog.i("hasActiveHotspotInterface", "检测到热点接口: $name, IP: $ipAddress")
                                return true
                            }
                        }
                    }
                }
            }
            false
        } catch (e: Exception) {
            AppLog.e("hasActiveHotspotInterface", "检测热点接口失败: ${e.message}")
            false
        }
    }

    /**
     * 从终端 IP 地址推导默认网关（假设网关为该网段的 .1）
     * 如果 IP 格式不合法，返回 null。
     */
    fun deriveGatewayIp(ip: String?): String? {
        // Null, empty or whitespace-only input returns null before any parsing.
        if (ip.isNullOrBlank()) return null
        val parts = ip.trim().split(".")
        if (parts.size != 4) return null
        for (part in parts) {
            val value = part.toIntOrNull()
            if (value == null || value !in 0..255) return null
        }
        return "${parts[0]}.${parts[1]}.${parts[2]}.1"
    }
}

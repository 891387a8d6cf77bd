/*
 * Normalizes firmware version strings from advertisements. stripEventSuffix drops an underscore
 * suffix, and isUpgradeVersionChanged compares trimmed before and after strings through
 * normalizeForUpgradeCompare.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth

/**
 * 廣播固件版本字串的輔助：去掉 `_` 後的後綴，以及升級前後版本比較。
 */
object FirmwareVersionUtils {

    /**
     * 去掉首个 `_` 及其后的后缀并去除首尾空白；若前缀为空则返回整段去空白后的字符串。
     * 例: "025073118_55b17517" -> "025073118"
     */
    @JvmStatic
    fun stripEventSuffix(raw: String?): String? {
        // Blank input is returned untrimmed, so "  " stays "  ".
        if (raw.isNullOrBlank()) return raw
        val idx = raw.indexOf('_')
        if (idx < 0) return raw.trim()
        val base = raw.substring(0, idx).trim()
        return base.ifEmpty { raw.trim() }
    }

    /**
     * Trims the string and maps blank or null to null, which makes isUpgradeVersionChanged return
     * false.
     */
    @JvmStatic
    fun normalizeForUpgradeCompare(raw: String?): String? {
        return raw?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * 升级前/后两条固件串在去除首尾空白后是否不同；任一为空返回 false。
     */
    @JvmStatic
    fun isUpgradeVersionChanged(before: String?, after: String?): Boolean {
        val nb = normalizeForUpgradeCompare(before) ?: return false
        val na = normalizeForUpgradeCompare(after) ?: return false
        // The comparison is exact and case-sensitive, and suffixes are kept, so "1_a" versus "1_b"
        // counts as changed.
        return nb != na
    }
}

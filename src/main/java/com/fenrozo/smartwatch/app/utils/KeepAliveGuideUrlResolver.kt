package com.fenrozo.smartwatch.app.utils

/**
 * 根据当前设备品牌构建后台运行教程 H5 地址。
 *
 * URL 路径：android_bgp/{brand}_{lang}.html
 * - brand: honor/huawei/xiaomi/oppo/vivo/samsung
 * - lang: cn/en
 */
object KeepAliveGuideUrlResolver {

    /**
     * 构建当前设备品牌对应的教程地址。
     *
     * @return 有效 URL；未命中品牌映射时返回 null。
     */
    fun buildGuideUrl(): String? {
        // Brands with no mapping give null instead of a URL.
        val brand = resolveBrandSlug() ?: return null
        val lang = if (LanguageUtils.isZh()) "cn" else "en"
        return "https://m.smartwatch-guide.example/android_bgp/${brand}_${lang}.html"
    }

    /**
     * 将品牌识别结果映射为 H5 目录 slug。
     */
    fun resolveBrandSlug(): String? {
        return when {
            // The order matters: Honor is tested before Huawei, so a device that matches both gets
            // the honor page.
            KeepLiveUtils.isHonor() -> "honor"
            KeepLiveUtils.isHuawei() -> "huawei"
            KeepLiveUtils.isXiaomi() -> "xiaomi"
            KeepLiveUtils.isOPPO() -> "oppo"
            KeepLiveUtils.isVIVO() -> "vivo"
            KeepLiveUtils.isSamsung() -> "samsung"
            else -> null
        }
    }
}

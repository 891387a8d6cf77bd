package com.fenrozo.smartwatch.network.model

/**
 * OTA 升级检查接口（v1/config/app）的响应
 */
data class OTAUpgradeInfo(
    val success: Boolean,
    val data: OTAUpgradeData? = null,
    val error: OTAApiError? = null
) {
    /** 服务端错误描述，没有错误时为 null */
    val errorMessage: String?
        get() = error?.message
}

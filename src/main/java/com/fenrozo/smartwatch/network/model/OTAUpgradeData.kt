/*
 * Holds one OTA upgrade record as a Parcelable, and Gson reads snake_case JSON keys into the
 * camelCase fields through @SerializedName. The force and status integers are read as flags by
 * isForceUpdate and hasUpdate, where only the value 1 counts. downloadUrl picks one link from
 * three candidates in a fixed priority.
 */
package com.fenrozo.smartwatch.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * OTA升级数据
 */
@Parcelize
data class OTAUpgradeData(
    val id: Int,                                    // 版本ID
    val name: String,                               // 版本名称  
    val version: String,                            // 版本号
    val content: String,                            // 版本更新内容
    val status: Int,                                // 状态
    val type: Int,                                  // 类型
    val force: Int,                                 // 是否强制更新 1.强制
    @SerializedName("display_name")
    val displayName: String,                        // 显示名称
    @SerializedName("bundle_identifier")
    val bundleIdentifier: String,                   // 包标识符
    @SerializedName("version_code")
    val versionCode: Int,                           // 版本代码
    @SerializedName("app_down_url")
    val appDownUrl: String,                         // 应用下载链接
    @SerializedName("api_url")
    val apiUrl: String?,                            // API地址
    @SerializedName("faq_url")
    val faqUrl: String?,                            // FAQ地址
    @SerializedName("created_at")
    val createdAt: String,                          // 创建时间
    @SerializedName("updated_at")
    val updatedAt: String,                          // 更新时间
    @SerializedName("appDownUrl4g")
    val appDownUrl4g: String?,                      // 应用4G下载链接
    @SerializedName("version4g")
    val version4g: String?,                         // 版本4G号
    val currentDownloadUrl: String? = null         // 当前下载链接
) : Parcelable {
    /**
     * 获取下载链接
     */
    val downloadUrl: String
        get() = when {
            // The main link wins whenever it is non-empty; an empty string falls through, so
            // appDownUrl "" with appDownUrl4g "u" yields "u".
            appDownUrl.isNotEmpty() -> appDownUrl
            !appDownUrl4g.isNullOrEmpty() -> appDownUrl4g
            // This is the last candidate: if all three are null or empty, the when gives null and
            // the elvis turns it into "", so callers never see null.
            !currentDownloadUrl.isNullOrEmpty() -> currentDownloadUrl
            else -> null
        } ?: ""

    /**
     * 是否强制更新
     */
    val isForceUpdate: Boolean
        get() = force == 1

    /**
     * 是否有新版本
     */
    fun hasUpdate(): Boolean {
        // Any other status, such as 0 or 2, returns false.
        return status == 1 // 状态为1时表示有可用更新
    }
}

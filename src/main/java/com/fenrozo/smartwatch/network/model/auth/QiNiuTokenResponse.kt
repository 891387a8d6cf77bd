package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 七牛云上传Token响应
 *
 * @property domain 七牛云域名
 * @property token 七牛云上传Token
 */
@Parcelize
data class QiNiuTokenResponse(
    val domain: String,
    val token: String
) : Parcelable

package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * AI 接入配置接口响应
 */
@Parcelize
data class AiAccessConfigApiResponse(
    val data: String? = null,
    val success: Boolean = false,
    val langConfig: String? = null,
    val key: String? = null,
    val error: CommonErrorResponse? = null,
    val vlModelName: String? = null,
    val translateModelName: String? = null,
    val asrModelName: String? = null,
    val ttsModelName: String? = null,
    val llmModelName: String? = null,
) : Parcelable

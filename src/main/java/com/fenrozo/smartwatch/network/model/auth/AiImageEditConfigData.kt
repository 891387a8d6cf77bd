package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * AI 图片编辑配置
 */
@Parcelize
data class AiImageEditConfigData(
    val url: String? = null,
    val model: String? = null,
    val defaultPrompt: String? = null,
    val stylization: List<AiImageStyleItem>? = null,
) : Parcelable

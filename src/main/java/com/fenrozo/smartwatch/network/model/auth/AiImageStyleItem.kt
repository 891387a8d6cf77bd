package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 生图风格配置项。
 *
 * - name：风格名称（中英文）。
 * - imageUrl：风格示例图 URL。
 * - prompt：风格提示词。
 */
@Parcelize
data class AiImageStyleItem(
    val name: AiImageStyleName? = null,
    val imageUrl: String? = null,
    val prompt: String? = null,
) : Parcelable

/*
 * Holds a denoise result: output image string and processing time, each possibly null.
 */
package com.fenrozo.smartwatch.network.model.image

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel read/write code from the constructor properties.
 */
@Parcelize
data class ImageDenoiseResponse(
    /**
     * 结果图
     */
    val result: String? = null,
    /**
     * 处理耗时
     */
    val time: Double? = null
) : Parcelable

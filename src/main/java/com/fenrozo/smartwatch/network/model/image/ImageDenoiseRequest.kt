package com.fenrozo.smartwatch.network.model.image

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code; model falls back to psnr when omitted.
 */
@Parcelize
data class ImageDenoiseRequest(
    /**
     * 原图
     */
    val image: String,
    /**
     * Model alias, defaults to psnr
     */
    val model: String = "psnr"
) : Parcelable

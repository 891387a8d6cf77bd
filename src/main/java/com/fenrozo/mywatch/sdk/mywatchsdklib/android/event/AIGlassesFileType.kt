/*
 * Integer constants for glasses file types, with zero as UNKNOWN.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * AI 眼镜文件类型：1=图片 2=视频 3=音频。
 */
object AIGlassesFileType {
    const val UNKNOWN: Int = 0
    const val IMAGE: Int = 1
    const val VIDEO: Int = 2
    const val AUDIO: Int = 3
}

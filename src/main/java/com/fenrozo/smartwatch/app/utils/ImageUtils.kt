/*
 * Resolves a picked image Uri to a File by delegating to UriUtils.uri2File.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import java.io.File
import kotlin.jvm.JvmStatic

object ImageUtils {
    /** 把选图得到的 Uri 转为可读文件（content:// 会复制到缓存）；失败返回 null。 */
    @JvmStatic
    fun getFileFromUri(context: Context, uri: Uri): File? = UriUtils.uri2File(uri)
}

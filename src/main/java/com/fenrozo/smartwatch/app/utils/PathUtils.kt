/*
 * Builds the app's folder paths; each getter creates its folder when it is missing, so callers can
 * write to the result at once, and the trailing "/" lets them append a file name directly.
 */
package com.fenrozo.smartwatch.app.utils

import com.blankj.utilcode.util.Utils
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 应用目录：位于应用专属外部存储（不可用时为内部 files 目录）下，返回的路径以 "/" 结尾，目录不存在时创建。
 */
object PathUtils {
    @JvmStatic
    fun getExternalStoragePath(): String {
        val app = Utils.getApp()
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to filesDir.
        return (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath + "/"
    }

    private fun dir(name: String): String {
        val dir = File(getExternalStoragePath(), name)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath + "/"
    }

    @JvmStatic fun getLogDir(): String = dir("log")
    @JvmStatic fun getCacheDir(): String = dir("cache")
    @JvmStatic fun getOtherDir(): String = dir("other")
    @JvmStatic fun getDownloadDir(): String = dir("download")
    @JvmStatic fun getDbDir(): String = dir("db")
    @JvmStatic fun getCameraDir(): String = dir("camera")
    @JvmStatic fun getPatchDir(): String = dir("patch")
    @JvmStatic fun getOTADir(): String = dir("ota")
    @JvmStatic fun getAPKDir(): String = dir("apk")
    @JvmStatic fun getCrashDir(): String = dir("crash")
}

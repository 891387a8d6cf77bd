/*
 * Empties the app's cache directories, clears Glide's memory and disk caches, wipes WebView
 * storage and cookies, and resets a device-info cache on the application object. It then reports
 * the bytes removed from disk. clearAppCache runs these steps in order, starting with the
 * directories. Each top-level entry is sized by measureSize before deleteAndMeasure deletes it, so
 * the total is the measured size even when a delete fails.
 */
package com.fenrozo.smartwatch.app.manager

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.bumptech.glide.Glide
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 调试用缓存清理管理器。
 *
 * 文件缓存与 Glide 磁盘缓存在 IO 线程清理，Glide 内存缓存与 WebView 数据在主线程清理；
 * 失败明细通过 AppLog 记录，返回的只有清理的文件字节数。
 */
object DebugCacheClearManager {

    private const val TAG = "DebugCacheClearManager"

    data class Result(val clearedBytes: Long) {
        val clearedText: String
            get() = when {
                // For example, 1,572,864 bytes gives "1.5 MB" and 1023 gives "1023 B". The decimal
                // separator follows the default locale.
                clearedBytes >= 1024 * 1024 -> String.format("%.1f MB", clearedBytes / 1024.0 / 1024.0)
                clearedBytes >= 1024 -> String.format("%.1f KB", clearedBytes / 1024.0)
                else -> "$clearedBytes B"
            }
    }

    suspend fun clearAppCache(context: Context): Result {
        // Only an application context can pass the later AiGadgetsApp cast; an Activity context
        // would skip the device-info reset.
        val appContext = context.applicationContext
        val clearedFileBytes = withContext(Dispatchers.IO) {
            // externalCacheDir can be null, and listOfNotNull drops it. Only the contents are
            // deleted; the directories themselves remain.
            listOfNotNull(appContext.cacheDir, appContext.externalCacheDir, appContext.codeCacheDir)
                .sumOf { dir -> clearDirectory(dir) }
        }
        clearGlideCache(appContext)
        clearWebViewCache()
        (appContext as? AiGadgetsApp)?.clearDeviceInfoCache()
        AppLog.i(TAG, "App cache cleared, bytes=$clearedFileBytes")
        return Result(clearedFileBytes)
    }

    private suspend fun clearGlideCache(context: Context) {
        withContext(Dispatchers.Main) {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
            // two dispatchers.
            runCatching { Glide.get(context).clearMemory() }
                .onFailure { AppLog.w(TAG, "clear Glide memory failed: ${it.message}") }
        }
        withContext(Dispatchers.IO) {
            runCatching { Glide.get(context).clearDiskCache() }
                .onFailure { AppLog.w(TAG, "clear Glide disk failed: ${it.message}") }
        }
    }

    private suspend fun clearWebViewCache() {
        withContext(Dispatchers.Main) {
            runCatching { WebStorage.getInstance().deleteAllData() }
                .onFailure { AppLog.w(TAG, "clear WebView storage failed: ${it.message}") }
            // A null callback means the removal result is not reported; flush then writes the
            // cookie store to disk.
            runCatching { CookieManager.getInstance().removeAllCookies(null) }
                .onFailure { AppLog.w(TAG, "clear WebView cookies failed: ${it.message}") }
            runCatching { CookieManager.getInstance().flush() }
                .onFailure { AppLog.w(TAG, "flush WebView cookies failed: ${it.message}") }
        }
    }

    private fun clearDirectory(dir: File?): Long {
        if (dir == null || !dir.exists() || !dir.isDirectory) return 0
        var total = 0L
        // listFiles returns null on an I/O error, which counts as 0 bytes.
        dir.listFiles()?.forEach { file ->
            total += deleteAndMeasure(file)
        }
        return total
    }

    private fun deleteAndMeasure(file: File): Long {
        val size = measureSize(file)
        val deleted = file.deleteRecursively()
        if (!deleted) {
            AppLog.w(TAG, "delete failed: ${file.absolutePath}")
        }
        return size
    }

    private fun measureSize(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        var total = 0L
        // Recursion sums the sizes of nested files; a directory that cannot be listed adds 0.
        file.listFiles()?.forEach { total += measureSize(it) }
        return total
    }

}

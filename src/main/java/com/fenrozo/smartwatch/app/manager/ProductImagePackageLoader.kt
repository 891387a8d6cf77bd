/*
 * Downloads a per-device zip of product images, unpacks it and installs it as that device's
 * extracted image folder, with the paths and readiness checks handled by ProductImagePaths.
 * ensurePackage and clearPackage both run on the IO dispatcher and hold a mutex keyed by the
 * normalized MAC. Work for one device therefore runs one call at a time, while different devices
 * can proceed in parallel. An install downloads to a temp zip, unzips it into a temp folder, moves
 * that folder into place and checks readiness again. downloadZip turns the network callback API
 * into a suspending Boolean result.
 */
package com.fenrozo.smartwatch.app.manager

import com.blankj.utilcode.util.ZipUtils
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.network.NetworkManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.io.deleteRecursively
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ProductImagePackageLoader {
    /**
     * One Mutex per normalized MAC key; getOrPut on a ConcurrentMap uses putIfAbsent, so
     * concurrent callers for one key end up sharing the same instance.
     */
    private val mutexes = ConcurrentHashMap<String, Mutex>()

    /**
     * Returns true only when the package is ready, either because it was already present or
     * because it was just installed; blank input, any failed step or an exception gives false.
     */
    suspend fun ensurePackage(
        mac: String,
        zipUrl: String,
        clearBefore: Boolean = false,
    ): Boolean {
        if (mac.isBlank() || zipUrl.isBlank()) return false
        return withContext(Dispatchers.IO) {
            val mutex = mutexFor(mac)
            mutex.withLock {
                var zipFile: File? = null
                var extractDir: File? = null
                try {
                    if (clearBefore) {
                        ProductImagePaths.clearPackage(mac)
                    }
                    // After a clear the readiness check is skipped, so clearBefore always forces a
                    // fresh download.
                    if (!clearBefore && ProductImagePaths.isPackageReady(mac)) {
                        AppLog.d("ProductImagePackageLoader", "本地产品图包已就绪 mac=$mac")
                        return@withLock true
                    }

                    val root = ProductImagePaths.packageRoot(mac)
                    if (!root.exists() && !root.mkdirs()) {
                        AppLog.e("ProductImagePackageLoader", "创建产品图目录失败 mac=$mac")
                        return@withLock false
                    }

                    // The nanoTime token gives the temp zip and temp folder matching, unique
                    // names, for example package_123.tmp.zip and extracted_123.tmp.
                    val token = System.nanoTime()
                    val zip = File(root, "package_$token.tmp.zip")
                    zipFile = zip
                    val downloaded = downloadZip(zipUrl, zip)
                    if (!downloaded) {
                        AppLog.e("ProductImagePackageLoader", "产品图 zip 下载失败 mac=$mac url=$zipUrl")
                        return@withLock false
                    }

                    val tempDir = File(root, "extracted_$token.tmp")
                    extractDir = tempDir
                    if (!tempDir.mkdirs()) {
                        AppLog.e("ProductImagePackageLoader", "创建临时解压目录失败 mac=$mac")
                        return@withLock false
                    }
                    val extracted = ZipUtils.unzipFile(zip.absolutePath, tempDir.absolutePath)
                    if (extracted.isNullOrEmpty()) {
                        AppLog.e("ProductImagePackageLoader", "产品图 zip 解压失败 mac=$mac")
                        return@withLock false
                    }

                    val finalDir = ProductImagePaths.extractedRoot(mac)
                    if (finalDir.exists()) {
                        finalDir.deleteRecursively()
                    }
                    // A rename is tried first and a recursive copy is the fallback; after a copy,
                    // the finally block deletes the leftover temp folder.
                    val moved = tempDir.renameTo(finalDir) || tempDir.copyRecursively(finalDir, overwrite = true)
                    if (!moved) {
                        AppLog.e("ProductImagePackageLoader", "替换解压目录失败 mac=$mac")
                        return@withLock false
                    }

                    // The installed folder is checked again after the move, and on failure it is
                    // deleted so a later call does not treat it as ready.
                    if (!ProductImagePaths.isPackageReady(mac)) {
                        AppLog.e("ProductImagePackageLoader", "产品图包校验失败：缺少 0/0.png mac=$mac")
                        finalDir.deleteRecursively()
                        return@withLock false
                    }

                    AppLog.i("ProductImagePackageLoader", "产品图包就绪 mac=$mac files=${extracted.size}")
                    true
                } catch (e: Exception) {
                    AppLog.e("ProductImagePackageLoader", "产品图包处理异常 mac=$mac: ${e.message}")
                    false
                } finally {
                    zipFile?.delete()
                    extractDir?.let {
                        if (it.exists()) {
                            it.deleteRecursively()
                        }
                    }
                }
            }
        }
    }

    /**
     * The clear takes the same per-device lock, so it cannot interleave with an install for that
     * device.
     */
    suspend fun clearPackage(mac: String) {
        if (mac.isBlank()) return
        withContext(Dispatchers.IO) {
            mutexFor(mac).withLock {
                ProductImagePaths.clearPackage(mac)
            }
        }
    }

    private fun mutexFor(mac: String): Mutex {
        // Normalizes so differently written MACs share one lock: " aa:bb " is trimmed, its colons
        // become underscores and it is upper-cased to "AA_BB".
        val key = mac.trim().replace(":", "_").uppercase()
        return mutexes.getOrPut(key) { Mutex() }
    }

    private suspend fun downloadZip(url: String, target: File): Boolean {
        // The download counts as a success only when the target is a non-empty file; the isActive
        // checks stop a cancelled or already resumed continuation from being resumed.
        return suspendCancellableCoroutine { continuation ->
            NetworkManager.getInstance().downloadFile(
                url,
                target,
                { },
                {
                    if (continuation.isActive) {
                        continuation.resume(target.isFile && target.length() > 0L)
                    }
                },
                { error ->
                    AppLog.e("ProductImagePackageLoader", "下载失败: ${error.errorMessage}")
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                },
            )
        }
    }
}

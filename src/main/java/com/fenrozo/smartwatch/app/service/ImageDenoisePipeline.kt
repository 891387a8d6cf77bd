/*
 * Replaces an image file in place with a cleaned, optionally upscaled version, keeping its
 * modified time. It uses the remote denoise client, local super-resolution and colour adjustment,
 * and records progress in hidden sidecar files beside the image: a ".raw_" backup of the untouched
 * original and a ".denoised_" marker. Calls for the same path string are serialised by a per-path
 * mutex, and the work runs on the IO dispatcher. Every intermediate result is written to a
 * dot-prefixed temporary file in the same directory and swapped over the original only after it is
 * known to be non-empty.
 */
package com.fenrozo.smartwatch.app.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.event.ImageDenoiseCompletedEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.model.home.DevicePostProcessingConfig
import com.fenrozo.smartwatch.app.utils.EventBusUtils
import com.fenrozo.smartwatch.app.utils.ImageSuperResolutionManager
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 图片降噪流水线 — 编排器
 *
 * 本文件包含核心编排逻辑：按需降噪、本地超分、原子文件替换、清理逻辑。
 */
object ImageDenoisePipeline {

    private const val TAG = "ImageDenoisePipeline"

    /**
     * One client instance is shared by every call, including calls for different paths that run
     * concurrently.
     */
    private val imageDenoiseClient = ImageDenoiseClient()
    /** 每文件独立互斥锁，防止同一文件被并发降噪 */
    private val fileMutexes: ConcurrentHashMap<String, Mutex> = ConcurrentHashMap()
    /**
     * Holds lowercase entries only, because isImageFile lowercases the extension before the
     * lookup.
     */
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png")

    fun isImageFile(filePath: String): Boolean {
        if (filePath.isBlank()) return false
        // Example: "IMG_01.JPG" gives "jpg" (true), "a.tar.png" gives "png" (true), and a name
        // with no dot gives "" (false).
        val ext = filePath.substringAfterLast('.', "").lowercase()
        return ext in IMAGE_EXTENSIONS
    }

    /**
     * 判断文件是否存在降噪标记侧车文件。
     *
     * - 新下载的原始照片：标记文件不存在 → 返回 false
     * - 已降噪的照片：标记文件存在 → 返回 true
     */
    fun isDenoised(filePath: String): Boolean {
        val file = File(filePath)
        // If the image itself is gone, a leftover marker is ignored and the result is false.
        if (!file.exists()) return false
        return getDenoiseMarkerFile(file).exists()
    }

    /**
     * Example: /dir/a.jpg maps to /dir/.raw_a.jpg; the marker below maps to /dir/.denoised_a.jpg.
     */
    fun getRawBackupFile(file: File): File = File(file.parentFile, ".raw_${file.name}")
    fun getDenoiseMarkerFile(file: File): File = File(file.parentFile, ".denoised_${file.name}")

    fun deleteSidecars(filePath: String) {
        // Each sidecar is deleted only if present; any exception is logged and swallowed, so
        // callers never see a failure.
        try {
            val file = File(filePath)
            getRawBackupFile(file).takeIf { it.exists() }?.delete()
            getDenoiseMarkerFile(file).takeIf { it.exists() }?.delete()
        } catch (e: Exception) {
            AppLog.w(TAG, "deleteSidecars failed: ${e.message}")
        }
    }

    /**
     * 按需降噪 + 智能超分：在临时文件上完成降噪和后处理，确认成功后再替换原文件。
     *
     * - 降噪和超分串联：降噪输出为临时文件 → 超分 baseImage 设为降噪后的文件
     * - 超分输出也是临时文件，只有完全成功时才替换原始输出
     * - isPhotoNoiseReductionEnabled 控制降噪是否调用
     * - postProcessingMode 控制降噪后是否做本地超分
     */
    suspend fun denoiseAndEnhanceOnDemand(
        filePath: String,
        config: DevicePostProcessingConfig? = null,
        beforeCommit: (() -> Unit)? = null
    ): Boolean {
        // computeIfAbsent is atomic, so concurrent callers for one path share a single Mutex and
        // run one after another, while different paths proceed in parallel.
        val mutex = fileMutexes.computeIfAbsent(filePath) { Mutex() }
        return mutex.withLock {
            denoiseLocked(filePath, config, beforeCommit)
        }
    }

    /**
     * Returns true only when the file was already marked as denoised or a denoised result replaced
     * it; every skip, fallback or failed swap returns false.
     */
    private suspend fun denoiseLocked(
        filePath: String,
        overrideConfig: DevicePostProcessingConfig?,
        beforeCommit: (() -> Unit)?
    ): Boolean = withContext(Dispatchers.IO) {
        // The debug switch is checked before any file access, so the original stays untouched.
        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING)) {
            AppLog.i(TAG, "denoiseAndEnhanceOnDemand: skip image post-processing debug switch is on, keep original $filePath")
            return@withContext false
        }

        val currentFile = File(filePath)
        // A missing path, a directory or a zero-length file is rejected before any sidecar is
        // read.
        if (!currentFile.exists() || !currentFile.isFile || currentFile.length() == 0L) {
            AppLog.w(TAG, "denoiseAndEnhanceOnDemand: invalid file $filePath")
            return@withContext false
        }

        // Returns true without reading the config, so repeated calls on a finished file do no
        // work.
        if (isDenoised(filePath)) {
            AppLog.i(TAG, "denoiseAndEnhanceOnDemand: already denoised $filePath")
            return@withContext true
        }

        // Without an override, the current settings are captured once and used for the whole run.
        val config = overrideConfig ?: DevicePostProcessingConfig.captureCurrent()
        if (!config.isPhotoNoiseReductionEnabled) {
            AppLog.i(TAG, "denoiseAndEnhanceOnDemand: photo noise reduction is disabled, skip cloud denoise for $filePath")
            return@withContext false
        }

        // 优先使用 raw backup 作为降噪输入源（防止对已超分的文件二次处理）
        val backupFile = getRawBackupFile(currentFile)
        // A non-empty backup is preferred. Example: if a fallback pass earlier upscaled a.jpg and
        // saved .raw_a.jpg, the denoiser receives .raw_a.jpg, not the upscaled file.
        val sourceRawFile = if (backupFile.exists() && backupFile.length() > 0) backupFile else currentFile
        // Captured before any change so the replaced file can be stamped with the original
        // modified time.
        val originalTimestamp = currentFile.lastModified()

        // The millisecond stamp keeps names of separate runs apart, and using the same directory
        // keeps the later rename on one filesystem.
        val tempDenoisedFile = File(currentFile.parentFile, ".tmp_denoise_${System.currentTimeMillis()}_${currentFile.name}")
        val tempSrFile = File(currentFile.parentFile, ".tmp_sr_${System.currentTimeMillis()}_${currentFile.name}")

        // 清理临时文件
        fun cleanupTemp() {
            if (tempDenoisedFile.exists()) tempDenoisedFile.delete()
            if (tempSrFile.exists()) tempSrFile.delete()
        }

        // coroutineContext 用于检测协程取消信号
        val job = coroutineContext

        // Only cancellation is handled here; the denoise call has its own catch below, and the SR
        // and replace helpers catch their own exceptions.
        try {
            val appContext = com.blankj.utilcode.util.Utils.getApp()
            val isConnected = com.fenrozo.smartwatch.network.utils.NetworkUtils.isInternetValidated(appContext)

            // Without validated internet, only the local fallback runs, and false is returned
            // whatever it does, so no marker is written.
            if (!isConnected) {
                AppLog.w(TAG, "denoiseAndEnhanceOnDemand: no WAN internet available, executing fallback SR")
                // The cancellation check comes before beforeCommit, so a cancelled job never runs
                // the hook or touches the original.
                job.ensureActive()
                beforeCommit?.invoke()
                applyFallbackSr(currentFile, sourceRawFile, tempSrFile, config, originalTimestamp)
                return@withContext false
            }

            var isDenoiseSuccess = false

            try {
                job.ensureActive()
                // 使用 sourceRawFile（可能是 raw backup）作为降噪输入
                AppLog.i(TAG, "Calling ScunetDenoise for ${sourceRawFile.name} (size=${sourceRawFile.length()}B, isBackup=${sourceRawFile == backupFile})")
                imageDenoiseClient.denoiseToFile(sourceRawFile, tempDenoisedFile)
                // The call counts as successful only if it left a non-empty output file; an empty
                // file or a thrown exception leaves this false.
                isDenoiseSuccess = tempDenoisedFile.exists() && tempDenoisedFile.length() > 0L
                if (isDenoiseSuccess) {
                    AppLog.i(TAG, "Denoise succeeded: ${tempDenoisedFile.name} (size=${tempDenoisedFile.length()}B)")
                } else {
                    AppLog.w(TAG, "Denoise returned empty output file")
                }
            } catch (ce: CancellationException) {
                // Rethrown because CancellationException is itself an Exception and would
                // otherwise be logged as a denoise failure and fall through to the fallback.
                throw ce
            } catch (e: Exception) {
                AppLog.w(TAG, "Denoise failed (${e.message}), executing fallback SR")
            }

            // A second check after the network call, so a cancellation during the upload still
            // stops the run before the hook and the file swap.
            job.ensureActive()
            beforeCommit?.invoke()

            if (isDenoiseSuccess) {
                // 降噪成功
                var resultFile = tempDenoisedFile

                // 仅在本地超分模式 (Mode = 1) 下做超分
                if (config.postProcessingMode == 1) {
                    // 超分：输入为降噪后的临时文件，实现串联
                    val isSrSuccess = performLocalSuperResolution(tempDenoisedFile, tempSrFile, currentFile.absolutePath, config)
                    // If SR is skipped, fails or writes nothing, the denoised temp file is
                    // committed instead.
                    if (isSrSuccess && tempSrFile.exists() && tempSrFile.length() > 0L) {
                        resultFile = tempSrFile
                    }
                }

                // 原子替换：只替换一次
                val replaceSuccess = replaceFileAtomically(resultFile, currentFile, originalTimestamp)

                // The backup is deleted and the marker created only after the swap succeeds; a
                // marker failure is only logged, and the method still returns true.
                if (replaceSuccess) {
                    // 清理备份
                    if (backupFile.exists()) backupFile.delete()
                    try {
                        getDenoiseMarkerFile(currentFile).createNewFile()
                    } catch (e: Exception) {
                        AppLog.w(TAG, "Failed to create denoise marker: ${e.message}")
                    }
                    AppLog.i(TAG, "Denoise and enhance completed for ${currentFile.name}")

                    EventBusUtils.post(ImageDenoiseCompletedEvent(listOf(currentFile.absolutePath)))
                }
                // Deletes whichever temp file was not renamed into place; the committed one no
                // longer exists under its temp name.
                cleanupTemp()

                return@withContext replaceSuccess
            } else {
                // Cloud 降噪失败，传 sourceRawFile 进行兜底 SR
                applyFallbackSr(currentFile, sourceRawFile, tempSrFile, config, originalTimestamp)
                cleanupTemp()
                return@withContext false
            }
        } catch (e: CancellationException) {
            // Temp files are removed on cancellation, and the exception is rethrown so the
            // coroutine still ends as cancelled.
            cleanupTemp()
            throw e
        }
    }

    private suspend fun applyFallbackSr(
        currentFile: File,
        sourceRawFile: File,
        tempSrFile: File,
        config: DevicePostProcessingConfig,
        originalTimestamp: Long
    ) {
        // 兜底超分前：先保存原始 raw backup（如果还没有的话）
        val backupFile = getRawBackupFile(currentFile)
        // A copy is made only when there is no backup yet and the current file is the raw source,
        // so an existing backup is never overwritten.
        if (!backupFile.exists() && sourceRawFile == currentFile) {
            try {
                currentFile.copyTo(backupFile, overwrite = true)
                // The backup keeps the original modified time.
                if (originalTimestamp > 0L) backupFile.setLastModified(originalTimestamp)
                AppLog.i(TAG, "Saved raw backup before fallback SR: ${backupFile.name}")
            } catch (e: Exception) {
                AppLog.e(TAG, "Failed to copy raw backup: ${e.message}")
            }
        }

        // 如果未开启本地超分模式 (Mode = 0)，直接结束兜底流程，不修改原图文件
        if (config.postProcessingMode != 1) {
            // With the mode off, only the backup step above has any effect.
            return
        }

        // The result of the swap below is not returned; callers of the fallback return false on
        // their own.
        val isSrSuccess = performLocalSuperResolution(sourceRawFile, tempSrFile, currentFile.absolutePath, config)
        if (isSrSuccess && tempSrFile.exists() && tempSrFile.length() > 0L) {
            replaceFileAtomically(tempSrFile, currentFile, originalTimestamp)
            AppLog.i(TAG, "Fallback local SR applied to ${currentFile.name}")
        }
    }

    /**
     * 本地 OpenCV 超分
     *
     * @param baseImage 输入文件（可以是降噪后的临时文件，实现串联）
     */
    @Suppress("ReturnCount")
    private suspend fun performLocalSuperResolution(
        baseImage: File,
        outputFile: File,
        originalPath: String,
        config: DevicePostProcessingConfig
    ): Boolean {
        try {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, only the dimensions are read and no pixel memory is
        // allocated.
        BitmapFactory.decodeFile(baseImage.absolutePath, options)
        val originPixels = options.outWidth * options.outHeight

        val targetPixels = config.targetPixels
        // Example: with a target of 12,000,000, a 3000x2000 image (6,000,000) is upscaled, while
        // 4000x3000 (12,000,000) or 0 skips SR and returns false.
        if (originPixels in 1 until targetPixels) {
            AppLog.i(TAG, "Starting OpenCV SR: ${baseImage.name} ($originPixels -> $targetPixels)")
        } else {
            AppLog.i(TAG, "Pixels already reached target ($originPixels >= $targetPixels), skip SR")
            return false
        }

        // A file that cannot be fully decoded returns false without creating any output.
        val bitmap = BitmapFactory.decodeFile(baseImage.absolutePath) ?: return false
        val appContext = com.blankj.utilcode.util.Utils.getApp()

        // Converts the pixel count to megapixels for the upscaler, e.g. 12,000,000 becomes 12.0.
        val targetMp = targetPixels / 1_000_000.0
        var resultBitmap: Bitmap? = ImageSuperResolutionManager.upscale(appContext, bitmap, targetMp, originalPath, config.sharpenAmount)
        // The decoded input is freed as soon as the upscaler returns.
        bitmap.recycle()

        if (resultBitmap == null) {
            AppLog.w(TAG, "OpenCV upscale returned null")
            return false
        }
        // 超分结果本身不在色彩调节中回收，只回收中间结果
        val upscaledBitmap = resultBitmap

        // 后处理色彩调节
        val sRatio = config.saturationRatio
        val bRatio = config.brightnessRatio
        val cRatio = config.contrastRatio

        // Saturation, brightness and contrast are applied in that order, and any ratio of exactly
        // 1.0 skips its step. When a step returns a new bitmap, the previous intermediate bitmap
        // is recycled, but the upscaled bitmap is not.
        if (sRatio != 1.0f) {
            val newBmp = ImageSuperResolutionManager.adjustSaturation(resultBitmap, sRatio)
            if (newBmp != resultBitmap) {
                if (resultBitmap != upscaledBitmap) resultBitmap?.recycle()
                resultBitmap = newBmp
            }
        }
        if (bRatio != 1.0f) {
            val newBmp = ImageSuperResolutionManager.adjustBrightness(resultBitmap, bRatio)
            if (newBmp != resultBitmap) {
                if (resultBitmap != upscaledBitmap) resultBitmap?.recycle()
                resultBitmap = newBmp
            }
        }
        if (cRatio != 1.0f) {
            val newBmp = ImageSuperResolutionManager.adjustContrast(resultBitmap, cRatio)
            if (newBmp != resultBitmap) {
                if (resultBitmap != upscaledBitmap) resultBitmap?.recycle()
                resultBitmap = newBmp
            }
        }

        // Always written as JPEG at quality 95 on a 0–100 scale, even when the input was PNG.
        FileOutputStream(outputFile).use { out ->
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            out.flush()
        }
        resultBitmap.recycle()
        // Success requires a non-empty output file.
        return outputFile.exists() && outputFile.length() > 0L
        } catch (e: Exception) {
            // Any exception yields false; a partly written output file is left for the caller's
            // temp cleanup.
            AppLog.e(TAG, "performLocalSuperResolution failed: ${e.message}", e)
            return false
        }
    }

    /**
     * 原子文件替换：替换失败时恢复原文件
     */
    @Suppress("ReturnCount")
    private fun replaceFileAtomically(tempFile: File, targetFile: File, originalTimestamp: Long): Boolean {
        // A zero or negative captured time falls back to the target's current modified time.
        val effectiveTimestamp = originalTimestamp.takeIf { it > 0L } ?: targetFile.lastModified()
        try {
            // The original is first renamed aside, so it can be restored if moving the new file
            // into place fails.
            val bakFile = File(targetFile.parentFile, ".bak_${System.currentTimeMillis()}_${targetFile.name}")

            // 尝试原子替换：原文件 → 备份，临时文件 → 原位置
            val renameSuccess = targetFile.renameTo(bakFile)
            if (renameSuccess) {
                val innerRenameSuccess = tempFile.renameTo(targetFile)
                if (innerRenameSuccess) {
                    // 删除备份
                    bakFile.delete()
                    if (effectiveTimestamp > 0L) {
                        targetFile.setLastModified(effectiveTimestamp)
                    }
                    return true
                } else {
                    // 恢复备份
                    bakFile.renameTo(targetFile)
                    return false
                }
            } else {
                // 若 rename 失败（例如跨分区），退回成 copy + delete 的方式
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
                if (effectiveTimestamp > 0L) {
                    targetFile.setLastModified(effectiveTimestamp)
                }
                return true
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "Error replacing file: ${e.message}", e)
            // Any exception during the swap is logged and reported as false rather than thrown.
            return false
        }
    }
}

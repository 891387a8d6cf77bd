/*
 * Runs one cloud AI edit of an image in style or quality mode, preprocessing the original first
 * when no intermediate file was supplied. The model in currentServerModel is tried first. Any
 * failure other than cancellation retries with wanx2.1-imageedit, using the same client and output
 * file. Progress, the result file, the selected mode and refreshed metadata are posted to the view
 * model's LiveData, so this can run off the main thread. The preprocessing temp file is deleted on
 * every exit path.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.DashScopeWanxImageEditClient
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel.Companion.TAG
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel.EnhanceState
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel.OptimizeMode
import com.fenrozo.smartwatch.app.utils.ImageEnhancePreprocessUtils
import java.io.File
import java.util.concurrent.CancellationException

/**
 * 执行云端 AI 优化（风格化 / 画质增强共用）。
 *
 * 1. 预处理：若尚无预处理产物，先对原图做预处理
 * 2. 调用对应 API（qwen-image 优先，失败 fallback 到 wanx2.1-imageedit）
 * 3. 结果写入对应缓存文件并通过 LiveData 推送给 UI
 * 4. 预处理临时文件在任意返回路径（成功/失败/取消）都会被清理，不污染 cache
 */
internal fun executeAiOptimizationTask(
    currentMode: OptimizeMode,
    baseFile: File,
    enhanceInput: File,
    vm: ImageDetailViewModel,
    token: String,
    prompt: String,
    styleKey: String?
) = vm.executeAiOptimization(currentMode, baseFile, styleKey, enhanceInput, token, prompt)

/**
 * The wrapper above passes baseFile as originalFile and enhanceInput as baseImage, so swapping
 * arguments there swaps their roles.
 */
private fun ImageDetailViewModel.executeAiOptimization(
    mode: OptimizeMode,
    originalFile: File,
    styleKey: String?,
    baseImage: File,
    apiKey: String,
    prompt: String
) {
    // 输出文件：风格模式用风格专属缓存；其余模式用增强缓存
    val outputFile = if (mode == OptimizeMode.STYLE) {
        // styleKey!! throws in STYLE mode when no key is given; this happens before the try, so no
        // Error state is posted and the exception reaches the caller.
        ImageDetailViewModel.getStyleCacheFile(originalFile, styleKey!!)
    } else {
        getEnhancedCacheFile(originalFile)
    }

    // 预处理临时文件（与输出文件同目录，文件名带 _temp_preprocessed，便于调试定位）。
    // baseImage == originalFile 表示尚未预处理，需要先预处理。
    val cropTarget = File(outputFile.parentFile, "${originalFile.nameWithoutExtension}_temp_preprocessed.jpg")
    try {
        // File equality compares paths, so any input at a different path is used as is; only
        // cropTarget is ever deleted in finally, never a supplied baseImage.
        val preprocessedFile = if (baseImage != originalFile) {
            baseImage  // 已有中间产物，直接用
        } else {
            ImageEnhancePreprocessUtils.preprocessForEnhance(originalFile, cropTarget, 0.005f, 0.005f)
        }
        val client = DashScopeWanxImageEditClient(apiKey)
        // A blank model name falls back to the default, while the server URL is passed through
        // unchanged.
        val activeServer = currentServerModel.ifBlank { "qwen-image-3.0" }

        // 自动 fallback：任何非取消异常都降级到 wanx2.1-imageedit。
        try {
            client.optimizeWithQwenImage3(
                preprocessedFile,
                outputFile,
                prompt,
                activeServer,
                currentServerUrl
            ) { stage ->
                _enhanceState.postValue(
                    EnhanceState.Processing(stage, when (stage) {
                        // Each stage maps to a fixed progress percentage; the fallback path uses
                        // slightly higher values, for example RUNNING is 60 here and 70 there.
                        DashScopeWanxImageEditClient.Stage.SUBMITTING -> 15
                        DashScopeWanxImageEditClient.Stage.PENDING -> 35
                        DashScopeWanxImageEditClient.Stage.RUNNING -> 60
                        DashScopeWanxImageEditClient.Stage.DOWNLOADING -> 85
                    })
                )
            }
        } catch (e: Exception) {
            // Cancellation must skip the fallback and reach the outer catch, which only logs it
            // and posts no state.
            if (e is CancellationException) throw e
            AppLog.w(TAG, "$activeServer failed, fallback to wanx: ${e.message}")
            // Style edits use strength 0.65 and other modes 0.25; if this call also fails, the
            // outer catch turns it into an Error state.
            val strength = if (mode == OptimizeMode.STYLE) 0.65f else 0.25f
            client.editImage(
                preprocessedFile,
                prompt,
                outputFile,
                strength,
                "description_edit",
                "wanx2.1-imageedit"
            ) { stage ->
                _enhanceState.postValue(
                    EnhanceState.Processing(stage, when (stage) {
                        DashScopeWanxImageEditClient.Stage.SUBMITTING -> 20
                        DashScopeWanxImageEditClient.Stage.PENDING -> 40
                        DashScopeWanxImageEditClient.Stage.RUNNING -> 70
                        DashScopeWanxImageEditClient.Stage.DOWNLOADING -> 90
                    })
                )
            }
        }

        // 成功：写入对应状态并切换显示
        when (mode) {
            OptimizeMode.STYLE -> {
                // The style key is updated only after success, so a failed style run keeps the
                // previous key.
                currentStyleKey = styleKey
                _styledFile.postValue(outputFile)
            }
            else -> {
                _enhancedFile.postValue(outputFile)
            }
        }
        _selectedMode.postValue(mode)
        publishDisplayFile(outputFile)
        _enhanceState.postValue(EnhanceState.Succeeded)

        // 刷新增强后的图片尺寸信息（风格/画质输出都可能改分辨率）
        _metadata.value?.let { old ->
            var newResStr = old.enhancedResolutionStr
            // This only runs when metadata was already loaded; a failed or non-positive decode
            // keeps the earlier enhanced resolution string.
            try {
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(outputFile.absolutePath, opts)
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    newResStr = "${opts.outWidth}×${opts.outHeight}"
                }
            } catch (_: Throwable) { }

            // Only the enhanced size and resolution are replaced; every other field keeps its
            // earlier value.
            _metadata.postValue(old.copy(
                enhancedFileSizeStr = formatFileSize(outputFile.length()),
                enhancedResolutionStr = newResStr
            ))
        }

    } catch (e: CancellationException) {
        // 用户取消：只记录日志
        AppLog.i(TAG, "AI optimization cancelled by user")
    } catch (e: Exception) {
        // 记录错误并推送错误状态
        AppLog.e(TAG, "AI optimization failed: ${e.message}", e)
        // A null exception message falls back to a fixed user-facing text.
        _enhanceState.postValue(EnhanceState.Error(e.message ?: "优化失败，请稍后重试"))
    } finally {
        // 任何路径（成功/失败/取消）都清理预处理临时文件，避免 cache 累积
        if (cropTarget.exists()) {
            // The result of delete is not checked, so a file that cannot be removed stays in
            // place.
            cropTarget.delete()
        }
    }
}

/*
 * Receives finished file transfers from a FileTransferProtocol callback and turns each image into
 * text. Plain vision and visual-QA images use a DashScope vision call, while photo translation
 * uses OCR followed by translation. The text is posted as an EventBus event through the main
 * handler and then spoken through the TTS player. processImage lets only one run go at a time:
 * under pendingLock, a compare-and-set on imageInFlight either claims the slot or stores the image
 * as the single pending item. Each run's finally block frees the slot and starts the pending
 * image, and a generation counter that stop() bumps marks older runs as superseded.
 */
package com.fenrozo.smartwatch.app.service.vision

import android.os.Handler
import android.os.Looper
import com.alibaba.dashscope.aigc.multimodalconversation.AudioParameters
import com.blankj.utilcode.util.Utils
import com.fenrozo.filetransfer.diag.VoiceStreamDiagnostics
import com.fenrozo.filetransfer.model.FileType
import com.fenrozo.filetransfer.model.GetFileCompletedCallback
import com.fenrozo.filetransfer.model.TransferPurpose
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.smartwatch.app.event.VisionDescribeCompletedEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeTextTranslateClient
import com.fenrozo.smartwatch.app.service.DashScopeVisionDescribeClient
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 监听 file-transfer [GetFileCompletedCallback]，用 DashScope 描述图片，
 * 再用 DashScope TTS 合成并播放。
 */
class VisionTransferPipeline(
    private val scope: CoroutineScope,
    private val apiKeyProvider: () -> String,
    private val ttsPlayer: DashScopeTtsStreamPlayer,
    private val ownsTtsPlayer: Boolean = false,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
    private val logTag: String = "VisionTransferPipeline",
    private val visionTtsVoice: () -> AudioParameters.Voice = { AudioParameters.Voice.ELIAS },
    /** 若返回 true，表示已将描述交给多模态流下游，此处不再单独调用 DashScope TTS。 */
    private val tryPlayVisionWithMultimodalDownstream: ((String) -> Boolean)? = null,
    private val langProvider: suspend () -> String =
        { AiAccessUserLangResolver.resolveUserLang(Utils.getApp()) },
    /** 主线程：本地 TTS 播放开始/结束 */
    private val onLocalTtsPlayStateChanged: ((Boolean) -> Unit)? = null,
    /** 是否有图片正在流水线中处理（含排队等待），供 UI 显示处理中状态。 */
    private val onPipelineBusyChanged: ((Boolean) -> Unit)? = null,
) {

    /**
     * 同一时刻只跑一条「描述 + TTS」流水线，避免并发调用 DashScope。
     */
    private val imageInFlight = AtomicBoolean(false)

    /** 保护在途槽位与待处理队列的读写，使入队与收尾互斥。 */
    private val pendingLock = Any()

    /** 忙态是否已向观察者通知为 true（避免重复分发）。 */
    private val busyNotified = AtomicBoolean(false)

    /** 流水线代次：stop() 时递增，用于废止进行中的任务。 */
    private val generation = AtomicLong(0)

    // The callback fires only on a real transition of busyNotified. For example, two calls with
    // true in a row invoke it once, and a false while not busy invokes nothing. It runs on the
    // caller's thread, which may be the coroutine's thread or whichever thread calls stop().
    private fun updateBusy(desiredBusy: Boolean) {
        val changed = if (desiredBusy) {
            busyNotified.compareAndSet(false, true)
        } else {
            busyNotified.compareAndSet(true, false)
        }
        if (changed) {
            onPipelineBusyChanged?.invoke(desiredBusy)
        }
    }

    /** 当前待处理的图片路径（若在处理中则新照片覆盖旧队列，只处理最新一张） */
    @Volatile private var pendingImagePath: String? = null

    /** 当前待处理照片的 purpose（与 [pendingImagePath] 一一对应，覆盖时同步覆盖）。 */
    @Volatile private var pendingPurpose: TransferPurpose = TransferPurpose.VISION

    // Holds the coroutine of the latest run that claimed the slot. stop() cancels it and sets it
    // to null.
    @Volatile private var describeJob: Job? = null

    /**
     * 实际处理 [imagePath]；保证同一时刻只有一条流水线在跑。
     * 处理中若收到新图片，直接覆盖 [pendingImagePath]，处理完成后只处理最新一张，旧图跳过。
     */
    private fun processImage(imagePath: String, transferPurpose: TransferPurpose) {
        val tag = logTagFor(transferPurpose)

        // The key and file checks come before the slot is claimed. A blank key or missing file
        // therefore returns with only a log, leaving the queue and busy state untouched.
        val apiKey = apiKeyProvider()
        if (apiKey.isBlank()) {
            val msg = "$tag skipped: apiKey not ready"
            AppLog.w(logTag, msg)
            return
        }
        val file = File(imagePath)
        if (!file.exists() || !file.isFile) {
            val msg = "$tag skipped: file missing $imagePath"
            AppLog.w(logTag, msg)
            AppLog.w(tag, "skip file missing: $imagePath")
            return
        }

        // 若当前有任务正在执行，将此照片入队（覆盖旧队列），等待完成后自动处理
        synchronized(pendingLock) {
            // A failed compare-and-set means another run holds the slot. This image then replaces
            // any earlier pending one, so if three photos arrive during one run, only the third is
            // processed afterwards.
            if (!imageInFlight.compareAndSet(false, true)) {
                pendingImagePath = imagePath
                pendingPurpose = transferPurpose
                val queuedMsg = "$tag queued (busy): $imagePath"
                AppLog.d(logTag, queuedMsg)
                AppLog.i(tag, "queued (busy): $imagePath")
                return
            }
        }
        // Only the caller that won the slot gets here, so busy turns true at most once per chain
        // of runs.
        updateBusy(true)

        describeJob?.cancel()
        // The generation at launch time is captured here. Comparing it later tells whether stop()
        // ran while this job was waiting or working.
        val gen = generation.get()
        describeJob = scope.launch {
            // 无论描述/TTS/多模态回调抛出何种异常，最终都要清掉 busy 并让 imageInFlight 释放，
            // 否则会一直卡在 busy=true。
            try {
            // A failing language lookup falls back to "en" instead of failing the run.
            val lang = runCatching { langProvider() }.getOrElse { "en" }
            try {
                AppLog.i(tag, "describe lang=$lang purpose=$transferPurpose")
                // This catches a stop() that happened between launch and now, before any network
                // call is made.
                if (generation.get() != gen) {
                    AppLog.i(tag, "cancelled before DashScope call (generation mismatch), skip")
                    return@launch
                }
                // PHOTO_TRANSLATION takes the two-step OCR and translate path. VISUAL_QA uses the
                // QA prompt, and every other purpose uses the configured or default prompt.
                val description = if (transferPurpose == TransferPurpose.PHOTO_TRANSLATION) {
                    describeAndTranslate(apiKey, file, lang, tag)
                } else {
                    val prompt = when (transferPurpose) {
                        TransferPurpose.VISUAL_QA -> VisionTransferPrefs.getVisualQaPrompt(lang)
                        else -> VisionTransferPrefs.getPromptOrDefault(lang)
                    }
                    DashScopeVisionDescribeClient(apiKey).describeImageSync(file, prompt, null).trim()
                }
                AppLog.d(logTag, "$tag result: ${description.take(200)}")
                // A blank result is reported as a failure with "empty model output", and no speech
                // is attempted.
                if (description.isBlank()) {
                    dispatchResult(VisionDescribeCompletedEvent(imagePath, "", false, "empty model output", transferPurpose))
                    return@launch
                }
                val callbackMsg = "onVisionTextReady ($tag): ${description.take(200)}"
                AppLog.d(logTag, callbackMsg)
                AppLog.i(tag, "TTS scheduled for description len=${description.length}")
                // The success event goes out before speech starts, so subscribers get the text
                // whether or not TTS later works.
                dispatchResult(VisionDescribeCompletedEvent(imagePath, description, true, transferPurpose = transferPurpose))

                // The key is read again here because it may have changed during the describe call;
                // a blank key ends the run after the success event.
                val apiKeyForTts = apiKeyProvider()
                if (apiKeyForTts.isBlank()) {
                    AppLog.w(tag, "TTS skipped: apiKey empty after describe len=${description.length}")
                    return@launch
                }
                try {
                    // Any playback still running is stopped before this description is spoken.
                    ttsPlayer.stop()
                    // PHOTO_TRANSLATION / VISUAL_QA / VISION 统一走本地 DashScope TTS，其余 purpose 先尝试多模态下游。
                    if (transferPurpose != TransferPurpose.PHOTO_TRANSLATION &&
                        transferPurpose != TransferPurpose.VISUAL_QA &&
                        transferPurpose != TransferPurpose.VISION
                    ) {
                        val multimodal = tryPlayVisionWithMultimodalDownstream
                        if (multimodal != null) {
                            // The downstream callback runs on the main thread. If it returns true,
                            // the run ends without local TTS.
                            val handledMultimodal = withContext(Dispatchers.Main) {
                                multimodal(description)
                            }
                            if (handledMultimodal) return@launch
                        }
                    }
                    // The play-state listener sees true here and false in the finally below, so
                    // the pair holds even when playback throws or is cancelled.
                    withContext(Dispatchers.Main) { onLocalTtsPlayStateChanged?.invoke(true) }
                    try {
                        ttsPlayer.playSyncLongText(
                            apiKey = apiKeyForTts,
                            text = description,
                            languageType = VisionTtsVoiceResolver.ttsLanguageTypeForLang(lang),
                            voice = visionTtsVoice(),
                            route = DashScopeTtsStreamPlayer.OutputRoute.PREFER_A2DP_THEN_SPEAKER,
                        )
                        AppLog.i(tag, "TTS playback finished len=${description.length}")
                    } finally {
                        // NonCancellable is needed because, in a cancelled coroutine, a plain
                        // withContext would throw at once and the false notification would never
                        // be delivered.
                        withContext(NonCancellable + Dispatchers.Main) { onLocalTtsPlayStateChanged?.invoke(false) }
                    }
                } catch (e: CancellationException) {
                    AppLog.i(tag, "TTS cancelled by pipeline stop len=${description.length}")
                    // Cancellation is rethrown so the Exception handler below does not log a
                    // stop() as a TTS failure.
                    throw e
                } catch (e: Exception) {
                    // A TTS error is only logged. The success event has already gone out, so no
                    // failure event follows.
                    val msg = "TTS failed: ${e.message}"
                    AppLog.e(logTag, msg, e)
                    AppLog.w(tag, "TTS failed len=${description.length}: ${e.message}")
                }
            } catch (e: CancellationException) {
                // CancellationException is itself an Exception, so it has to be caught first here;
                // otherwise a cancelled run would post a describe-failed event.
                throw e
            } catch (e: Exception) {
                val msg = "$tag describe failed: ${e.message}"
                AppLog.e(logTag, msg, e)
                AppLog.w(tag, "describe failed: ${e.message}")
                // Describe and OCR errors become a failure event that carries the exception
                // message.
                dispatchResult(VisionDescribeCompletedEvent(imagePath, "", false, e.message, transferPurpose))
            }
            } finally {
                // The slot is released before the pending image is started, so the recursive
                // processImage can win the compare-and-set again. A job superseded by stop()
                // leaves the slot, queue and busy state to the runs that follow it.
                val current: Boolean
                val pending: String?
                val pendingPurposeSnapshot: TransferPurpose
                synchronized(pendingLock) {
                    // A mismatch means stop() ran after this job started. In that case the slot,
                    // the queue and the busy flag are left to stop() and to later runs.
                    current = generation.get() == gen
                    if (current) imageInFlight.set(false)
                    pending = if (current) pendingImagePath else null
                    // The purpose snapshot is taken even for a superseded job, but it goes unused
                    // there because pending is null.
                    pendingPurposeSnapshot = pendingPurpose
                    if (current) {
                        pendingImagePath = null
                        pendingPurpose = TransferPurpose.VISION
                    }
                }
                // 有新图已等待处理：保持 busy 继续，交给下一轮流水线整体收尾。
                // 否则立即收尾 busy。
                if (!pending.isNullOrBlank() && pending != imagePath) {
                    // The recursive call runs after the lock is released and the slot is free, so
                    // it can claim the slot for the pending image. If a pending path equals the
                    // path just processed, it is dropped and busy is cleared instead.
                    processImage(pending, pendingPurposeSnapshot)
                    // If the recursive call returned without claiming the slot, for example
                    // because the key was blank or the file was missing, nothing else will clear
                    // busy, so it is cleared here.
                    if (!imageInFlight.get()) updateBusy(false)
                } else if (current) {
                    // No image is waiting, so the chain ends and busy returns to false.
                    updateBusy(false)
                }
            }
        }
    }

    /**
     * Photo Translation pipeline: OCR → translate via [DashScopeTextTranslateClient].
     *
     * When the translate step fails or returns nothing, this falls back to the raw
     * OCR output so the user still sees *something*.
     *
     * VISION / VISUAL_QA paths call [DashScopeVisionDescribeClient.describeImageSync]
     * directly and bypass this method entirely.
     */
    private fun describeAndTranslate(
        apiKey: String,
        imageFile: File,
        targetLang: String,
        tag: String,
    ): String {
        // OCR uses the photo-translation prompt. An exception here is not caught, so it reaches
        // processImage's describe-failed handler.
        val ocrText = DashScopeVisionDescribeClient(apiKey)
            .describeImageSync(imageFile, VisionTransferPrefs.getPhotoTranslationOcrPrompt(), null)
            .trim()
        AppLog.i(tag, "ocr len=${ocrText.length}")
        if (ocrText.isBlank()) {
            AppLog.w(tag, "ocr empty")
            // An empty OCR result returns "", which processImage reports as "empty model output".
            return ""
        }
        // A translation exception is turned into "", so it ends in the OCR fallback instead of a
        // failure event.
        val translated = try {
            DashScopeTextTranslateClient(apiKey).translateSync(ocrText, targetLang).trim()
        } catch (e: Exception) {
            AppLog.w(tag, "translate failed, fallback to OCR: ${e.message}")
            ""
        }
        if (translated.isBlank()) {
            AppLog.w(tag, "translate empty, fallback to OCR len=${ocrText.length}")
            return ocrText
        }
        AppLog.i(tag, "translate len=${translated.length}")
        return translated
    }

    private fun dispatchResult(event: VisionDescribeCompletedEvent) {
        // When the caller is already on the handler's looper, the event is posted synchronously.
        // Otherwise it goes through the handler queue, so subscribers receive it on that looper's
        // thread.
        if (mainHandler.looper == Looper.myLooper()) {
            postEvent(event)
        } else {
            mainHandler.post { postEvent(event) }
        }
    }

    private fun postEvent(event: VisionDescribeCompletedEvent) {
        EventBus.getDefault().post(event)
    }

    // Registers a completion callback on the protocol. Every accepted image then flows into
    // processImage.
    fun attachToProtocol(protocol: FileTransferProtocol) {
        protocol.setGetFileCompletedCallback(object : GetFileCompletedCallback {
            override fun onGetFileCompleted(
                fileName: String,
                savePath: String,
                fileType: Byte,
                fileSize: Long,
                transferPurpose: TransferPurpose,
            ) {
                // Pipeline only handles VISION / VISUAL_QA / PHOTO_TRANSLATION traffic.
                if (transferPurpose != TransferPurpose.VISION &&
                    transferPurpose != TransferPurpose.VISUAL_QA &&
                    transferPurpose != TransferPurpose.PHOTO_TRANSLATION
                ) return

                val tag = logTagFor(transferPurpose)
                // Only IMAGE and ANIMATION types go on; anything else is logged and ignored.
                if (fileType != FileType.IMAGE.value && fileType != FileType.ANIMATION.value) {
                    AppLog.w(
                        tag,
                        "skip non-image fileName=$fileName type=0x${fileType.toInt() and 0xFF}",
                    )
                    VoiceStreamDiagnostics.v("[$tag] skip non-image fileName=$fileName type=0x${fileType.toInt() and 0xFF}")
                    return
                }

                // Gate on apiKey ready: we cannot do anything useful without the
                // DashScope apiKey. Surface a failed event instead of silently
                // eating the file.
                if (apiKeyProvider().isBlank()) {
                    AppLog.w(logTag, "$tag skip: apiKey empty path=$savePath")
                    AppLog.w(tag, "skip apiKey empty — wait for AI credential path=$savePath")
                    VoiceStreamDiagnostics.w("[$tag] skip apiKey empty path=$savePath")
                    // Unlike processImage's own key check, which only logs, this path also posts a
                    // failure event so the UI learns the file was dropped.
                    dispatchResult(
                        VisionDescribeCompletedEvent(
                            imagePath = savePath,
                            descriptionText = "",
                            success = false,
                            errorMessage = "apiKey not ready",
                            transferPurpose = transferPurpose,
                        ),
                    )
                    return
                }

                AppLog.d(
                    logTag,
                    "$tag file completed: name=$fileName path=$savePath size=$fileSize type=0x${fileType.toInt() and 0xFF}",
                )
                AppLog.i(tag, "file received OK name=$fileName size=$fileSize → starting DashScope describe")
                // Reaching here does not guarantee a run starts: the image may be queued behind
                // the current one, or skipped if the file is missing.
                processImage(savePath, transferPurpose)
            }
        })
    }

    fun stop() {
        // The generation is bumped first so the running job's finally sees a mismatch and does not
        // start the pending image. The job's pre-call check also skips the DashScope call.
        generation.incrementAndGet() // 废止进行中的流水线（DashScope 调用前会检查代次）
        pendingImagePath = null // 取消队列：丢弃未处理的待传照片
        pendingPurpose = TransferPurpose.VISION
        try {
            describeJob?.cancel()
        } catch (_: Exception) {
        } finally {
            // The slot is freed here even though the cancelled job may still be finishing, so the
            // next incoming image can start right away.
            describeJob = null
            // 进行中的图像处理立即放弃，释放流水线占用
            imageInFlight.set(false)
        }
        // 通知 UI：识图结束
        updateBusy(false)
        // The player is stopped and released only when this pipeline owns it. Errors from either
        // call are swallowed so that one does not block the other.
        if (ownsTtsPlayer) {
            try {
                ttsPlayer.stop()
            } catch (_: Exception) {
            }
            try {
                ttsPlayer.release()
            } catch (_: Exception) {
            }
        }
    }

    companion object {
        /**
         * User-visible log tag / purpose label for the given transfer purpose.
         */
        private fun logTagFor(p: TransferPurpose): String = when (p) {
            // Purposes not listed below share the "AiVision" tag.
            TransferPurpose.VISION -> "AiVision"
            TransferPurpose.VISUAL_QA -> "AiVisualQa"
            TransferPurpose.PHOTO_TRANSLATION -> "AiPhotoTranslation"
            else -> "AiVision"
        }
    }
}

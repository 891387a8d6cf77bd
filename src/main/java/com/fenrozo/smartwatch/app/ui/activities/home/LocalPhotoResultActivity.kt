/*
 * Shows the result of a vision request on a locally cropped photo, in one of two modes: describing
 * the image or reading its text and translating it. initView reads the intent extras, fills the
 * header and loading text and shows the image, then calls startRequest. startRequest gets an
 * access token if needed, runs the model call on the IO dispatcher, and retries once on a token
 * error and once on a timeout. On a non-blank result it shows the text, saves the image and text
 * to the conversation history, and reads the text aloud. requestJob and ttsJob hold the running
 * coroutines so a new request or onDestroy can cancel them.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityLocalPhotoResultBinding
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeTextTranslateClient
import com.fenrozo.smartwatch.app.service.DashScopeVisionDescribeClient
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.app.service.vision.VisionTransferPrefs
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import com.fenrozo.smartwatch.network.manager.AuthManager
import java.io.File
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * LocalPhotoResultActivity：本地图库裁切图视觉分析结果展示页。
 * <p>
 * 支持：
 * 1. API Access Token 自动获取、失效判定与重试
 * 2. 加载状态切换（加载中与提示文字、错误页）
 * 3. 展示识别返回的文字/描述并用 TTS 朗读
 * 4. 将裁切图与结果写入会话历史
 */
class LocalPhotoResultActivity : BaseActivity<ActivityLocalPhotoResultBinding>(R.layout.activity_local_photo_result) {

    companion object

    /**
     * One player is shared by every playback. speakResult stops it before each new text,
     * cancelJobs stops it, and onDestroy releases it.
     */
    private val ttsPlayer = DashScopeTtsStreamPlayer()
    private var ttsJob: Job? = null
    private var requestJob: Job? = null

    private var imagePath: String = ""
    /**
     * Only the value "TRANSLATION" changes behaviour. Any other value, including a missing extra,
     * takes the visual QA path in every branch below.
     */
    private var mode: String = "QA"
    private var targetLang: String = ""

    /**
     * 把裁切图拷贝到持久目录 filesDir/ai_chat_vision，并将图片路径与 [text]
     * 写入以设备 MAC 为键的会话记录；MAC 为空或源文件不存在时跳过。
     *
     * 注意：
     * - 本协程绑定 [androidx.lifecycle.lifecycleScope]，Activity 销毁时整体取消。
     */
    private fun persistToChatHistory(croppedImagePath: String, text: String) {
        // The trimmed MAC is the key for the conversation record. A blank value becomes null, so
        // one check covers both null and blank.
        val mac = BluetoothManager.getInstance().getDeviceMacForConversationHistory()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        if (mac.isNullOrBlank()) {
            AppLog.w(TAG, "persistToChatHistory: mac is empty, skip saving to history")
            return
        }
        val srcFile = File(croppedImagePath)
        if (!srcFile.isFile) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 1. 拷贝到持久化媒体目录
                val mediaDir = File(filesDir, "ai_chat_vision")
                mediaDir.mkdirs()
                val ext = srcFile.extension.takeIf { it.isNotBlank() } ?: "jpg"
                // The name has the pattern <millis>_<first 8 UUID chars>.<ext>, so repeated saves
                // of the same crop get separate files. A source named "crop" with no extension is
                // saved with ".jpg".
                val fileName = "${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}.$ext"

                val destFile = File(mediaDir, fileName)
                // The copy is kept in filesDir because the history should not depend on the
                // cropped file at imagePath, which may not last.
                srcFile.copyTo(destFile, overwrite = true)
                val persistentPath = destFile.absolutePath

                // 2. 存入会话
                val repo = AiVoiceChatRepository.getInstance()
                // The image is added as the user turn first, then the result text as the assistant
                // reply. A failure in either step is only logged and does not reach the screen.
                repo.appendUserVisionImage(mac, persistentPath)
                repo.appendAssistantReply(mac, text)
                AppLog.i(TAG, "Successfully persisted local photo QA/Translation to chat history under MAC $mac")
            } catch (e: Exception) {
                AppLog.e(TAG, "Failed to persist local photo feature to chat history: ${e.message}")
            }
        }
    }

    /** 在后台用 TTS 朗读结果文本（优先 A2DP，否则扬声器）。 */
    private fun speakResult(apiKey: String, text: String, lang: String) {
        if (apiKey.isBlank() || text.isBlank()) return
        // Only one readout runs at a time: a new call cancels the previous job before starting a
        // new one.
        ttsJob?.cancel()
        ttsJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                AppLog.i(TAG, "TTS scheduled for local photo result len=${text.length} lang=$lang")
                ttsPlayer.stop()
                // The call blocks until playback ends, which is why it runs on the IO dispatcher
                // and the "finished" log follows it.
                ttsPlayer.playSyncLongText(
                    apiKey,
                    text,
                    VisionTtsVoiceResolver.ttsLanguageTypeForLang(lang),
                    VisionTtsVoiceResolver.resolveForPlayback(),
                    route = DashScopeTtsStreamPlayer.OutputRoute.PREFER_A2DP_THEN_SPEAKER,
                )
                AppLog.i(TAG, "TTS playback finished len=${text.length}")
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the job really stops it. Any other
                // playback failure is only logged.
                throw e
            } catch (e: Exception) {
                AppLog.e(TAG, "local photo TTS failed: ${e.message}", e)
            }
        }
    }

    override val skinEnabled: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        imagePath = intent.getStringExtra("EXTRA_IMAGE_PATH") ?: ""
        mode = intent.getStringExtra("EXTRA_MODE") ?: "QA"
        // A blank or missing target language falls back to the language the resolver derives from
        // the configuration. This value is used only in translation mode.
        targetLang = intent.getStringExtra("EXTRA_TARGET_LANG")?.takeIf { it.isNotBlank() }
            ?: AiAccessUserLangResolver.configurationFallbackUserLang(this)

        // 1. 设置 Toolbar 返回操作
        findViewById<View>(R.id.toolbar_back)?.setOnClickListener {
            finish()
        }

        // 设置 Toolbar 标题
        findViewById<TextView>(R.id.toolbar_title)?.text = if (mode == "TRANSLATION") {
            getString(R.string.home_func_photo_translation)
        } else {
            getString(R.string.home_func_visual_qa)
        }

        mBinding.tvAiHeader.text = if (mode == "TRANSLATION") {
            getString(R.string.local_photo_result_header_translation)
        } else {
            getString(R.string.local_photo_result_header_qa)
        }

        mBinding.tvLoadingText.text = if (mode == "TRANSLATION") {
            getString(R.string.local_photo_translating)
        } else {
            getString(R.string.local_photo_analyzing)
        }

        // 2. 设置发起请求时间
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        // The time shown is when the request starts, formatted as HH:mm in the default locale.
        mBinding.tvTimestamp.text = sdf.format(Date())

        // 3. 加载本地裁切原图
        if (imagePath.isNotEmpty()) {
            val imgFile = File(imagePath)
            // A missing image only shows a toast here. startRequest checks the file again and
            // switches to the error layout.
            if (imgFile.exists() && imgFile.isFile) {
                val bitmap = BitmapFactory.decodeFile(imagePath)
                mBinding.ivCroppedResult.setImageBitmap(bitmap)
            } else {
                ToastUtils.showShort(getString(R.string.local_photo_image_lost))
            }
        }

        // 4. 设置错误重试监听
        mBinding.btnRetry.setOnClickListener {
            // 强制清理 token 重新拉取
            startRequest(forceRefreshToken = true)
        }

        // 5. 开始视觉识别
        startRequest()
    }

    private fun cancelJobs() {
        ttsJob?.cancel()
        ttsJob = null
        try {
            // Stop errors are swallowed so that cancelling can always go ahead.
            ttsPlayer.stop()
        } catch (_: Exception) {
        }
    }

    private fun showError(msg: String) {
        mBinding.layoutLoading.visibility = View.GONE
        mBinding.tvAiResult.visibility = View.GONE
        mBinding.layoutError.visibility = View.VISIBLE
        mBinding.tvErrorMsg.text = msg
    }

    /**
     * 执行实际的裁切图视觉描述请求，支持 API Token 自动获取/刷新重试
     */
    private fun startRequest(
        forceRefreshToken: Boolean = false,
        allowExpiredTokenRetry: Boolean = true,
        allowTimeoutRetry: Boolean = true,
    ) {
        // Any readout and earlier request are stopped first, so a retry never overlaps with output
        // from an older call. When this runs inside requestJob during an automatic retry, it
        // cancels that running job, which then returns right away.
        cancelJobs()
        requestJob?.cancel()

        mBinding.tvAiResult.visibility = View.GONE
        mBinding.layoutLoading.visibility = View.VISIBLE
        mBinding.layoutError.visibility = View.GONE

        val imageFile = File(imagePath)
        if (!imageFile.exists() || !imageFile.isFile) {
            showError(getString(R.string.local_photo_cropped_file_missing))
            return
        }

        requestJob = lifecycleScope.launch {
            if (forceRefreshToken) {
                // A forced refresh clears the stored token first. The check below then always
                // fetches a new one instead of reusing the cached value.
                VisionApiKeyResolver.updateHttpToken("")
            }
            val userLang = try {
                // Any failure to resolve the language falls back to "zh", so the prompt and the
                // readout always have a language.
                AiAccessUserLangResolver.resolveUserLang(this@LocalPhotoResultActivity)
            } catch (t: Throwable) {
                "zh"
            }

            var activeToken: String = VisionApiKeyResolver.effective().trim()
            if (activeToken.isEmpty() || forceRefreshToken) {
                mBinding.tvLoadingText.text = getString(R.string.local_photo_fetching_token)
                // A null or blank fetch result ends this attempt with the token error page. No
                // automatic retry happens; the user can press retry, which forces another fetch.
                activeToken = fetchAccessToken(userLang) ?: ""
                if (activeToken.isBlank()) {
                    showError(getString(R.string.local_photo_token_fetch_failed))
                    return@launch
                }
            }

            mBinding.tvLoadingText.text = if (mode == "TRANSLATION") {
                getString(R.string.local_photo_translating)
            } else {
                getString(R.string.local_photo_analyzing)
            }

            // A translation is read in the target language, and a QA answer in the user's
            // language.
            val speakLang = if (mode == "TRANSLATION") targetLang else userLang

            try {
                val finalResult: String = withContext(Dispatchers.IO) {
                    if (mode == "TRANSLATION") {
                        ocrAndTranslate(activeToken, imageFile, targetLang)
                    } else {
                        val client = DashScopeVisionDescribeClient(activeToken)
                        client.describeImageSync(
                            imageFile,
                            VisionTransferPrefs.getVisualQaPrompt(userLang),
                        ).trim()
                    }
                }

                if (finalResult.isNotBlank()) {
                    mBinding.layoutLoading.visibility = View.GONE
                    mBinding.tvAiResult.text = finalResult
                    mBinding.tvAiResult.visibility = View.VISIBLE
                    persistToChatHistory(imagePath, finalResult)
                    speakResult(activeToken, finalResult, speakLang)
                } else {
                    showError(getString(R.string.local_photo_no_valid_content))
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.e(TAG, "DashScope local call failed: ${e.message}")
                // Each retry turns off its own flag and passes the other one on, so there are at
                // most three attempts. For example, a timeout on (true, true) retries as (false,
                // true, false); a 401 on that retry forces a new token as (true, false, false);
                // any error after that shows the error page.
                if (allowExpiredTokenRetry && isTokenError(e)) {
                    AppLog.w(TAG, "API token expired/invalid, refreshing and retrying once")
                    startRequest(
                        forceRefreshToken = true,
                        allowExpiredTokenRetry = false,
                        allowTimeoutRetry = allowTimeoutRetry,
                    )
                    return@launch
                }
                if (allowTimeoutRetry && isTimeoutError(e)) {
                    AppLog.w(TAG, "DashScope call timed out, retrying once automatically")
                    startRequest(
                        forceRefreshToken = false,
                        allowExpiredTokenRetry = allowExpiredTokenRetry,
                        allowTimeoutRetry = false,
                    )
                    return@launch
                }
                // The exception message goes into the failure string. If there is no message, the
                // model-timeout text is used in its place.
                val finalErrorMsg = e.localizedMessage ?: getString(R.string.local_photo_model_timeout)
                showError(getString(R.string.local_photo_analysis_failed, finalErrorMsg))
            }
        }
    }

    private fun ocrAndTranslate(
        apiKey: String,
        imageFile: File,
        targetLang: String,
    ): String {
        // An OCR exception is not caught here. It goes to startRequest, where token and timeout
        // retries apply.
        val ocrText = DashScopeVisionDescribeClient(apiKey)
            .describeImageSync(imageFile, VisionTransferPrefs.getPhotoTranslationOcrPrompt())
            .trim()
        AppLog.i(TAG, "photo translation ocr len=${ocrText.length}")
        if (ocrText.isBlank()) {
            AppLog.w(TAG, "photo translation ocr empty")
            // Returning empty makes startRequest show the "no valid content" error, without
            // calling the translator.
            return ""
        }

        // A translation exception is turned into an empty result, so the user still gets the
        // recognized text instead of an error.
        val translatedText = try {
            DashScopeTextTranslateClient(apiKey)
                .translateSync(ocrText, targetLang)
                .trim()
        } catch (e: Exception) {
            AppLog.w(TAG, "photo translation translate failed, fallback to OCR: ${e.message}")
            ""
        }
        return if (translatedText.isNotBlank()) {
            AppLog.i(TAG, "photo translation translate len=${translatedText.length}")
            translatedText
        } else {
            AppLog.w(TAG, "photo translation translate empty, fallback to OCR len=${ocrText.length}")
            ocrText
        }
    }

    private suspend fun fetchAccessToken(userLang: String): String? {
        // This turns the callback-based config request into a suspend call. The cont.isActive
        // checks stop a resume after the request coroutine was cancelled.
        return suspendCancellableCoroutine { cont ->
            AuthManager.getInstance().getAiAccessConfig(
                userLang,
                onSuccess = { payload ->
                    var token: String? = null
                    try {
                        // Decryption is tried only when the request succeeded and both the key and
                        // the data are present. Otherwise the token stays null.
                        if (payload.success && !payload.key.isNullOrBlank() && !payload.data.isNullOrBlank()) {
                            val config = AiAccessConfigDecryptor.decryptToAccessConfig(payload)
                            token = config.credential
                        }
                    } catch (t: Throwable) {
                        // 解密失败时视为未取得 token
                    }
                    if (!token.isNullOrEmpty()) {
                        // A token is saved to VisionApiKeyResolver only when it is non-empty, so
                        // later requests can use it without fetching again.
                        VisionApiKeyResolver.updateHttpToken(token)
                    }
                    if (cont.isActive) {
                        cont.resume(token?.takeIf { it.isNotEmpty() })
                    }
                },
                onError = { error ->
                    AppLog.e(TAG, "Failed to refresh token via getAiAccessConfig: ${error.errorMessage}")
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }
            )
        }
    }

    /**
     * This is a case-insensitive match on the message text. For example, "HTTP 401 Unauthorized"
     * becomes lowercase, contains "401", and triggers a token refresh.
     */
    private fun isTokenError(e: Exception): Boolean {
        val msg = (e.message ?: "").lowercase()
        return msg.contains("401") ||
            msg.contains("invalidapitoken") ||
            msg.contains("api token is expired") ||
            msg.contains("token is expired")
    }

    /**
     * A SocketTimeoutException counts even with no message. Other exceptions count only if their
     * message mentions "timeout" or "time out".
     */
    private fun isTimeoutError(e: Exception): Boolean {
        val msg = (e.message ?: "").lowercase()
        return e is SocketTimeoutException ||
            msg.contains("timeout") ||
            msg.contains("time out")
    }

    override fun onDestroy() {
        // The request is cancelled before the TTS is stopped and the player released, so a result
        // arriving late cannot start playback on a released player.
        requestJob?.cancel()
        requestJob = null
        cancelJobs()
        try {
            ttsPlayer.release()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }
}

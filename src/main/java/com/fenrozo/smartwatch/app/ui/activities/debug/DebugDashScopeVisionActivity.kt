/*
 * A debug screen that fetches an AI access credential, lets the user pick an image and edit a
 * prompt, sends both to a vision describe client, and can read the answer aloud through a
 * streaming TTS player. initView checks advanced access, loads the saved prompt, wires the buttons
 * and calls refreshAccessConfig, which decrypts the access config response and pushes the
 * credential into VisionApiKeyResolver. Both recognition and speech read their key from
 * VisionApiKeyResolver.effective() at tap time. The picked Uri is kept in selectedImageUri,
 * recognition stores its text in lastResult, and speakResult reads that text back.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeVisionBinding
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeVisionDescribeClient
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.app.service.vision.VisionTransferPrefs
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class DebugDashScopeVisionActivity :
    BaseMvvmActivity<ActivityDebugDashscopeVisionBinding, DebugMainViewModel>(R.layout.activity_debug_dashscope_vision) {

    /**
     * Set only by onImagePicked; it stays null until a pick, and a cancelled picker resets it to
     * null, which makes startVisionRecognition stop with a toast.
     */
    private var selectedImageUri: Uri? = null

    /**
     * One player serves every speak tap for the activity's lifetime and is stopped and released in
     * onDestroy.
     */
    private val ttsPlayer = DashScopeTtsStreamPlayer()

    /** 最近一次识图结果，供朗读 */
    @Volatile
    private var lastResult: String = ""

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; GetContent delivers null when the user backs out.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImagePicked(uri)
        }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // When the access check fails, this returns before any listener is set or token requested,
        // so the buttons do nothing.
        if (!DebugSecurityManager.requireAdvancedAccess(this)) {
            return
        }

        mBinding.etPrompt.setText(VisionTransferPrefs.getPromptOrDefault(this))

        mBinding.btnRefreshToken.setOnClickListener { onRefreshTokenClick(it) }
        mBinding.btnPickImage.setOnClickListener { onPickImageClick(it) }
        mBinding.btnSavePrompt.setOnClickListener { onSavePromptClick(it) }
        mBinding.btnStartVision.setOnClickListener { onStartVisionClick(it) }
        mBinding.btnSpeakResult.setOnClickListener { onSpeakResultClick(it) }

        refreshAccessConfig()
    }

    private fun refreshAccessConfig() {
        mBinding.tvApiStatus.text = "令牌：请求 access config…"
        lifecycleScope.launch {
            // If language resolution throws, runCatching falls back to the configuration-based
            // language, so the request is still sent.
            val userLang = runCatching {
                AiAccessUserLangResolver.resolveUserLang(this@DebugDashScopeVisionActivity)
            }.getOrElse {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugDashScopeVisionActivity)
            }
            AuthManager.getInstance().getAiAccessConfig(
                userLang = userLang,
                onSuccess = { api: AiAccessConfigApiResponse ->
                    val credential = runCatching {
                        // A failed response, or a blank key or data field, yields null without
                        // decrypting; a decrypt exception is also swallowed by runCatching, and a
                        // blank credential is dropped, so all three cases end in the failure
                        // status.
                        if (!api.success || api.key.isNullOrBlank() || api.data.isNullOrBlank()) {
                            null
                        } else {
                            AiAccessConfigDecryptor.decryptToAccessConfig(api)
                        }
                    }.getOrNull()?.credential?.takeIf { it.isNotBlank() }
                    if (credential != null) {
                        // 同步令牌到 VisionApiKeyResolver
                        VisionApiKeyResolver.updateHttpToken(credential)
                        // The status shows only the credential's length, never its value, next to
                        // the configured VL model name.
                        val vl = AiModelConfigManager.vlModel
                        mBinding.tvApiStatus.text =
                            "令牌：access config 已就绪（长度 ${credential.length}），模型：$vl，已同步 VisionApiKeyResolver"
                    } else {
                        mBinding.tvApiStatus.text = "access config 解析失败或凭证为空"
                    }
                },
                onError = { err: NetworkError ->
                    mBinding.tvApiStatus.text = "access config 失败（${err.errorMessage}）"
                },
            )
        }
    }

    private fun onRefreshTokenClick(view: View) {
        refreshAccessConfig()
    }

    private fun onPickImageClick(view: View) {
        pickImageLauncher.launch("image/*")
    }

    private fun onImagePicked(uri: Uri?) {
        selectedImageUri = uri
        mBinding.tvImageStatus.text = if (uri != null) "已选择（请点击「开始识图」）" else "未选择"
    }

    private fun onSavePromptClick(view: View) {
        val text = mBinding.etPrompt.text?.toString()
        VisionTransferPrefs.setCustomPrompt(this, text)
        ToastUtils.showShort("已保存")
    }

    private fun onStartVisionClick(view: View) {
        startVisionRecognition()
    }

    private fun onSpeakResultClick(view: View) {
        speakResult()
    }

    private fun speakResult() {
        // Blank text blocks playback, including after a failed recognition, which resets
        // lastResult to an empty string.
        val text = lastResult.trim()
        if (text.isEmpty()) {
            ToastUtils.showShort("请先成功识图")
            return
        }
        val key = VisionApiKeyResolver.effective()
        if (key.isBlank()) {
            ToastUtils.showShort("无可用 API Key")
            return
        }
        // playSync blocks, so it runs on IO, and only failures switch back to Main to show the
        // toast.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                ttsPlayer.playSync(key, text, "Chinese", VisionTtsVoiceResolver.resolveForPlayback())
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    ToastUtils.showShort("播报失败：${e.message}")
                }
            }
        }
    }

    private fun startVisionRecognition() {
        // The checks run in order (image, then key, then prompt); the first missing one shows its
        // toast and nothing is launched.
        val uri = selectedImageUri ?: run {
            ToastUtils.showShort("请先选择图片")
            return
        }
        val apiKey = VisionApiKeyResolver.effective()
        if (apiKey.isBlank()) {
            ToastUtils.showShort("无可用 API Key，请先点击刷新令牌（access config 或同声翻译）")
            return
        }
        // The prompt is read from the edit box rather than from saved prefs, so unsaved edits
        // still apply to this run.
        val prompt = mBinding.etPrompt.text?.toString()?.trim().orEmpty()
        if (prompt.isBlank()) {
            ToastUtils.showShort("Prompt 不能为空")
            return
        }

        lifecycleScope.launch {
            // The spinner stays visible and the button disabled until the finally block, so
            // repeated taps cannot start overlapping requests.
            mBinding.progress.visibility = View.VISIBLE
            mBinding.btnStartVision.isEnabled = false
            mBinding.tvResult.text = "识别中…"

            try {
                // The content Uri is copied to a real file on IO because describeImageSync takes a
                // File.
                val file = withContext(Dispatchers.IO) { copyUriToCacheFile(uri) }

                val result = withContext(Dispatchers.IO) {
                    DashScopeVisionDescribeClient(apiKey).describeImageSync(file, prompt).trim()
                }
                // A blank result is still stored, so speakResult will refuse it in the same way as
                // a failure.
                lastResult = result
                mBinding.tvResult.text = if (result.isBlank()) "（模型返回空）" else result
                if (result.isBlank()) ToastUtils.showShort("模型返回空")
            } catch (e: Exception) {
                // Clearing lastResult stops an earlier, stale result from being spoken after this
                // error.
                lastResult = ""
                mBinding.tvResult.text = "错误：${e.message}"
                ToastUtils.showShort(e.message ?: "识图失败")
            } finally {
                // Runs after both success and failure, so the UI always returns to an idle state.
                mBinding.progress.visibility = View.GONE
                mBinding.btnStartVision.isEnabled = true
            }
        }
    }

    private fun copyUriToCacheFile(uri: Uri): File {
        val mime = contentResolver.getType(uri).orEmpty()
        // The extension is picked by substring match: for example "image/png" gives png, while a
        // null type or "image/heic" falls through to jpg.
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"
            else -> "jpg"
        }
        // The millisecond timestamp gives each copy its own name in cacheDir.
        val outFile = File(cacheDir, "debug_vision_${System.currentTimeMillis()}.$ext")
        // openInputStream can return null; the null check throws, and startVisionRecognition's
        // catch turns that into the error text and toast.
        contentResolver.openInputStream(uri).use { input ->
            if (input == null) throw IllegalStateException("无法打开图片")
            FileOutputStream(outFile).use { output ->
                input.copyTo(output)
            }
        }
        // An empty copy is rejected here so the client never receives a zero-byte image.
        if (!outFile.exists() || outFile.length() == 0L) throw IllegalStateException("图片拷贝失败或为空")
        return outFile
    }

    override fun onDestroy() {
        // stop and release are guarded separately, so a failure in stop still lets release run,
        // and neither one can skip super.onDestroy.
        try {
            ttsPlayer.stop()
        } catch (_: Exception) {
        }
        try {
            ttsPlayer.release()
        } catch (_: Exception) {
        }
        super.onDestroy()
    }
}

/*
 * Runs a debug voice-chat loop: a lazily built speech-recognition helper posts its text callbacks
 * to the main looper, and each finished sentence goes to handleUserSpeech. That method pauses
 * recognition, sends the text to the chat client on the IO dispatcher, logs the reply, plays it
 * through the TTS player and then restarts recognition. The conversationActive and responding
 * flags, read on the main thread, decide whether recognised speech starts a new turn. A token must
 * be fetched first; its successful response sets accessToken, which every chat, recognition and
 * TTS call then uses.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeVoiceChatBinding
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Debug screen: microphone speech recognition, multi-turn Qwen chat, then TTS playback of each AI reply.
 */
class DebugDashScopeVoiceChatActivity : BaseMvvmActivity<ActivityDebugDashscopeVoiceChatBinding, DebugMainViewModel>(R.layout.activity_debug_dashscope_voice_chat) {

    private var chatClient: DashScopeQwenChatClient? = null
    private val ttsPlayer = DashScopeTtsStreamPlayer()
    /**
     * An empty string means no credential has been obtained yet, and toggleConversation checks for
     * that.
     */
    private var accessToken: String = ""
    private var conversationActive = false
    /**
     * True from the moment a finished sentence is accepted until that turn's finally block runs,
     * so overlapping turns are rejected.
     */
    private var responding = false
    private var conversationJob: Job? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The recognition callbacks are posted to the main looper, so applyPartial and showAsrResult
     * touch views and read the flags on the main thread; the third callback does nothing.
     */
    private val asrHelper: DebugMicDashScopeAsrHelper by lazy {
        DebugMicDashScopeAsrHelper(
            this,
            { text, sentenceEnded -> mainHandler.post { applyPartial(sentenceEnded, text) } },
            { msg -> mainHandler.post { showAsrResult(msg) } },
            { }
        )
    }

    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { ok -> onPermissionResult(ok) }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // If advanced access is refused, no listeners are wired and no token is requested, so the
        // screen stays inert.
        if (!DebugSecurityManager.requireAdvancedAccess(this)) return
        // Below API 29 the Opus option is disabled and dimmed, so startConversation passes false
        // for it unless it was already checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mBinding.rbDebugOpus.isEnabled = false
            mBinding.rbDebugOpus.alpha = 0.45f
        }
        mBinding.btnRefreshToken.setOnClickListener { refreshToken() }
        mBinding.btnClearHistory.setOnClickListener { clearHistory() }
        mBinding.btnToggleConversation.setOnClickListener { toggleConversation() }
        refreshToken()
    }

    private fun applyPartial(sentenceEnded: Boolean, text: String) {
        // While idle or responding, partial text is still shown, but a finished sentence is
        // dropped rather than starting a turn.
        if (!conversationActive || responding) {
            if (!sentenceEnded) {
                mBinding.tvPartial.text = text.ifBlank { "…" }
            }
            return
        }
        if (!sentenceEnded) {
            mBinding.tvPartial.text = text.ifBlank { "…" }
            return
        }
        // A finished sentence clears the partial line, and only non-blank text starts a turn.
        mBinding.tvPartial.text = ""
        if (text.isNotBlank()) handleUserSpeech(text)
    }

    private fun showAsrResult(msg: String) {
        if (!conversationActive) return
        ToastUtils.showShort(msg)
        appendLog("ASR：$msg")
    }

    private fun clearHistory() {
        chatClient?.clearConversation()
        mBinding.tvConversationLog.text = "—"
        ToastUtils.showShort("已清空多轮上下文")
    }

    private fun appendLog(line: String) {
        val prev = mBinding.tvConversationLog.text?.toString().orEmpty()
        // The "—" placeholder counts as empty: with "—" and the line "x" the log becomes "x",
        // while "a" becomes "a\nx".
        val next = if (prev == "—" || prev.isBlank()) line else "$prev\n$line"
        mBinding.tvConversationLog.text = next
    }

    private fun refreshToken() {
        mBinding.tvTokenStatus.text = "令牌：请求中…"
        lifecycleScope.launch {
            // If resolving the user language throws, the configuration fallback language is used
            // so that the request still goes out.
            val lang = runCatching { AiAccessUserLangResolver.resolveUserLang(this@DebugDashScopeVoiceChatActivity) }
                .getOrElse { AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugDashScopeVoiceChatActivity) }
            AuthManager.instance.getAiAccessConfig(
                userLang = lang,
                onSuccess = { response -> handleTokenResponse(response) },
                onFailure = { err -> handleTokenError(err) }
            )
        }
    }

    private fun handleTokenResponse(response: AiAccessConfigApiResponse) {
        val config = runCatching {
            // Decryption is attempted only for a successful response with non-blank key and data;
            // any exception it throws becomes null.
            val hasEncryptedData = response.success &&
                !response.key.isNullOrBlank() &&
                !response.data.isNullOrBlank()
            if (hasEncryptedData) {
                AiAccessConfigDecryptor.decryptToAccessConfig(response)
            } else {
                null
            }
        }.getOrNull()

        if (config == null || config.credential.isBlank()) {
            mBinding.tvTokenStatus.text = "令牌：access config 解析失败或为空"
            return
        }
        accessToken = config.credential
        mBinding.tvTokenStatus.text = "令牌：access config 已就绪（长度 ${accessToken.length}）"
        // An existing client is kept, but startConversation always builds a new one from the
        // current token.
        if (chatClient == null) {
            chatClient = DashScopeQwenChatClient(accessToken)
        }
    }

    private fun handleTokenError(e: NetworkError) {
        mBinding.tvTokenStatus.text = "令牌：失败 ${e.errorMessage}"
        ToastUtils.showShort(e.errorMessage)
    }

    private fun toggleConversation() {
        if (conversationActive) {
            stopConversation()
            return
        }
        // With no token, a refresh starts and the user must tap again after it succeeds.
        if (accessToken.isEmpty()) {
            ToastUtils.showShort("请先获取令牌")
            refreshToken()
            return
        }
        if (!asrHelper.isNetworkAvailable()) {
            ToastUtils.showShort("网络不可用")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        startConversation()
    }

    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            ToastUtils.showShort("需要录音权限")
            return
        }
        startConversation()
    }

    private fun startConversation() {
        // A new client on each start drops the multi-turn context of the previous conversation.
        chatClient = DashScopeQwenChatClient(accessToken)
        conversationActive = true
        responding = false
        mBinding.btnToggleConversation.text = "结束语音对话"
        appendLog("—— 开始对话 ——")
        val started = asrHelper.start(accessToken, mBinding.rbDebugOpus.isChecked)
        // If recognition fails to start, the flag and button text are reverted, but the start line
        // stays in the log.
        if (!started) {
            conversationActive = false
            mBinding.btnToggleConversation.text = "开始语音对话"
        }
    }

    private fun stopConversation() {
        // The flag is cleared first, so posted callbacks are ignored and a cancelled turn's
        // finally block does not restart recognition.
        conversationActive = false
        conversationJob?.cancel()
        conversationJob = null
        responding = false
        asrHelper.stop()
        ttsPlayer.stop()
        mBinding.btnToggleConversation.text = "开始语音对话"
        appendLog("—— 已结束 ——")
    }

    private fun handleUserSpeech(text: String) {
        if (!conversationActive) return
        // An active job or the responding flag means a turn is already running, so this sentence
        // is ignored.
        conversationJob?.let { if (it.isActive) return }
        if (responding) return
        responding = true
        // Recognition and any current playback stop before the request, so the microphone is not
        // listening during the reply.
        asrHelper.stop()
        ttsPlayer.stop()

        conversationJob = lifecycleScope.launch {
            appendLog("你：$text")
            try {
                val client = chatClient
                // Returning here still runs the finally block, which clears responding and
                // restarts recognition.
                if (client == null || accessToken.isEmpty()) {
                    ToastUtils.showShort("会话未就绪")
                    return@launch
                }
                val reply = withContext(Dispatchers.IO) {
                    client.chat(text)
                }
                appendLog("AI：$reply")
                if (reply.isNotEmpty()) {
                    // The coroutine waits until playSync returns before the finally block resumes
                    // listening.
                    withContext(Dispatchers.IO) {
                        ttsPlayer.playSync(accessToken, reply)
                    }
                }
            } catch (e: Exception) {
                val msg = e.message ?: e.toString()
                appendLog("错误：$msg")
                ToastUtils.showShort("对话失败：$msg")
            } finally {
                responding = false
                // Resume listening once the reply has been handled
                if (conversationActive && !isFinishing) {
                    asrHelper.start(accessToken, mBinding.rbDebugOpus.isChecked)
                }
            }
        }
    }

    override fun onDestroy() {
        // Clearing the flag before stopping recognition keeps a finishing turn from restarting it;
        // the TTS player is released rather than just stopped.
        conversationJob?.cancel()
        conversationActive = false
        asrHelper.stop()
        ttsPlayer.release()
        super.onDestroy()
    }
}

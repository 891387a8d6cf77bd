/*
 * Debug screen that records from the microphone and streams it to DashScope speech recognition
 * through DebugMicDashScopeAsrHelper, with an optional Opus mode. It first fetches a credential
 * through AuthManager, decrypts it and stores it in accessToken. The toggle button then checks
 * running state, token, network and RECORD_AUDIO permission, in that order, before starting.
 * Helper callbacks are posted to the main looper, where they update the partial text, the
 * accumulated final sentences, the error status and the button label. Recognition is stopped from
 * the toggle and from onDestroy.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeAsrBinding
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import kotlinx.coroutines.launch

/**
 * 调试用：麦克风录音联调 DashScope 语音识别，可选 Opus 格式。
 * [onDestroy] 时停止识别。
 */
class DebugDashScopeAsrActivity : BaseMvvmActivity<ActivityDebugDashscopeAsrBinding, DebugMainViewModel>(R.layout.activity_debug_dashscope_asr) {

    /**
     * Helper callbacks are re-posted through this handler so every view update runs on the main
     * thread, whatever thread the helper calls from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stays empty until fetchAccessConfig decrypts a non-blank credential; toggleRecognition
     * refuses to start while it is empty.
     */
    private var accessToken: String = ""

    /**
     * The helper is built on the first getAsrHelper call, not when the activity object is
     * constructed.
     */
    private val helperLazy = lazy { createAsrHelper(this) }

    private fun getAsrHelper(): DebugMicDashScopeAsrHelper = helperLazy.value

    private fun createAsrHelper(activity: DebugDashScopeAsrActivity): DebugMicDashScopeAsrHelper = DebugMicDashScopeAsrHelper(
        activity,
        { text, isFinal ->
            activity.mainHandler.post {
                // A final result clears the partial line and appends the trimmed text to the log,
                // and blank finals are dropped. Example: with the log showing the placeholder "—",
                // a final " hi " gives "hi", and a later "there" gives "hi\nthere".
                if (isFinal) {
                    activity.mBinding.tvPartial.text = ""
                    val t = text.trim()
                    if (t.isEmpty()) return@post
                    val old = activity.mBinding.tvFinalLog.text.toString()
                    activity.mBinding.tvFinalLog.text = if (old == "—" || old.isBlank()) t else "$old\n$t"
                } else {
                    // Each partial result replaces the line; a blank partial shows an ellipsis
                    // instead.
                    activity.mBinding.tvPartial.text = text.ifBlank { "…" }
                }
            }
        },
        { err ->
            activity.mainHandler.post {
                // On error, show a toast, put the message in the status line and return the button
                // to its start label.
                ToastUtils.showShort(err)
                activity.mBinding.tvApiStatus.text = "错误：$err"
                activity.resetToggleButton()
            }
        },
        {
            // The third callback takes no arguments and only restores the start label.
            activity.mainHandler.post {
                activity.resetToggleButton()
            }
        },
    )

    /**
     * Registered as a field because the Activity Result API requires registration before the
     * activity is started. When permission is granted, recognition starts directly without
     * re-running the token and network checks.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startRecognition()
            } else {
                ToastUtils.showShort("需要录音权限才能调试")
            }
        }

    private val onToggleClick =
        View.OnClickListener {
            toggleRecognition()
        }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // If the access check fails, no listeners are set and no token is fetched, so the screen
        // stays inert.
        if (!DebugSecurityManager.requireAdvancedAccess(this)) {
            return
        }
        // Below Android 10 (API 29) the Opus option is disabled and dimmed, so it cannot be
        // selected there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mBinding.rbDebugOpus.isEnabled = false
            mBinding.rbDebugOpus.alpha = 0.45f
        }
        mBinding.btnRefreshToken.setOnClickListener {
            fetchAccessConfig()
        }
        mBinding.btnToggleRecognize.setOnClickListener(onToggleClick)
        // Fetch the token as soon as the screen opens; the refresh button repeats the same
        // request.
        fetchAccessConfig()
    }

    private fun fetchAccessConfig() {
        mBinding.tvApiStatus.text = "令牌：请求中…"
        // Runs in lifecycleScope, so the request coroutine is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            // Any failure while resolving the language, including throwables that are not
            // Exceptions, falls back to the configuration-based language.
            val userLang = try {
                AiAccessUserLangResolver.resolveUserLang(this@DebugDashScopeAsrActivity)
            } catch (e: Throwable) {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugDashScopeAsrActivity)
            }
            AuthManager.getInstance().getAiAccessConfig(
                userLang,
                onSuccess = { response ->
                    val decrypted = runCatching {
                        // An unsuccessful response, or one with a missing key or data, yields null
                        // without decrypting. runCatching also turns decryption exceptions into
                        // null, so both cases end in the failure status.
                        if (!response.success || response.key.isNullOrBlank() || response.data.isNullOrBlank()) {
                            null
                        } else {
                            AiAccessConfigDecryptor.decryptToAccessConfig(response)
                        }
                    }.getOrNull()
                    if (decrypted != null && decrypted.credential.isNotBlank()) {
                        accessToken = decrypted.credential
                        // Only the token length is shown, never its value.
                        mBinding.tvApiStatus.text = "令牌：access config 已就绪（长度 ${accessToken.length}）"
                    } else {
                        mBinding.tvApiStatus.text = "令牌：access config 解析失败或为空"
                    }
                },
                onError = { e ->
                    mBinding.tvApiStatus.text = "令牌：失败 ${e.errorMessage}"
                    ToastUtils.showShort(e.errorMessage)
                }
            )
        }
    }

    private fun toggleRecognition() {
        // A tap while recognition is running stops it; the checks below apply only when starting.
        if (getAsrHelper().isRunning()) {
            getAsrHelper().stop()
            resetToggleButton()
            return
        }
        if (accessToken.isEmpty()) {
            ToastUtils.showShort("请先获取令牌")
            // With no token yet, trigger a fetch so that a later tap can succeed.
            fetchAccessConfig()
            return
        }
        if (!getAsrHelper().isNetworkAvailable()) {
            ToastUtils.showShort("网络不可用")
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Without permission, request it and return; permissionLauncher calls startRecognition
            // when the permission is granted.
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        startRecognition()
    }

    private fun resetToggleButton() {
        mBinding.btnToggleRecognize.text = "开始识别"
    }

    private fun startRecognition() {
        mBinding.tvPartial.text = "…"
        val useOpus = mBinding.rbDebugOpus.isChecked
        // start returns whether recognition began; on false the label stays at its start text.
        val started = getAsrHelper().start(accessToken, useOpus)
        if (started) {
            mBinding.btnToggleRecognize.text = "停止识别"
        } else {
            resetToggleButton()
        }
    }

    override fun onDestroy() {
        // Stop the helper here so it does not keep running after the screen is destroyed.
        getAsrHelper().stop()
        super.onDestroy()
    }
}

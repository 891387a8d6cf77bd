/*
 * Provides a debug screen for trying one text translation per button press against a model and
 * target language chosen from two fixed lists. Setup runs first: an advanced-access gate, then
 * both spinners are filled and a credential request starts. The refresh path gives the decrypted
 * credential to VisionApiKeyResolver.updateHttpToken. The probe reads
 * VisionApiKeyResolver.effective() at click time and refuses to run while it is blank. Spinner
 * positions index directly into the companion lists, so each list's order must match the labels
 * the spinner shows.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeTranslateBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeTextTranslateClient
import com.fenrozo.smartwatch.app.service.DashScopeTextTranslateStyle
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * DashScope 翻译模型调试：模型下拉 → 输入待翻文本 + 选目标语言 → 测试按钮 → 在结果区显示翻译。
 *
 * Key 取自 [VisionApiKeyResolver.effective]，可通过"刷新令牌"按钮重新拉取 access config。
 *
 * 两类候选（共 8 个）：
 *  - 翻译专用 qwen-mt-*：[DashScopeTextTranslateStyle.MACHINE_TRANSLATION]，使用翻译专用参数。
 *  - 通用 qwen-flash / qwen-plus / qwen-max / qwen-turbo：[DashScopeTextTranslateStyle.PROMPT]，
 *    使用与拍照翻译相同的提示词。
 */
class DebugDashScopeTranslateActivity :
    BaseMvvmActivity<ActivityDebugDashscopeTranslateBinding, DebugMainViewModel>(
        R.layout.activity_debug_dashscope_translate
    ) {

    /**
     * Describes one spinner row. The id is sent as the model name and echoed in the result, and
     * the label is what the spinner shows. callLabel appears only in the result text, and style
     * selects the request form that translateOnce uses.
     */
    private data class TranslateModelPreset(
        val id: String,
        val label: String,
        val callLabel: String,
        val style: DashScopeTextTranslateStyle,
    )

    /**
     * The code is what translateOnce receives, and the label is shown both in the spinner and in
     * the result header.
     */
    private data class TargetLang(val code: String, val label: String)

    companion object {
        /**
         * Row i of the model spinner maps to presets[i], because bindSpinner receives the labels
         * in this same order. Reordering the list moves a spinner row and its model together.
         */
        private val presets: List<TranslateModelPreset> = listOf(
            TranslateModelPreset(
                id = "qwen-mt-flash",
                label = "qwen-mt-flash（翻译专用，建议先测）",
                callLabel = "翻译专用参数",
                style = DashScopeTextTranslateStyle.MACHINE_TRANSLATION,
            ),
            TranslateModelPreset(
                id = "qwen-mt-lite",
                label = "qwen-mt-lite（翻译专用，更快）",
                callLabel = "翻译专用参数",
                style = DashScopeTextTranslateStyle.MACHINE_TRANSLATION,
            ),
            TranslateModelPreset(
                id = "qwen-mt-plus",
                label = "qwen-mt-plus（翻译专用，质量更高）",
                callLabel = "翻译专用参数",
                style = DashScopeTextTranslateStyle.MACHINE_TRANSLATION,
            ),
            TranslateModelPreset(
                id = "qwen-mt-turbo",
                label = "qwen-mt-turbo（翻译专用）",
                callLabel = "翻译专用参数",
                style = DashScopeTextTranslateStyle.MACHINE_TRANSLATION,
            ),
            TranslateModelPreset(
                id = "qwen-flash",
                label = "qwen-flash（当前正式模型，快速高效）",
                callLabel = "与拍照翻译相同的提示词",
                style = DashScopeTextTranslateStyle.PROMPT,
            ),
            TranslateModelPreset(
                id = "qwen-plus",
                label = "qwen-plus（通用，均衡）",
                callLabel = "与拍照翻译相同的提示词",
                style = DashScopeTextTranslateStyle.PROMPT,
            ),
            TranslateModelPreset(
                id = "qwen-max",
                label = "qwen-max（通用，高质量）",
                callLabel = "与拍照翻译相同的提示词",
                style = DashScopeTextTranslateStyle.PROMPT,
            ),
            TranslateModelPreset(
                id = "qwen-turbo",
                label = "qwen-turbo（通用旧模型）",
                callLabel = "与拍照翻译相同的提示词",
                style = DashScopeTextTranslateStyle.PROMPT,
            ),
        )

        /**
         * The target spinner uses the same index mapping. A spinner with a non-empty adapter
         * starts at position 0, so "en" is the default target.
         */
        private val targetLangs: List<TargetLang> = listOf(
            TargetLang("en", "英语 en"),
            TargetLang("zh", "中文 zh"),
            TargetLang("ja", "日语 ja"),
            TargetLang("ko", "韩语 ko"),
            TargetLang("fr", "法语 fr"),
            TargetLang("es", "西班牙语 es"),
            TargetLang("de", "德语 de"),
            TargetLang("ru", "俄语 ru"),
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // When the gate fails, this returns before any adapter or click listener is set, so
        // neither button does anything.
        if (!DebugSecurityManager.requireAdvancedAccess(this)) return

        bindSpinner(mBinding.spModel, presets.map { it.label })
        bindSpinner(mBinding.spTargetLang, targetLangs.map { it.label })

        mBinding.btnRefreshToken.setOnClickListener { refreshApiToken() }
        mBinding.btnTest.setOnClickListener { runTranslateProbe() }

        // The credential is requested once on open, and the refresh button can repeat the request
        // later.
        refreshApiToken()
    }

    private fun bindSpinner(spinner: Spinner, labels: List<String>) {
        // The same item layout serves both the closed view and the dropdown rows, and
        // android.R.id.text1 is the TextView inside it that the adapter fills with each label.
        val adapter = ArrayAdapter(this, R.layout.item_debug_spinner_text, android.R.id.text1, labels)
        adapter.setDropDownViewResource(R.layout.item_debug_spinner_text)
        spinner.adapter = adapter
    }

    private fun refreshApiToken() {
        mBinding.tvApiStatus.text = "令牌：请求 access config…"
        lifecycleScope.launch {
            // If language resolution throws, the configuration-based fallback is used so the
            // config request is still sent.
            val userLang = try {
                AiAccessUserLangResolver.resolveUserLang(this@DebugDashScopeTranslateActivity)
            } catch (_: Throwable) {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugDashScopeTranslateActivity)
            }
            AuthManager.getInstance().getAiAccessConfig(
                userLang,
                onSuccess = { resp: AiAccessConfigApiResponse ->
                    val config = try {
                        // Decryption is attempted only when the response reports success and both
                        // key and data are non-blank. A failed check or any decryption exception
                        // yields null, which leads to the parse-failure message.
                        if (resp.success && !resp.key.isNullOrBlank() && !resp.data.isNullOrBlank()) {
                            AiAccessConfigDecryptor.decryptToAccessConfig(resp)
                        } else null
                    } catch (_: Throwable) { null }
                    if (config != null && config.credential.isNotBlank()) {
                        // The status line reports only the credential's length and never its
                        // value, alongside the configured production model for comparison.
                        VisionApiKeyResolver.updateHttpToken(config.credential)
                        mBinding.tvApiStatus.text = "令牌已就绪（长度 ${config.credential.length}）。" +
                            "正式拍照翻译模型：${AiModelConfigManager.llmModel}"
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

    private fun runTranslateProbe() {
        val modelIdx = mBinding.spModel.selectedItemPosition
        // selectedItemPosition is -1 when nothing is selected, and getOrNull turns that into a
        // silent return instead of an index exception.
        val preset = presets.getOrNull(modelIdx) ?: return
        val targetIdx = mBinding.spTargetLang.selectedItemPosition
        val target = targetLangs.getOrNull(targetIdx) ?: return
        // The input is trimmed before the blank check, so "  hi " is sent as "hi" and
        // whitespace-only input triggers the empty-text toast.
        val text = mBinding.etSource.text?.toString()?.trim().orEmpty()
        if (text.isBlank()) {
            ToastUtils.showShort("测试文本不能为空")
            return
        }

        // The key is read at click time, so a refresh that finishes after an earlier click takes
        // effect on the next click.
        val key = VisionApiKeyResolver.effective()
        if (key.isBlank()) {
            ToastUtils.showShort("无可用 API Key，请先刷新令牌")
            return
        }

        // The test button stays disabled while a probe runs so probes cannot overlap. The finally
        // block restores the button and hides the progress indicator whether the call succeeded or
        // threw.
        lifecycleScope.launch {
            mBinding.progress.visibility = View.VISIBLE
            mBinding.btnTest.isEnabled = false
            mBinding.tvResult.text = "测试中：${preset.id}"

            // elapsedRealtime is monotonic and unaffected by wall-clock changes. The measured time
            // covers client construction, the switch to the IO dispatcher and the request itself.
            val started = SystemClock.elapsedRealtime()
            try {
                // 网络调用放到 IO 线程；异常交给 catch 渲染到结果区。
                val translated = withContext(Dispatchers.IO) {
                    // A new client is built for every probe with the current key and the selected
                    // model id, so no client state carries over between runs.
                    DashScopeTextTranslateClient(key, preset.id)
                        .translateOnce(text, target.code, preset.style)
                        .trim()
                }

                val elapsed = SystemClock.elapsedRealtime() - started
                // A blank reply is still rendered with its timing, using a placeholder body
                // instead of an empty area.
                mBinding.tvResult.text = buildProbeResult(preset, target, elapsed, translated.ifBlank { "（模型返回空）" })
                AppLog.i(TAG, "probe model=${preset.id} style=${preset.style} elapsed=${elapsed}ms len=${translated.length}")
            } catch (ex: Exception) {
                val elapsed = SystemClock.elapsedRealtime() - started
                // When an exception has no message, its simple class name is shown after the
                // failure prefix instead.
                mBinding.tvResult.text = buildProbeResult(preset, target, elapsed, "失败：${ex.message ?: ex.javaClass.simpleName}")
                AppLog.w(TAG, "probe failed model=${preset.id} style=${preset.style}: ${ex.message}")
            } finally {
                mBinding.progress.visibility = View.GONE
                mBinding.btnTest.isEnabled = true
            }
        }
    }

    /**
     * Produces five labelled header lines, a blank line, then the body. For example, a 850 ms call
     * to qwen-mt-flash gives "模型：qwen-mt-flash" first and "耗时：850 ms" fourth.
     * AiModelConfigManager.llmModel is read at render time, so it reflects the value at the moment
     * the result is shown.
     */
    private fun buildProbeResult(
        preset: TranslateModelPreset,
        target: TargetLang,
        elapsedMs: Long,
        bodyText: String,
    ): String =
        buildString {
            append("模型：").append(preset.id).append('\n')
            append("调用：").append(preset.callLabel).append('\n')
            append("目标：").append(target.label).append('\n')
            append("耗时：").append(elapsedMs).append(" ms").append('\n')
            append("正式模型：").append(AiModelConfigManager.llmModel).append("\n\n")
            append(bodyText)
        }
}

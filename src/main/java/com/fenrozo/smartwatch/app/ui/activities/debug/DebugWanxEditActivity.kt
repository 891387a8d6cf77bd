/*
 * Drives a debug screen that runs a picked image through one of three remote enhancement modes and
 * shows the file that comes back. The picker callback decodes a preview off the main thread and
 * enables the run button. refreshAccessConfig decrypts a credential into VisionApiKeyResolver, and
 * runEnhancement reads that key before it does any work. runEnhancement copies the source into
 * cacheDir, can preprocess it, and passes it to DashScopeWanxImageEditClient on the IO dispatcher;
 * status callbacks go back to the UI through runOnUiThread. Button listeners are attached only
 * after initView passes the DebugSecurityManager check.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugWanxEditBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.DashScopeWanxImageEditClient
import com.fenrozo.smartwatch.app.service.vision.VisionApiKeyResolver
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugMainViewModel
import com.fenrozo.smartwatch.app.utils.ImageEnhancePreprocessUtils
import com.fenrozo.smartwatch.app.utils.ShareUtils
import com.fenrozo.smartwatch.network.manager.AuthManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图像增强调试页。
 *
 * 三种模式可选：
 *  - qwen-image-3.0：图像优化
 *  - wanx2.1 超分（super resolution）
 *  - wanx2.1-imageedit（description_edit 模式）：按 prompt 与 strength 编辑图像
 *
 * API Key 通过 access config 获取并同步到 [VisionApiKeyResolver]。
 *
 * 交互流程：选择模式 → 准备 API Key（进入页面时自动请求）→ 从相册选择原图 → 设置 prompt / 强度（仅 description_edit）
 * → 点「开始优化」→ 展示结果图 → 可分享。
 *
 * 进度与错误反馈到状态栏，结果图保存到外部文件目录下的 `ai_enhanced/optimized/`（不可用时为 cacheDir）。
 */
class DebugWanxEditActivity : BaseMvvmActivity<ActivityDebugWanxEditBinding, DebugMainViewModel>(
    R.layout.activity_debug_wanx_edit
) {

    companion object

    /**
     * This is the image that runEnhancement processes. It is set by the picker callback or by the
     * extra_src_path intent extra, and the decode coroutine compares against it to drop stale
     * results.
     */
    private var selectedImageUri: Uri? = null
    private var originalBitmap: Bitmap? = null
    /**
     * Holds the output of the last successful run, which the share button reads. Each new pick
     * clears it, so there is nothing to share until a new run finishes.
     */
    private var resultFile: File? = null

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        selectedImageUri = uri
        // Old output is reset first, so both a cancelled pick and a new image clear the previous
        // result and hide sharing.
        resultFile = null
        mBinding.btnShare.visibility = View.GONE
        mBinding.ivResult.setImageDrawable(null)
        // A null uri means the user left the picker without choosing; the preview is cleared and
        // running is disabled.
        if (uri == null) {
            originalBitmap = null
            mBinding.ivOriginal.setImageDrawable(null)
            mBinding.btnRun.isEnabled = false
            mBinding.tvStatus.text = "未选择图片"
        } else {
            // Decoding a full ARGB_8888 bitmap can be slow, so it runs on IO, and only the view
            // updates switch back to Main.
            lifecycleScope.launch(Dispatchers.IO) {
                val bmp = decodeBitmap(uri)
                withContext(Dispatchers.Main) {
                    // If another image was picked while this decode ran, selectedImageUri no
                    // longer matches. This older result is dropped so it cannot overwrite the
                    // newer preview.
                    if (selectedImageUri != uri) return@withContext
                    originalBitmap = bmp
                    if (bmp != null) {
                        mBinding.ivOriginal.setImageBitmap(bmp)
                        mBinding.btnRun.isEnabled = true
                        mBinding.tvStatus.text = "已选择 ${bmp.width}x${bmp.height}，可开始优化"
                    } else {
                        mBinding.btnRun.isEnabled = false
                        mBinding.tvStatus.text = "加载图片失败"
                        ToastUtils.showShort("加载图片失败")
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // When the check fails, initView returns before any listener, default prompt or access
        // config request is set up, so the screen's buttons do nothing.
        if (!DebugSecurityManager.requireAdvancedAccess(this)) {
            return
        }

        // 默认 Prompt
        mBinding.etPrompt.setText(
            "画质超清重塑与图像优化：去除画面的灰白色雾感与泛白过曝，提升色彩饱和度与明暗对比度；在严格保持原图所有物体、结构、空间构图与文字完全一致的前提下，精细锐化细节纹理与边缘轮廓，降噪去模糊，输出通透清晰的高质感摄影照片。"
        )

        // 初始化强度 UI
        updateStrengthText(mBinding.sbStrength.progress)

        // 监听模式切换：超分模式隐藏 prompt 区域，仅 description_edit 模式显示 strength 控件
        mBinding.rgFunctionMode.setOnCheckedChangeListener { _, checkedId ->
            val isQwenMode = checkedId == R.id.rb_mode_super_resolution
            // The super-resolution radio hides the prompt because that mode sends none. Strength
            // shows only for description_edit, which matches runEnhancement, where only editImage
            // receives strength.
            val isTextEditMode = checkedId == R.id.rb_mode_description_edit
            mBinding.tvPromptTitle.visibility = if (isQwenMode) View.GONE else View.VISIBLE
            mBinding.etPrompt.visibility = if (isQwenMode) View.GONE else View.VISIBLE
            mBinding.tvStrength.visibility = if (isTextEditMode) View.VISIBLE else View.GONE
            mBinding.sbStrength.visibility = if (isTextEditMode) View.VISIBLE else View.GONE
        }
        // 初始显示 prompt，隐藏 strength
        mBinding.tvPromptTitle.visibility = View.VISIBLE
        // Set explicitly because the checked-change listener reacts only to later changes, not to
        // the group's current state.
        mBinding.etPrompt.visibility = View.VISIBLE
        mBinding.tvStrength.visibility = View.GONE
        mBinding.sbStrength.visibility = View.GONE

        mBinding.btnRefreshToken.setOnClickListener { refreshAccessConfig() }
        mBinding.btnPickImage.setOnClickListener { pickImageLauncher.launch("image/*") }
        mBinding.btnRun.setOnClickListener { runEnhancement() }
        mBinding.btnShare.setOnClickListener {
            val file = resultFile ?: return@setOnClickListener
            // Wrapped in runCatching so a failed share is logged and shown as a toast instead of
            // ending the screen.
            runCatching { ShareUtils.shareFile(listOf(file)) }
                .onFailure { AppLog.e(TAG, "分享失败: ${it.message}", it); ToastUtils.showShort("分享失败") }
        }

        mBinding.sbStrength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is divided by 100 for display, for example 35 shows as 0.35.
                updateStrengthText(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // 进入页面时请求一次 access config
        refreshAccessConfig()

        // 支持通过 Intent extra 传入源图路径；auto_run 为 true 时延迟自动开始
        intent.getStringExtra("extra_src_path")?.takeIf { it.isNotBlank() }?.let { path ->
            val file = File(path)
            // A path that does not exist is ignored without changing the status text.
            if (file.exists()) {
                selectedImageUri = Uri.fromFile(file)
                // 本地路径直接解码
                val bmp = BitmapFactory.decodeFile(file.absolutePath)
                if (bmp != null) {
                    mBinding.ivOriginal.setImageBitmap(bmp)
                    mBinding.btnRun.isEnabled = true
                    mBinding.tvStatus.text = "已就绪 ${bmp.width}x${bmp.height}"
                    if (intent.getBooleanExtra("auto_run", false)) {
                        // The 1.5 s delay gives the access config request started above time to
                        // finish. If VisionApiKeyResolver still has no key by then, runEnhancement
                        // only shows a toast and returns.
                        mBinding.root.postDelayed({ runEnhancement() }, 1500)
                    }
                }
            }
        }
    }

    /**
     * 请求 access config，解密成功且凭证非空时同步到 VisionApiKeyResolver。
     */
    private fun refreshAccessConfig() {
        mBinding.tvApiStatus.text = "令牌：请求 access config…"
        lifecycleScope.launch {
            // If resolving the user language throws, the configuration-based fallback is used, so
            // the request is still sent.
            val userLang = runCatching {
                AiAccessUserLangResolver.resolveUserLang(this@DebugWanxEditActivity)
            }.getOrElse {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@DebugWanxEditActivity)
            }
            AuthManager.instance.getAiAccessConfig(
                userLang = userLang,
                onSuccess = { body ->
                    val config = runCatching {
                        // Decryption is attempted only when the response is marked successful and
                        // carries both key and data. Any exception thrown while decrypting becomes
                        // null through getOrNull.
                        if (body.success && !body.key.isNullOrBlank() && !body.data.isNullOrBlank()) {
                            AiAccessConfigDecryptor.decryptToAccessConfig(body)
                        } else {
                            null
                        }
                    }.getOrNull()
                    if (config != null && config.credential.isNotBlank()) {
                        // Only a non-blank credential replaces the token. On failure, whatever
                        // VisionApiKeyResolver held before stays in place, so runEnhancement may
                        // still use an earlier key.
                        VisionApiKeyResolver.updateHttpToken(config.credential)
                        // Only the credential's length is shown, never its value.
                        mBinding.tvApiStatus.text = "令牌：access config 已就绪（长度 ${config.credential.length}）" +
                            "，已同步 VisionApiKeyResolver"
                    } else {
                        mBinding.tvApiStatus.text = "access config 解析失败或凭证为空"
                    }
                },
                onFailure = { error ->
                    mBinding.tvApiStatus.text = "access config 失败（${error.errorMessage}）"
                }
            )
        }
    }

    /**
     * Returns null when the stream cannot be opened, when decoding yields nothing, or on any
     * Exception. OutOfMemoryError is caught separately because it is an Error, not an Exception.
     */
    private fun decodeBitmap(uri: Uri): Bitmap? {
        return try {
            contentResolver.openInputStream(uri)?.use { input ->
                val opts = BitmapFactory.Options().apply {
                    // ARGB_8888 uses 4 bytes per pixel, so a 4000x3000 image needs about
                    // 48,000,000 bytes; that size is why running out of memory is handled.
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                BitmapFactory.decodeStream(input, null, opts)
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "load bitmap failed: ${e.message}", e)
            null
        } catch (e: OutOfMemoryError) {
            AppLog.e(TAG, "load bitmap failed: ${e.message}", e)
            null
        }
    }

    /**
     * 将 Uri 指向的图片拷贝到 cacheDir 下的临时文件并返回；
     * file:// 且文件存在、非空时直接返回该文件。
     */
    private fun copyUriToCacheFile(uri: Uri): File {
        // file:// 且文件有效时直接使用
        if (uri.scheme == "file") {
            val path = uri.path
            if (path != null) {
                val f = File(path)
                if (f.exists() && f.length() > 0) {
                    return f
                }
            }
        }
        // The MIME type only picks the file extension; the bytes are copied unchanged. For
        // example, image/png gives png, and an unknown type gives an empty string and therefore
        // jpg.
        val mime = contentResolver.getType(uri) ?: ""
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"
            else -> "jpg"
        }
        // The millisecond timestamp keeps names apart between runs.
        val tmp = File(cacheDir, "debug_wanx_src_${System.currentTimeMillis()}.$ext")
        // A null stream reaches the elvis and throws. Every exception here propagates to
        // runEnhancement's catch block.
        contentResolver.openInputStream(uri)?.use { input ->
            tmp.outputStream().use { output -> input.copyTo(output) }
        } ?: throw IllegalStateException("无法打开图片")
        if (!tmp.exists() || tmp.length() == 0L) {
            throw IllegalStateException("图片拷贝失败或为空")
        }
        return tmp
    }

    private fun runEnhancement() {
        val uri = selectedImageUri ?: run {
            ToastUtils.showShort("请先选择图片")
            return
        }

        // 当前生效的 API Key
        val effectiveKey = VisionApiKeyResolver.effective()
        if (effectiveKey.isBlank()) {
            ToastUtils.showShort("无可用 API Key，请先点击刷新令牌")
            return
        }

        // The checks go in order: qwen first, then super resolution, and anything else counts as
        // description_edit.
        val useQwen = mBinding.rbModeQwenImage3.isChecked
        val useSuperResolution = mBinding.rbModeSuperResolution.isChecked
        val prompt = mBinding.etPrompt.text?.toString()?.trim().orEmpty()
        // A prompt is required for qwen and description_edit; super resolution skips this check.
        if (!useSuperResolution && prompt.isBlank()) {
            ToastUtils.showShort("Prompt 不能为空")
            return
        }
        // Widget values are read here on the main thread, before launching, and the coroutine uses
        // these captured copies.
        val strength = getStrength()
        val preprocess = mBinding.cbEnablePreprocess.isChecked

        // lifecycleScope launches on Main by default, so the view updates in this block run
        // directly, while file and network work is wrapped in withContext(IO).
        lifecycleScope.launch {
            mBinding.progress.visibility = View.VISIBLE
            mBinding.btnRun.isEnabled = false
            mBinding.btnPickImage.isEnabled = false
            mBinding.btnShare.visibility = View.GONE
            mBinding.tvStatus.text = "准备图像…"

            try {
                val srcFile = withContext(Dispatchers.IO) { copyUriToCacheFile(uri) }
                val inputFile = if (preprocess) {
                    // The preprocessed copy sits next to the source in cacheDir with a prep_
                    // prefix. The file returned by preprocessForEnhance becomes the model input.
                    val out = File(cacheDir, "prep_${srcFile.name}")
                    withContext(Dispatchers.IO) {
                        ImageEnhancePreprocessUtils.preprocessForEnhance(srcFile, out)
                    }
                } else srcFile

                // The model name also tags the output file. For example, source photo.png in
                // super-resolution mode is written as photo_enhanced_wanx2.1-super_resolution.jpg.
                val modelName = when {
                    useQwen -> "qwen-image-3.0"
                    useSuperResolution -> "wanx2.1-super_resolution"
                    else -> "wanx2.1-description_edit"
                }
                // getExternalFilesDir returns null when external storage is unavailable, which is
                // when the output falls back to cacheDir.
                val optimizedDir = getExternalFilesDir("ai_enhanced/optimized")
                    ?: cacheDir
                // 同一源图与模型的输出文件名固定，重复运行会覆盖
                val outFile = File(optimizedDir, "${srcFile.nameWithoutExtension}_enhanced_${modelName}.jpg")

                val result = withContext(Dispatchers.IO) {
                    // A new client is built for each run using the key captured above.
                    val client = DashScopeWanxImageEditClient(effectiveKey)
                    when {
                        useQwen -> {
                            // The qwen path receives the prompt but not strength.
                            client.optimizeWithQwenImage3(inputFile, outFile, prompt) { stage ->
                                postQwenStage(stage)
                            }
                        }
                        useSuperResolution -> {
                            // Super resolution receives neither prompt nor strength.
                            client.superResolution(inputFile, outFile) { stage ->
                                postSuperResStage(stage)
                            }
                        }
                        else -> {
                            client.editImage(
                                imageFile = inputFile,
                                prompt = prompt,
                                outputFile = outFile,
                                strength = strength,
                                function = "description_edit",
                                model = "wanx2.1-imageedit"
                            ) { stage ->
                                postDescriptionStage(stage)
                            }
                        }
                    }
                }

                // decodeFile can return null. The status then shows ? for the dimensions, but the
                // result file is still kept and sharing is still offered.
                val bmp = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(result.absolutePath) }
                resultFile = result
                mBinding.ivResult.setImageBitmap(bmp)
                mBinding.btnShare.visibility = View.VISIBLE
                mBinding.tvStatus.text = "完成 ${bmp?.width ?: "?"}x${bmp?.height ?: "?"}  ${result.absolutePath}"
                ToastUtils.showShort("优化完成")
            } catch (e: Exception) {
                // Any exception from copying, preprocessing, the client or decoding ends up here,
                // and its message goes to both the status line and a toast.
                AppLog.e(TAG, "wanx edit failed: ${e.message}", e)
                mBinding.tvStatus.text = "错误：${e.message}"
                ToastUtils.showShort(e.message ?: "优化失败")
            } finally {
                // Runs on success and on failure. Picking is always re-enabled, while running is
                // re-enabled only if an image is still selected.
                mBinding.progress.visibility = View.GONE
                mBinding.btnRun.isEnabled = selectedImageUri != null
                mBinding.btnPickImage.isEnabled = true
            }
        }
    }

    /**
     * Uses the same division by 100 as updateStrengthText, so the value sent matches the value
     * shown.
     */
    private fun getStrength(): Float = mBinding.sbStrength.progress / 100f

    private fun updateStrengthText(progress: Int) {
        mBinding.tvStrength.text = "修改幅度 strength: %.2f".format(progress / 100f)
    }

    private fun postQwenStage(stage: DashScopeWanxImageEditClient.Stage) {
        // Stage callbacks are passed into the IO block and may arrive off the main thread, so the
        // view update is posted to the UI thread.
        runOnUiThread {
            when (stage) {
                DashScopeWanxImageEditClient.Stage.SUBMITTING -> mBinding.tvStatus.text = "Qwen3 提交中…"
                DashScopeWanxImageEditClient.Stage.PENDING -> mBinding.tvStatus.text = "Qwen3 排队中…"
                DashScopeWanxImageEditClient.Stage.RUNNING -> mBinding.tvStatus.text = "Qwen3 运算中…"
                DashScopeWanxImageEditClient.Stage.DOWNLOADING -> mBinding.tvStatus.text = "下载结果…"
            }
        }
    }

    private fun postSuperResStage(stage: DashScopeWanxImageEditClient.Stage) {
        // Same pattern as postQwenStage; only the status labels differ.
        runOnUiThread {
            when (stage) {
                DashScopeWanxImageEditClient.Stage.SUBMITTING -> mBinding.tvStatus.text = "超分提交中…"
                DashScopeWanxImageEditClient.Stage.PENDING -> mBinding.tvStatus.text = "超分排队中…"
                DashScopeWanxImageEditClient.Stage.RUNNING -> mBinding.tvStatus.text = "超分运算中…"
                DashScopeWanxImageEditClient.Stage.DOWNLOADING -> mBinding.tvStatus.text = "下载结果…"
            }
        }
    }

    private fun postDescriptionStage(stage: DashScopeWanxImageEditClient.Stage) {
        // Same pattern for description_edit, with generic labels. DOWNLOADING uses the same text
        // in all three handlers.
        runOnUiThread {
            when (stage) {
                DashScopeWanxImageEditClient.Stage.SUBMITTING -> mBinding.tvStatus.text = "提交任务…"
                DashScopeWanxImageEditClient.Stage.PENDING -> mBinding.tvStatus.text = "排队中…"
                DashScopeWanxImageEditClient.Stage.RUNNING -> mBinding.tvStatus.text = "生成中…"
                DashScopeWanxImageEditClient.Stage.DOWNLOADING -> mBinding.tvStatus.text = "下载结果…"
            }
        }
    }
}

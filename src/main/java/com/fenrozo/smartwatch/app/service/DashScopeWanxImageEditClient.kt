/*
 * Sends a local image to DashScope image endpoints and saves the returned picture to a file, using
 * blocking OkHttp calls and Thread.sleep, so callers must keep it off the Android main thread.
 * Both routes share one pipeline: the image is decoded, scaled to the size the parser picks,
 * JPEG-compressed to at most 10 MiB and wrapped as a base64 data URL. A task is then created,
 * polled until it yields a result URL, and that URL is downloaded. The qwen-image route skips
 * polling when the create response already carries an image URL. All instances share one lazily
 * built OkHttpClient unless another is injected.
 */
package com.fenrozo.smartwatch.app.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Any failure (bad input, HTTP error, failed task, timeout) surfaces as an exception from require,
 * check or error rather than as a null result.
 */
class DashScopeWanxImageEditClient(
    private val apiKey: String,
    private val httpClient: OkHttpClient = obtainSharedClient(),
) {
    /**
     * onProgress sees SUBMITTING once, then PENDING or RUNNING once per poll, then DOWNLOADING;
     * when qwen-image returns a direct URL, no PENDING or RUNNING is reported.
     */
    enum class Stage {
        SUBMITTING,
        PENDING,
        RUNNING,
        DOWNLOADING,
    }

    fun editImage(
        imageFile: File,
        prompt: String,
        outputFile: File,
        strength: Float = DEFAULT_STRENGTH,
        function: String = FUNCTION_DESCRIPTION_EDIT,
        model: String = MODEL_QWEN_IMAGE_3,
        upscaleFactor: Int? = null,
        onProgress: ((Stage) -> Unit)? = null,
    ): File {
        // With the default model the call goes to optimizeWithQwenImage3 with only the files,
        // prompt and callback; strength, function and upscaleFactor take effect only on the wanx
        // route below.
        if (model == MODEL_QWEN_IMAGE_3) {
            return optimizeWithQwenImage3(imageFile, outputFile, prompt, onProgress = onProgress)
        }
        require(apiKey.isNotBlank()) { "apiKey is blank" }
        require(imageFile.exists() && imageFile.isFile) { "image not found: ${imageFile.absolutePath}" }
        // 超分且未给提示词时使用默认提示词
        val userPrompt = if (function == FUNCTION_SUPER_RESOLUTION && prompt.isBlank()) {
            "图像超分"
        } else {
            prompt.trim()
        }
        // The non-blank check runs after truncation, so it judges the exact text that will be
        // sent.
        val finalPrompt = DashScopeWanxImageEditParser.truncatePrompt(userPrompt)
        require(finalPrompt.isNotBlank()) { "prompt is blank" }

        // Encoding happens before SUBMITTING is reported, so an undecodable or oversized image
        // fails without any progress callback.
        val baseImageUrl = encodeImageDataUrl(imageFile)
        onProgress?.invoke(Stage.SUBMITTING)
        // Strength is clamped to 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0.
        val taskId = createTask(baseImageUrl, finalPrompt, strength.coerceIn(0f, 1f), function, upscaleFactor)
        AppLog.i(
            "DashScopeImageClient",
            "wanx create task ok: $taskId, function: $function, upscaleFactor: $upscaleFactor",
        )

        val resultUrl = awaitResultUrl(taskId, onProgress)
        onProgress?.invoke(Stage.DOWNLOADING)
        downloadResult(resultUrl, outputFile)
        AppLog.i("DashScopeImageClient", "wanx result saved: ${outputFile.absolutePath} size=${outputFile.length()}")
        return outputFile
    }

    fun superResolution(
        imageFile: File,
        outputFile: File,
        prompt: String = DEFAULT_QWEN_OPTIMIZE_PROMPT,
        upscaleFactor: Int = 1,
        onProgress: ((Stage) -> Unit)? = null,
    ): File {
        return optimizeWithQwenImage3(imageFile, outputFile, prompt, onProgress = onProgress)
    }

    /**
     * Returns a data URL holding the whole JPEG as base64, which is how createTask and
     * createQwenImageTask pass the image inline in JSON.
     */
    private fun encodeImageDataUrl(imageFile: File): String {
        val original = BitmapFactory.decodeFile(imageFile.absolutePath)
            ?: error("unable to decode image: ${imageFile.absolutePath}")
        val targetSize = DashScopeWanxImageEditParser.targetSize(original.width, original.height)
        var scaled: Bitmap? = null
        val encoded = try {
            // When the parser keeps the original size, the original bitmap is reused instead of
            // copied; the finally block relies on this identity test to avoid recycling it twice.
            scaled = if (targetSize.first == original.width && targetSize.second == original.height) {
                original
            } else {
                Bitmap.createScaledBitmap(original, targetSize.first, targetSize.second, true)
            }
            encodeJpegUnderLimit(scaled, MAX_INPUT_IMAGE_BYTES)
        } finally {
            // Both bitmaps are recycled even if compression throws, since only the encoded bytes
            // are needed afterwards.
            if (scaled != null && scaled != original && !scaled.isRecycled) {
                scaled.recycle()
            }
            if (!original.isRecycled) {
                original.recycle()
            }
        }
        AppLog.i(
            "DashScopeImageClient",
            "dashscope encode jpeg ${targetSize.first}x${targetSize.second} bytes=${encoded.size}",
        )
        val base64 = Base64.encodeToString(encoded, Base64.NO_WRAP)
        return "data:image/jpeg;base64,$base64"
    }

    /**
     * Tries JPEG qualities 92, 84, 76, 68, 60, 52, 44 and 36, stopping at the first result within
     * maxBytes; after the quality-36 attempt the check throws if the image is still too large.
     */
    private fun encodeJpegUnderLimit(bitmap: Bitmap, maxBytes: Int): ByteArray {
        var quality = 92
        while (true) {
            val output = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
            val bytes = output.toByteArray()
            if (bytes.size <= maxBytes || quality <= 40) {
                return bytes.also {
                    check(it.size <= maxBytes) { "image still exceeds ${maxBytes}B after JPEG compress" }
                }
            }
            quality -= 8
        }
    }

    private fun createTask(
        baseImageUrl: String,
        prompt: String,
        strength: Float,
        function: String,
        upscaleFactor: Int?,
    ): String {
        val input = JSONObject()
            .put("function", function)
            .put("base_image_url", baseImageUrl)
        if (prompt.isNotBlank()) {
            input.put("prompt", prompt)
        }

        // A single image is requested and the watermark is turned off for every wanx task.
        val parameters = JSONObject()
            .put("n", 1)
            .put("watermark", false)
        // Strength is sent only for description edits, and upscale_factor only for
        // super-resolution when the caller supplied one.
        if (function == FUNCTION_DESCRIPTION_EDIT) {
            parameters.put("strength", strength)
        }
        if (function == FUNCTION_SUPER_RESOLUTION && upscaleFactor != null) {
            parameters.put("upscale_factor", upscaleFactor)
        }

        val payload = JSONObject()
            .put("model", MODEL_WANX_2_1)
            .put("input", input)
            .put("parameters", parameters)

        // The async header makes the service answer with a task id instead of the image, which
        // awaitResultUrl then polls.
        val request = Request.Builder()
            .url("https://dashscope.aliyuncs.com/api/v1/services/aigc/image2image/image-synthesis")
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .addHeader("X-DashScope-Async", "enable")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        // use closes the response even when error throws; the body is read first so a failed
        // status can include the server's message.
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                error("DashScope wanx create http ${response.code}: $body")
            }
            return DashScopeWanxImageEditParser.parseCreateTaskId(body)
        }
    }

    /**
     * Polls about every 1.5 s for up to 90 s of wall-clock time; each poll's own HTTP time also
     * counts against the deadline.
     */
    private fun awaitResultUrl(taskId: String, onProgress: ((Stage) -> Unit)?): String {
        val deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            val task = pollTask(taskId)
            // Status matching is case-insensitive, and statuses other than those listed just lead
            // to another poll.
            when (task.taskStatus.uppercase()) {
                "SUCCEEDED" -> {
                    val resultUrl = task.resultUrl
                    // A success without a URL is treated as failure, because downloadResult needs
                    // a target.
                    if (resultUrl.isNullOrBlank()) {
                        error("DashScope task succeeded without result url")
                    }
                    return resultUrl
                }
                "FAILED", "CANCELED", "UNKNOWN" -> error(
                    "DashScope task ${task.taskStatus}: ${task.code} ${task.message}",
                )
                "RUNNING" -> onProgress?.invoke(Stage.RUNNING)
                "PENDING" -> onProgress?.invoke(Stage.PENDING)
                else -> Unit
            }
            Thread.sleep(POLL_INTERVAL_MS)
        }
        error("DashScope task poll timeout after ${POLL_TIMEOUT_MS}ms")
    }

    /**
     * Uses the same bearer key as task creation; the task id is placed directly into the URL path.
     */
    private fun pollTask(taskId: String): WanxTaskPoll {
        val request = Request.Builder()
            .url("https://dashscope.aliyuncs.com/api/v1/tasks/$taskId")
            .addHeader("Authorization", "Bearer $apiKey")
            .get()
            .build()
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                error("DashScope task poll http ${response.code}: $body")
            }
            return DashScopeWanxImageEditParser.parseTaskPoll(body)
        }
    }

    /**
     * The result URL is fetched without the Authorization header.
     */
    private fun downloadResult(url: String, outputFile: File) {
        val request = Request.Builder().url(url).get().build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("DashScope download http ${response.code}")
            }
            val body = response.body ?: error("DashScope download empty body")
            // Missing parent directories are created, and an existing output file is overwritten.
            outputFile.parentFile?.mkdirs()
            outputFile.outputStream().use { body.byteStream().copyTo(it) }
            // A zero-length file counts as failure, so callers never receive an empty output file.
            check(outputFile.exists() && outputFile.length() > 0L) { "DashScope download wrote empty file" }
        }
    }

    companion object {
        const val MODEL = "qwen-image-3.0"
        const val MODEL_WANX_2_1 = "wanx2.1-imageedit"
        const val FUNCTION_DESCRIPTION_EDIT = "description_edit"
        const val FUNCTION_SUPER_RESOLUTION = "super_resolution"
        const val DEFAULT_STRENGTH = 0.3f
        const val DEFAULT_QWEN_OPTIMIZE_PROMPT =
            "画质超清重塑与图像优化：去除画面雾感泛白与暗部噪点，增强清晰度、细节纹理与色彩层次；在严格保持原图所有主体结构、空间构图、人物面部与文字标识完全一致的前提下，输出通透真实的摄影质感照片。"
        const val MODEL_QWEN_IMAGE_3 = "qwen-image-3.0"
        /**
         * 10 MiB limit on the encoded JPEG, enforced by encodeJpegUnderLimit before base64 makes
         * the payload larger.
         */
        private const val MAX_INPUT_IMAGE_BYTES = 10 * 1024 * 1024
        private const val POLL_TIMEOUT_MS = 90_000L
        private const val POLL_INTERVAL_MS = 1_500L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * 进程级共享 OkHttpClient，首次使用时延迟创建。
         */
        @Volatile
        private var sharedClient: OkHttpClient? = null
        /**
         * Double-checked locking: the volatile read avoids locking once the client exists, and the
         * second null check inside synchronized keeps concurrent first calls from building two
         * clients.
         */
        private fun obtainSharedClient(): OkHttpClient {
            sharedClient?.let { return it }
            return synchronized(this) {
                // Call timeout is 90 s per HTTP call, matching POLL_TIMEOUT_MS, though the polling
                // deadline covers all polls together.
                sharedClient ?: OkHttpClient.Builder()
                    .callTimeout(90, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build().also { sharedClient = it }
            }
        }
    }

    fun optimizeWithQwenImage3(
        imageFile: File,
        outputFile: File,
        prompt: String = DEFAULT_QWEN_OPTIMIZE_PROMPT,
        model: String = MODEL_QWEN_IMAGE_3,
        requestUrl: String? = null,
        onProgress: ((Stage) -> Unit)? = null,
    ): File {
        require(apiKey.isNotBlank()) { "apiKey is blank" }
        require(imageFile.exists() && imageFile.isFile) { "image not found: ${imageFile.absolutePath}" }
        // A blank or whitespace-only prompt falls back to the default optimize prompt, so this
        // route never fails for lack of text.
        val userPrompt = prompt.trim().ifBlank {
            DEFAULT_QWEN_OPTIMIZE_PROMPT
        }
        val finalPrompt = DashScopeWanxImageEditParser.truncatePrompt(userPrompt)
        require(finalPrompt.isNotBlank()) { "prompt is blank" }

        val baseImageUrl = encodeImageDataUrl(imageFile)
        onProgress?.invoke(Stage.SUBMITTING)
        // A blank model name falls back to MODEL_QWEN_IMAGE_3, as a blank requestUrl falls back to
        // the default endpoint inside createQwenImageTask.
        val targetModel = model.trim().ifBlank { MODEL_QWEN_IMAGE_3 }
        val taskId = createQwenImageTask(baseImageUrl, finalPrompt, targetModel, requestUrl)
        // createQwenImageTask returns either an image URL or a task id in the same string, so an
        // http or https prefix is the only way to tell them apart.
        val resultRef = if (taskId.startsWith("http://") || taskId.startsWith("https://")) {
            AppLog.i("DashScopeImageClient", "$targetModel direct image url returned")
            taskId
        } else {
            AppLog.i("DashScopeImageClient", "$targetModel task created: $taskId")
            awaitResultUrl(taskId, onProgress)
        }
        onProgress?.invoke(Stage.DOWNLOADING)
        downloadResult(resultRef, outputFile)
        AppLog.i("DashScopeImageClient", "$MODEL_QWEN_IMAGE_3 result saved: ${outputFile.absolutePath} size=${outputFile.length()}")
        return outputFile
    }

    /**
     * Qwen-Image 图像编辑请求：响应中若直接带有图片 URL 则返回该 URL，否则返回 taskId 供轮询。
     *
     * 请求体里 input 是 messages[{role,content[{image,text}]}]，并显式传
     * parameters.{watermark,prompt_extend} = false。
     */
    private fun createQwenImageTask(
        baseImageUrl: String,
        prompt: String,
        targetModel: String,
        requestUrl: String?,
    ): String {
        // The image must come before the text in content, and both sit inside one user message.
        val contentArray = JSONArray()
            .put(JSONObject().put("image", baseImageUrl))
            .put(JSONObject().put("text", prompt))
        val userMessage = JSONObject()
            .put("role", "user")
            .put("content", contentArray)
        val messages = JSONArray().put(userMessage)
        val input = JSONObject().put("messages", messages)
        val parameters = JSONObject()
            .put("watermark", false)
            .put("prompt_extend", false)

        val payload = JSONObject()
            .put("model", targetModel)
            .put("input", input)
            .put("parameters", parameters)

        val url = requestUrl?.trim()?.takeIf { it.isNotBlank() }
            ?: "https://dashscope.aliyuncs.com/api/v1/services/aigc/multimodal-generation/generation"
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                error("DashScope qwen-image create http ${response.code}: $body")
            }
            // The direct URL is checked first, so a response that already carries the image does
            // not go through task-id parsing.
            val directUrl = DashScopeWanxImageEditParser.parseDirectImageUrl(body)
            if (!directUrl.isNullOrBlank()) {
                return directUrl
            }
            return DashScopeWanxImageEditParser.parseCreateTaskId(body)
        }
    }
}

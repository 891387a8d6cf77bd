/*
 * Sends one local image with a text prompt to the DashScope multimodal HTTP endpoint and returns
 * the model's text answer. sendDescribeRequest embeds the file as a base64 data URL, builds the
 * JSON request and posts it through a shared OkHttpClient. parseResponseText and extractContent
 * then flatten whichever content shape comes back into one trimmed string. A failed HTTP status
 * becomes an exception whose message carries the code, and describeImageSync reads that message to
 * decide on one retry with FALLBACK_MODEL.
 */
package com.fenrozo.smartwatch.app.service

import android.util.Base64
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * VL image-understanding via DashScope multimodal HTTP API.
 */
class DashScopeVisionDescribeClient(
    private val apiKey: String,
    private val httpClient: OkHttpClient = getSharedClient()
) {
    companion object {
        @Volatile
        private var sharedClient: OkHttpClient? = null

        /** Default model. */
        const val DEFAULT_MODEL = "qwen3.8-flash"

        /** Used when the primary model returns 404 / does not exist. */
        const val FALLBACK_MODEL = "qwen-vl-max"

        /**
         * The second null check inside synchronized stops two threads from each building a client.
         * A whole call may take up to 60 seconds, while connecting is capped at 15.
         */
        private fun getSharedClient(): OkHttpClient {
            return sharedClient ?: synchronized(this) {
                sharedClient ?: OkHttpClient.Builder()
                    .callTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build().also { sharedClient = it }
            }
        }

        /** Drops all pooled connections of the shared client, if it exists. */
        fun evictConnectionPool() {
            // Does nothing if the shared client was never created; a client passed to the
            // constructor is not touched.
            sharedClient?.connectionPool?.evictAll()
        }

        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    }

    private fun sendDescribeRequest(
        imageFile: File,
        prompt: String,
        systemPrompt: String?,
        model: String
    ): String {
        if (apiKey.isBlank()) throw IllegalArgumentException("apiKey is blank")
        // Both checks are needed, because exists alone also accepts a directory, which readBytes
        // cannot read.
        if (!imageFile.exists() || !imageFile.isFile) throw IllegalArgumentException("image not found: ${imageFile.absolutePath}")

        val mime = mimeTypeOf(imageFile.name)
        val bytes = imageFile.readBytes()
        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val dataUrl = "data:$mime;base64,$base64"

        val contentArray = JSONArray()
            .put(JSONObject().put("text", prompt))
            .put(JSONObject().put("image", dataUrl))

        val messages = JSONArray()
        // A null or blank systemPrompt adds no system message. The request then holds only the
        // user turn, with the text first and the image second.
        if (!systemPrompt.isNullOrBlank()) {
            messages.put(
                JSONObject()
                    .put("role", "system")
                    .put(
                        "content",
                        JSONArray().put(JSONObject().put("text", systemPrompt))
                    )
            )
        }
        messages.put(
            JSONObject()
                .put("role", "user")
                .put("content", contentArray)
        )

        val requestObj = JSONObject()
            .put("model", model)
            .put(
                "input",
                JSONObject().put("messages", messages)
            )
        // The enable_thinking flag goes with every model except FALLBACK_MODEL, so the fallback
        // request has no parameters object.
        if (model != FALLBACK_MODEL) {
            requestObj.put(
                "parameters",
                JSONObject().put("enable_thinking", false)
            )
        }
        val payload = requestObj.toString()

        val request = Request.Builder()
            .url("https://dashscope.aliyuncs.com/api/v1/services/aigc/multimodal-generation/generation")
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .post(payload.toRequestBody(jsonMediaType))
            .build()

        // use closes the response on every path. The body is read before the status check so that
        // the error text includes it, for example DashScope vision http 404 followed by the body.
        // describeImageSync searches that text for 404.
        httpClient.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                error("DashScope vision http ${response.code}: $raw")
            }
            return parseResponseText(raw)
        }
    }

    private fun parseResponseText(rawJson: String): String {
        val root = JSONObject(rawJson)
        // Missing output, choices or message gives an empty string, but a body that is not JSON
        // makes the JSONObject constructor throw.
        val choices = root.optJSONObject("output")?.optJSONArray("choices") ?: return ""
        val message = choices.optJSONObject(0)?.optJSONObject("message") ?: return ""
        val contentVal = message.opt("content")
        return extractContent(contentVal).trim()
    }

    private fun mimeTypeOf(name: String): String {
        // Only the text after the last dot counts, ignoring case: photo.JPG gives image/jpeg, and
        // a name with no dot falls to application/octet-stream.
        return when (name.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "gif" -> "image/gif"
            "tif", "tiff" -> "image/tiff"
            else -> "application/octet-stream"
        }
    }

    /**
     * Flattens content recursively. A string is trimmed. In an array, each object adds its text,
     * or its content string if the text is blank; each string item is added too, and non-blank
     * pieces are joined by newlines. An object yields its text or recurses into its content, and
     * anything else is stringified. For example, an array holding an object with text A cat and
     * the string on a mat gives two lines.
     */
    private fun extractContent(contentVal: Any?): String {
        if (contentVal == null) return ""
        if (contentVal is String) return contentVal.trim()
        if (contentVal is JSONArray) {
            val sb = StringBuilder()
            for (i in 0 until contentVal.length()) {
                val item = contentVal.opt(i)
                if (item is JSONObject) {
                    val t = item.optString("text", "").trim()
                    if (t.isNotBlank()) {
                        if (sb.isNotEmpty()) sb.append('\n')
                        sb.append(t)
                    } else {
                        val alt = item.optString("content", "").trim()
                        if (alt.isNotBlank()) {
                            if (sb.isNotEmpty()) sb.append('\n')
                            sb.append(alt)
                        }
                    }
                } else if (item is String) {
                    val t = item.trim()
                    if (t.isNotBlank()) {
                        if (sb.isNotEmpty()) sb.append('\n')
                        sb.append(t)
                    }
                }
            }
            return sb.toString().trim()
        }
        if (contentVal is JSONObject) {
            val text = contentVal.optString("text", "").trim()
            if (text.isNotEmpty()) return text
            val nested = contentVal.opt("content")
            if (nested != null) return extractContent(nested)
            return ""
        }
        return contentVal.toString().trim()
    }

    /**
     * Describe one image synchronously. Call only on a background thread.
     * Falls back to [FALLBACK_MODEL] when [model] returns HTTP 404 / model not exist.
     */
    fun describeImageSync(
        imageFile: File,
        prompt: String,
        systemPrompt: String? = null,
        model: String = AiModelConfigManager.vlModel
    ): String {
        return try {
            sendDescribeRequest(imageFile, prompt, systemPrompt, model)
        } catch (e: Exception) {
            val msg = (e.message ?: "").lowercase()
            // Both conditions must hold, so the retry never repeats itself. A local failure such
            // as a missing file also falls back if its message happens to contain 404.
            val shouldFallback = (msg.contains("404") || msg.contains("model not exist")) &&
                model != FALLBACK_MODEL
            if (!shouldFallback) throw e
            AppLog.w(
                "VisionDescribeClient",
                "Model $model not exist/404, fallback to $FALLBACK_MODEL: ${e.message}"
            )
            // The retry resends the same file, prompt and system prompt, and its exceptions are
            // not caught.
            sendDescribeRequest(imageFile, prompt, systemPrompt, FALLBACK_MODEL)
        }
    }
}

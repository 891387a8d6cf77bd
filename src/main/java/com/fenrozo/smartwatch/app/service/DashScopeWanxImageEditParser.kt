/*
 * Parses JSON responses from an asynchronous image-edit API and prepares its request inputs.
 * Creating a task yields a task id, and polling that id yields a WanxTaskPoll with a status and an
 * optional result URL. A synchronous reply can instead be read for an image URL directly. Every
 * function is stateless, takes a raw JSON string and builds org.json objects on each call.
 * targetSize and truncatePrompt clamp image dimensions and prompt length before a request is
 * built.
 */
package com.fenrozo.smartwatch.app.service

import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Pure helpers for DashScope asynchronous image-edit task JSON.
 */
object DashScopeWanxImageEditParser {

    /** Default maximum prompt length. */
    const val PROMPT_MAX_CHARS: Int = 800

    /**
     * Default side limits for targetSize, in pixels.
     */
    const val MIN_SIDE_PX: Int = 512
    const val MAX_SIDE_PX: Int = 4096

    /**
     * Extracts task_id from create success/failure JSON (throws when failure includes code/message).
     */
    fun parseCreateTaskId(rawJson: String): String {
        val root = JSONObject(rawJson)
        // A root code with no root task_id marks an error envelope. An id nested under output
        // still wins, and a code with no output object at all throws immediately.
        if (root.has("code") && root.optString("task_id").isBlank()) {
            val nestedOutput = root.optJSONObject("output")
            val nestedId = nestedOutput?.optString("task_id") ?: ""
            if (nestedId.isNotBlank()) return nestedId
            val code = root.optString("code")
            val message = root.optString("message")
            // When output exists, the error falls through to the checks below, which throw again
            // if output also lacks a task_id.
            if (code.isNotBlank() && nestedOutput == null) {
                throw IllegalStateException("DashScope create task failed: $code $message")
            }
        }

        val output = root.optJSONObject("output")
            ?: throw IllegalStateException("DashScope create task missing output: $rawJson")
        val topId = output.optString("task_id") ?: ""
        if (topId.isBlank()) {
            // Error details come from the root first and then from output, so
            // {"output":{"code":"X"}} still reports X.
            val code = root.optString("code").ifBlank { output.optString("code") }
            val message = root.optString("message").ifBlank { output.optString("message") }
            throw IllegalStateException("DashScope create task failed: $code $message")
        }
        return topId
    }

    /**
     * Extracts the image URL from the output choices of a synchronous multimodal-generation response.
     */
    fun parseDirectImageUrl(rawJson: String): String? {
        // Returns null instead of throwing when output or choices is absent or when no entry
        // carries a URL.
        val output = JSONObject(rawJson).optJSONObject("output") ?: return null
        val choices = output.optJSONArray("choices") ?: return null
        for (i in 0 until choices.length()) {
            val choice = choices.optJSONObject(i) ?: continue
            val message = choice.optJSONObject("message") ?: continue
            val content = message.optJSONArray("content")
            if (content != null) {
                for (j in 0 until content.length()) {
                    val part = content.optJSONObject(j) ?: continue
                    // Within each part, image is checked before url, and the first non-blank value
                    // across the choices, in order, is returned.
                    part.optString("image").takeIf { it.isNotBlank() }?.let { return it }
                    part.optString("url").takeIf { it.isNotBlank() }?.let { return it }
                }
            } else {
                // A message without a content array may carry image or url on itself.
                message.optString("image").takeIf { it.isNotBlank() }?.let { return it }
                message.optString("url").takeIf { it.isNotBlank() }?.let { return it }
            }
        }
        return null
    }

    /**
     * Parses poll response JSON into a [WanxTaskPoll].
     * Failed tasks return [WanxTaskPoll] with [WanxTaskPoll.taskStatus] FAILED and error fields — does not throw.
     */
    fun parseTaskPoll(rawJson: String): WanxTaskPoll {
        val root = JSONObject(rawJson)
        // An error envelope without output is reported as a FAILED poll rather than thrown.
        if (root.has("code") && root.optJSONObject("output") == null) {
            return WanxTaskPoll(
                taskStatus = "FAILED",
                resultUrl = null,
                code = root.optString("code"),
                message = root.optString("message"),
            )
        }

        val output = root.optJSONObject("output")
            ?: throw IllegalStateException("DashScope task poll missing output: $rawJson")
        // Statuses other than FAILED, CANCELED and UNKNOWN, in any case, fall through to URL
        // extraction, so a pending task returns with a null resultUrl.
        val taskStatus = output.optString("task_status") ?: ""
        when {
            taskStatus.equals("FAILED", ignoreCase = true) ||
                taskStatus.equals("CANCELED", ignoreCase = true) ||
                taskStatus.equals("UNKNOWN", ignoreCase = true) ->
                return WanxTaskPoll(
                    taskStatus = taskStatus,
                    resultUrl = null,
                    code = output.optString("code").ifBlank { root.optString("code") },
                    message = output.optString("message").ifBlank { root.optString("message") },
                )
        }

        // URL lookup tries results[].url, then image or url in choices[].message content, then
        // output.url, then output.image_url; the first non-blank value wins.
        var resultUrl: String? = null
        val results = output.optJSONArray("results")
        if (results != null) {
            for (i in 0 until results.length()) {
                val item = results.optJSONObject(i) ?: continue
                val url = item.optString("url") ?: ""
                if (url.isNotBlank()) {
                    resultUrl = url
                    break
                }
            }
        }
        if (resultUrl.isNullOrBlank()) {
            val choices = output.optJSONArray("choices")
            if (choices != null) {
                for (i in 0 until choices.length()) {
                    val choice = choices.optJSONObject(i) ?: continue
                    val message = choice.optJSONObject("message") ?: continue
                    val content = message.optJSONArray("content")
                    if (content != null) {
                        for (j in 0 until content.length()) {
                            val part = content.optJSONObject(j) ?: continue
                            val url = part.optString("image").ifBlank { part.optString("url") }
                            if (url.isNotBlank()) {
                                resultUrl = url
                                break
                            }
                        }
                    } else {
                        message.optString("image").takeIf { it.isNotBlank() }?.let { resultUrl = it }
                        if (resultUrl.isNullOrBlank()) {
                            message.optString("url").takeIf { it.isNotBlank() }?.let { resultUrl = it }
                        }
                    }
                    // Stops scanning choices once a URL is found; the inner break only exits the
                    // parts loop.
                    if (!resultUrl.isNullOrBlank()) break
                }
            }
        }
        if (resultUrl.isNullOrBlank()) {
            output.optString("url").takeIf { it.isNotBlank() }?.let { resultUrl = it }
            if (resultUrl.isNullOrBlank()) {
                output.optString("image_url").takeIf { it.isNotBlank() }?.let { resultUrl = it }
            }
        }

        // code and message are null on this path even if the response carried them.
        return WanxTaskPoll(
            taskStatus = taskStatus,
            resultUrl = resultUrl,
            code = null,
            message = null,
        )
    }

    /**
     * Scales both sides by one factor, so the aspect ratio is kept: first up until the shorter
     * side reaches minSide, then down if the longer side exceeds maxSide. For example, 300x1200 is
     * scaled by 512/300 to 512x2048, which fits. 100x1000 becomes 512x5120 and is then scaled by
     * 4096/5120 to about 410x4096, so the max limit wins and the short side can end below minSide.
     */
    fun targetSize(width: Int, height: Int, minSide: Int = MIN_SIDE_PX, maxSide: Int = MAX_SIDE_PX): Pair<Int, Int> {
        // Zero or negative sizes throw IllegalArgumentException.
        require(width > 0 && height > 0)
        var w = width.toDouble()
        var h = height.toDouble()
        if (minOf(w, h) < minSide) {
            val scale = minSide / minOf(w, h)
            w *= scale
            h *= scale
        }
        if (maxOf(w, h) > maxSide) {
            val scale = maxSide / maxOf(w, h)
            w *= scale
            h *= scale
        }
        // coerceAtLeast keeps each rounded side at 1 or more for extreme ratios.
        return w.roundToInt().coerceAtLeast(1) to h.roundToInt().coerceAtLeast(1)
    }

    /**
     * Length counts UTF-16 chars; a prompt of exactly maxChars is returned unchanged.
     */
    fun truncatePrompt(prompt: String, maxChars: Int = PROMPT_MAX_CHARS): String =
        if (prompt.length <= maxChars) prompt else prompt.substring(0, maxChars)
}

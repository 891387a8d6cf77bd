package com.fenrozo.smartwatch.app.ui.activities.debug

import com.alibaba.dashscope.aigc.generation.Generation
import com.alibaba.dashscope.aigc.generation.GenerationParam
import com.alibaba.dashscope.aigc.generation.GenerationResult
import com.alibaba.dashscope.common.Message
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager

/**
 * DashScope Qwen 多轮文本对话：string 消息 + result_format=message，enableThinking=false。
 *
 * @param model 模型 id，默认取 [AiModelConfigManager] 中配置的 LLM 模型。
 */
class DashScopeQwenChatClient(
    private val apiKey: String,
    private val model: String = AiModelConfigManager.llmModel
) {
    /**
     * Index 0 holds the system message. trimHistory keeps the history at that message plus the 20
     * most recent turns.
     */
    private val messages = mutableListOf<Message>()

    init {
        resetSystemPrompt()
    }

    fun resetSystemPrompt(
        prompt: String = "你是智能眼镜/耳机上的语音助手。回答要简短、口语化，适合语音播报，尽量控制在三句话以内。"
    ) {
        messages.clear()
        messages.add(
            Message.builder()
                .role("system")
                .content(prompt)
                .build()
        )
    }

    @Throws(Exception::class)
    fun chat(userText: String): String {
        val utter = userText.trim()
        // Blank input returns "" without touching the history or calling the service.
        if (utter.isEmpty()) return ""

        messages.add(
            Message.builder()
                .role("user")
                .content(utter)
                .build()
        )
        // Trimming happens before the request is built, so a request never carries more than 21
        // messages.
        trimHistory()

        val gen = Generation()
        val param = GenerationParam.builder()
            .apiKey(apiKey)
            .model(model)
            .messages(messages.toList())
            .enableThinking(false)
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()

        return try {
            val result = gen.call(param)
            val reply = extractReplyText(result).trim()
            // An empty reply is not stored, so the history ends on the user turn and the next chat
            // adds a second user turn after it.
            if (reply.isNotEmpty()) {
                messages.add(
                    Message.builder()
                        .role("assistant")
                        .content(reply)
                        .build()
                )
                trimHistory()
            }
            reply
        } catch (e: Exception) {
            // The user turn added by this call is removed on failure, so a retry with the same
            // text does not duplicate it.
            if (messages.isNotEmpty() && messages.last().role == "user") {
                messages.removeAt(messages.size - 1)
            }
            throw e
        }
    }

    fun clearConversation() {
        // A custom prompt set through resetSystemPrompt survives. The default prompt is used only
        // when no system message exists.
        val system = messages.firstOrNull { it.role == "system" }
        messages.clear()
        if (system != null) {
            messages.add(system)
        } else {
            resetSystemPrompt()
        }
    }

    private fun extractReplyText(result: GenerationResult): String {
        val content = result.output?.choices?.firstOrNull()?.message?.content
        return content?.toString().orEmpty()
    }

    private fun trimHistory() {
        // Example: with 22 messages, the first is kept along with the last 20 of the other 21, so
        // the oldest turn is dropped. Whatever sits first is kept, whatever its role.
        if (messages.size <= 21) return
        val system = messages.firstOrNull() ?: return
        val recent = messages.drop(1).takeLast(20)
        messages.clear()
        messages.add(system)
        messages.addAll(recent)
    }

    companion object {
        const val DEFAULT_MODEL = "qwen-flash"
    }
}

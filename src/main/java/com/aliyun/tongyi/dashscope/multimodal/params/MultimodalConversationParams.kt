/*
 * Holds the settings for one multimodal dialog session as a Serializable object of mutable fields,
 * most of them nullable and several preset with defaults; toString prints every field.
 */
package com.aliyun.tongyi.dashscope.multimodal.params

import java.io.Serializable

/**
 * 多模态对话参数
 */
class MultimodalConversationParams : Serializable {
    /**
     * 对话模式（默认点击说话，点击结束)
     * @see DialogMode
     */
    var mode: String? = "tap2talk"

    /**
     * 模型id
     */
    var modelId: String? = "dialog-controller-model"

    /**
     * 音色
     */
    var voice: String? = null

    /**
     * 业务定制化参数
     */
    var advancedAttributes: Map<String, Any>? = null

    /**
     * 客户信息
     */
    var clientInfo: Map<String, Any>? = null

    // 声音采样率（播放）
    var outboundSampleRate: Int = 48000

    // Websocket 信息
    var url: String? = null
    /**
     * Token and app key have no default, so they stay null until the caller sets them.
     */
    var token: String? = null
    var appKey: String? = null

    // 灵活的提示词额外信息
    var prompt: String? = null

    var dialogId: String? = null

    /**
     * Websocket 的自定义Header
     */
    var headers: Map<String, String>? = null;

    /**
     * 是否开启语音检测
     */
    var voiceDetectionEnabled: Boolean? = true;

    var enableDebug: Boolean? = false;

    /**
     * Nullable with a default of 2000, so it is null only if a caller clears it.
     */
    var pingInterval: Int? = 2000;

    override
    fun toString(): String {
        return "MultimodalConversationParams(mode=$mode, modelId=$modelId, voice=$voice, clientInfo=$clientInfo, advancedAttributes=$advancedAttributes, outboundSampleRate=$outboundSampleRate, url=$url, token=$token, appKey=$appKey, prompt=$prompt, dialogId=$dialogId, headers=$headers, voiceDetectionEnabled=$voiceDetectionEnabled, enableDebug=$enableDebug, pingInterval=$pingInterval)"
    }


}

package com.fenrozo.smartwatch.app.security

/**
 * 解密后的 AI 接入配置（凭证、端点、过期时间与各模型名称）
 */
data class AiAccessDecryptedConfig(
    val credential: String,
    val translateUrl: String? = null,
    /** 多模态对话的 WebSocket 地址（解密 JSON 中的 wsUrl） */
    val multimodalWsUrl: String? = null,
    val workspaceId: String? = null,
    val appId: String? = null,
    /** 凭证过期时间（Unix 秒），未知时为 null */
    val expiresAtEpochSeconds: Long? = null,
    val vlModelName: String? = null,
    val translateModelName: String? = null,
    val asrModelName: String? = null,
    val ttsModelName: String? = null,
    val llmModelName: String? = null
) {
    /** 多模态对话所需的 wsUrl、workspaceId、appId 是否齐全 */
    fun hasCompleteMultimodalEndpoints(): Boolean =
        !multimodalWsUrl.isNullOrBlank() && !workspaceId.isNullOrBlank() && !appId.isNullOrBlank()
}

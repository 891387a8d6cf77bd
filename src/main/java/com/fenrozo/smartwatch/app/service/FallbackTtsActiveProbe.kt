package com.fenrozo.smartwatch.app.service

/**
 * 绑定到 [AiVoiceManager] 的探测：回退 TTS 当前是否处于活跃状态。
 */
internal class FallbackTtsActiveProbe(
    private val holder: AiVoiceManager
) : () -> Boolean {
    /**
     * Reads the holder's live state on every call and never caches the result.
     */
    override fun invoke(): Boolean =
        holder.isFallbackTtsActive()
}

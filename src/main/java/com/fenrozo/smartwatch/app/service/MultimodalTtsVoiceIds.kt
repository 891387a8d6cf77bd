package com.fenrozo.smartwatch.app.service

/**
 * 多模态云端语音下行的音色 id 映射。
 *
 * **ToneCode → 音色**：
 * - 1 → longxiaocheng_v2 · 3 → longhan_v2 · 4 → longfeifei_v2
 * - 其余（含 0、2、5 及空值）→ longxiaochun_v2（默认）
 */
object MultimodalTtsVoiceIds {
    /** 默认音色 id。 */
    const val DEFAULT_VOICE_ID = "longxiaochun_v2"

    /**
     * 端侧 ToneCode → 音色 id。
     *
     * - 1 → longxiaocheng_v2
     * - 3 → longhan_v2
     * - 4 → longfeifei_v2
     * - 其余 → 默认 longxiaochun_v2
     */
    fun forDeviceToneCode(code: String?): String = when (code?.trim()?.takeIf { it.isNotEmpty() }) {
        "1" -> "longxiaocheng_v2"
        "0" -> "longxiaochun_v2"
        "3" -> "longhan_v2"
        "4" -> "longfeifei_v2"
        else -> DEFAULT_VOICE_ID
    }

    /**
     * 解析 voice_id：server 下发的 SDK voice 非空且不是 Elias 时直接使用，否则按 ToneCode 解析。
     */
    fun resolveVoiceId(deviceToneCode: String?, serverSdkVoiceCode: String?): String {
        // A blank server value counts as absent.
        val fromServer = serverSdkVoiceCode?.trim()?.takeIf { it.isNotEmpty() }
        return when {
            // "Elias" in any letter case is ignored and the tone code decides instead. For
            // example, ("3", "elias") gives longhan_v2.
            fromServer != null && !fromServer.equals("Elias", ignoreCase = true) ->
                fromServer
            else ->
                forDeviceToneCode(deviceToneCode)
        }
    }
}

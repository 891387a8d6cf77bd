/*
 * Chooses the DashScope TTS voice for vision playback from the connected watch's stored voice
 * settings, and maps language codes to TTS language names. resolveForPlayback reads the device
 * status by MAC, tries an exact voice match on the server code, and otherwise falls back to
 * keyword and tone-code matching in selectVoice.
 */
package com.fenrozo.smartwatch.app.service.vision

import com.alibaba.dashscope.aigc.multimodalconversation.AudioParameters.Voice
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.service.MultimodalTtsVoiceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 视觉 TTS：音色与手表 AI 音色一致。
 */
object VisionTtsVoiceResolver {

    fun resolveForPlayback(): Voice {
        val mac = BluetoothManager.getInstance().currentDeviceMacAddress.orEmpty()
        // With no connected device there is nothing to look up, so the default voice is used.
        if (mac.isEmpty()) return Voice.ELIAS
        // Blocks the calling thread until the repository lookup on the IO dispatcher returns.
        val status = runBlocking(Dispatchers.IO) {
            DeviceStatusRepository.getInstance().getByMac(mac)
        }
        val cosyId = status?.aiVoiceToneServerCode?.trim()?.takeIf { it.isNotEmpty() }
        val toneCode = status?.aiVoiceTone?.trim()
        if (cosyId != null) {
            val resolved = findVoiceByValue(cosyId)
            // ELIAS is also findVoiceByValue's not-found result, so it is trusted only when the id
            // really is "elias"; otherwise, for example "longhan_v2", resolution falls through to
            // selectVoice, where "han" yields ETHAN.
            if (resolved != Voice.ELIAS || cosyId.lowercase() == "elias") return resolved
        }
        val effectiveId = cosyId
            ?: MultimodalTtsVoiceIds.forDeviceToneCode(toneCode)
        return selectVoice(effectiveId.lowercase(), toneCode)
    }

    fun ttsLanguageTypeForLang(lang: String): String {
        val normalized = lang.trim().lowercase()
        // Checked before the two-letter prefix because "yu" is not in the table; "zh-CN" becomes
        // "Chinese" and an empty string becomes "auto".
        if (normalized == "yue") return "Cantonese"
        return when (normalized.take(2)) {
            "zh" -> "Chinese"
            "en" -> "English"
            "ja" -> "Japanese"
            "ko" -> "Korean"
            "fr" -> "French"
            "de" -> "German"
            "es" -> "Spanish"
            "it" -> "Italian"
            "pt" -> "Portuguese"
            "ru" -> "Russian"
            else -> "auto"
        }
    }

    private fun selectVoice(cosyId: String, toneCode: String?): Voice {
        // The female keywords and tone codes are tested before the male ones, so an id matching
        // both lists gets CHERRY.
        val isFemale = listOf("chun", "fei", "nini", "momo", "kiki").any { cosyId.contains(it) } ||
            toneCode == "0" || toneCode == "4"
        val isMale = listOf("cheng", "han", "nofish", "longhan").any { cosyId.contains(it) } ||
            toneCode == "1" || toneCode == "3"
        return when {
            isFemale -> Voice.CHERRY
            isMale -> Voice.ETHAN
            else -> Voice.ELIAS
        }
    }

    private fun findVoiceByValue(multimodalVoiceId: String): Voice {
        val target = multimodalVoiceId.trim().lowercase()
        // Matching ignores case and surrounding spaces.
        return Voice.values().firstOrNull { it.value.lowercase() == target } ?: Voice.ELIAS
    }
}

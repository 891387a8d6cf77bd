/*
 * Chooses the tone to apply after the language changes and returns both its device value and its
 * server code. Thai and Indonesian codes force the standard-female tone. Other languages keep the
 * tone at the index of the current code, falling back to standard-female or to the first tone.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.smartwatch.app.eum.VoiceTone
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import java.util.Locale

/**
 * 切换语言后选择默认音色：特殊语言（泰语/印尼语）必须用 standard-female；
 * 其它语言尽量保持用户当前音色。
 */
object DefaultToneResolver {
    data class ResolvedDefaultTone(
        val deviceValue: String,
        val serverCode: String,
    )

    /**
     * "in" is the legacy Java locale code for Indonesian, so it is matched alongside "id".
     */
    private val specialLanguageCodes = setOf("th", "id", "in")

    private fun pickDefaultTone(tones: List<GlassTone>): GlassTone? {
        val defaultDeviceValue = VoiceTone.STANDARD_FEMALE.code
        /**
         * Matches value exactly, then code case-insensitively, then takes the first tone.
         */
        return tones.find { it.value?.trim() == defaultDeviceValue }
            ?: tones.find { it.code?.trim()?.equals(defaultDeviceValue, ignoreCase = true) == true }
            ?: tones.firstOrNull()
    }

    /** 无音色列表或缺少 code 时返回 null（不可硬编码回退 code）。 */
    fun resolve(
        currentToneCode: String?,
        languageCode: String,
        tones: List<GlassTone>,
    ): ResolvedDefaultTone? {
        if (tones.isEmpty()) return null
        val normalized = languageCode.trim().lowercase(Locale.ROOT)
        val tone = if (normalized in specialLanguageCodes) {
            pickDefaultTone(tones)
        } else {
            // The current tone is found by its enum index into the list, so the list order must
            // follow the VoiceTone indices.
            val currentIndex = VoiceTone.fromCode(currentToneCode).index
            tones.getOrNull(currentIndex)
                ?: tones.find { it.value?.trim() == VoiceTone.STANDARD_FEMALE.code }
                ?: tones.firstOrNull()
        } ?: return null

        // A blank device value falls back to standard-female, but a blank server code returns
        // null.
        val deviceValue = tone.value?.trim().orEmpty().ifEmpty { VoiceTone.STANDARD_FEMALE.code }
        val serverCode = tone.code?.trim() ?: return null
        if (serverCode.isEmpty()) return null
        return ResolvedDefaultTone(deviceValue = deviceValue, serverCode = serverCode)
    }
}

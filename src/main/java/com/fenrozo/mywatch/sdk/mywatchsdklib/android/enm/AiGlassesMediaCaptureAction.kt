/*
 * Holds the mediaCaptureAction byte values, with STOP as zero. fromCode matches a raw byte
 * exactly, while fromCaptureCode takes an Int code and keeps only its low byte.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm

/**
 * `mediaCaptureAction` 取值。
 */
enum class AiGlassesMediaCaptureAction(val code: Byte) {
    STOP(0),
    AI_VISION(0x01),
    PHOTO(0x02),
    AUDIO(0x03),
    VIDEO(0x04),
    AI_VISUAL_QA(0x05),
    PHOTO_TRANSLATION(0x06),
    LIVE_VIDEO(0x07),
    ;

    companion object {
        fun fromCode(code: Byte): AiGlassesMediaCaptureAction? =
            entries.firstOrNull { it.code == code }

        /**
         * 按功能代码低字节映射为 `mediaCaptureAction`，无对应取值时返回 null。
         */
        fun fromCaptureCode(code: Int): AiGlassesMediaCaptureAction? =
            when (code and 0xFF) {
                // Codes 1 to 4 match the AiGlassesHomeFeatureId values. A low byte of 0 returns
                // null here rather than STOP.
                0x01 -> AI_VISION
                0x02 -> PHOTO
                0x03 -> AUDIO
                0x04 -> VIDEO
                0x05 -> AI_VISUAL_QA
                0x06 -> PHOTO_TRANSLATION
                0x07 -> LIVE_VIDEO
                else -> null
            }
    }
}

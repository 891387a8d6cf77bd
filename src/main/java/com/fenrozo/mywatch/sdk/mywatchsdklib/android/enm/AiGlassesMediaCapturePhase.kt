/*
 * Models the mediaCaptureStatus byte. fromCode masks to the low byte and returns null for any
 * unlisted value.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm

/**
 * 媒体采集状态 `mediaCaptureStatus`。
 */
enum class AiGlassesMediaCapturePhase(val code: Int) {
    IDLE(0x00),
    STARTING(0x01),
    RUNNING(0x02),
    PROCESSING(0x03),
    DONE(0x04),
    FAILED(0x05),
    ;

    val isActive: Boolean
        get() = when (this) {
            // Only in-progress phases count as active; IDLE, DONE and FAILED do not.
            STARTING, RUNNING, PROCESSING -> true
            else -> false
        }

    companion object {
        fun fromCode(code: Int): AiGlassesMediaCapturePhase? =
            entries.firstOrNull { it.code == (code and 0xFF) }
    }
}

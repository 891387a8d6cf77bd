/*
 * Lists the reasons a media capture can fail. fromCode masks to the low byte and returns null for
 * 5 through 255.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm

/** 媒体采集失败原因。 */
enum class AiGlassesMediaCaptureFailedReason(val code: Int) {
    UNKNOWN(0),
    PHONE_CALL(1),
    AI_VOICE_DIALOG(2),
    VOICE_ASSISTANT(3),
    STORAGE_FULL(4),
    ;

    companion object {
        fun fromCode(code: Int): AiGlassesMediaCaptureFailedReason? =
            entries.firstOrNull { it.code == (code and 0xFF) }
    }
}

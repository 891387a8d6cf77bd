/*
 * Turns a glasses capture failure code into a user-facing message or a debug label; both go
 * through AiGlassesMediaCaptureFailedReason.fromCode, so any code it does not recognise takes the
 * fallback path.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureFailedReason
import com.fenrozo.smartwatch.app.R

/** 眼镜拍照/录像失败原因码（[AiGlassesMediaCaptureFailedReason]）对应的提示文字。 */
object MediaCaptureReasonStrings {
    /** 已知原因给出对应提示；未知原因用设备带回的消息，没有消息时用通用失败提示。 */
    fun resolveFailedMessage(context: Context, reason: Int?, message: String?): String {
        // A null reason and an unrecognised code both end in the else branch, so the device's
        // message decides.
        val resId = when (reason?.let { AiGlassesMediaCaptureFailedReason.fromCode(it) }) {
            AiGlassesMediaCaptureFailedReason.PHONE_CALL -> R.string.media_capture_reason_phone_call
            AiGlassesMediaCaptureFailedReason.AI_VOICE_DIALOG -> R.string.media_capture_reason_ai_voice_dialog
            AiGlassesMediaCaptureFailedReason.VOICE_ASSISTANT -> R.string.media_capture_reason_voice_assistant
            AiGlassesMediaCaptureFailedReason.STORAGE_FULL -> R.string.media_capture_reason_storage_full
            else -> null
        }
        // A matched resource string wins over the device message, and a blank message counts as
        // none.
        return resId?.let { context.getString(it) }
            ?: message?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.setting_media_capture_failed_generic)
    }

    /** 调试页显示用：原因名与原始码，如 "PHONE_CALL(1)"。 */
    fun resolveReasonLabelForDebug(reason: Int?): String {
        if (reason == null) return "null"
        // A code fromCode does not know keeps its raw number, as UNKNOWN_CODE(n).
        val name = AiGlassesMediaCaptureFailedReason.fromCode(reason)?.name ?: "UNKNOWN_CODE"
        return "$name($reason)"
    }
}

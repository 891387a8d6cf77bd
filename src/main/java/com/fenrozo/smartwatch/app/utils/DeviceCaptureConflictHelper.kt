/*
 * Decides whether a file import must be refused because the device is busy. It returns a
 * ConflictResult naming the busy activity, or null when the import may proceed.
 * checkImportConflict gathers the live inputs (the voice session flag, the global media capture
 * state and the clock) and hands them to checkImportConflictInternal, which holds the rules and
 * can be called with chosen values. An active voice session wins over any capture. A capture state
 * that is too old is cleared through the callback and then ignored.
 */
package com.fenrozo.smartwatch.app.utils

import androidx.annotation.StringRes
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.service.AiVoiceManager

object DeviceCaptureConflictHelper {

    fun checkImportConflict(): ConflictResult? {
        // If the voice manager throws, this counts as no session rather than aborting the check.
        val isVoiceActive = runCatching { AiVoiceManager.isVoiceSessionActive() }.getOrDefault(false)

        return checkImportConflictInternal(
            isVoiceActive = isVoiceActive,
            mediaState = GlobalStateManager.getInstance().mediaCaptureStatusLiveData.getValue(),
            currentTimeMs = System.currentTimeMillis(),
            onStaleStateCleared = { clearCaptureStatus() },
        )
    }

    internal fun checkImportConflictInternal(
        isVoiceActive: Boolean,
        mediaState: MediaCaptureUiState?,
        currentTimeMs: Long,
        onStaleStateCleared: (() -> Unit)? = null,
    ): ConflictResult? {
        if (isVoiceActive) {
            return ConflictResult(
                ConflictType.AI_VOICE,
                FtpException.AI_VOICE_BUSY,
                R.string.ftp_ai_voice_busy
            )
        }

        // With no state or an inactive capture there is nothing to conflict with.
        if (mediaState == null || !mediaState.isActive) return null

        // Capture state not updated for more than 15 s is treated as stale
        if (currentTimeMs - mediaState.lastUpdateMs > 15000L) {
            // Example: a lastUpdateMs 20000 ms behind currentTimeMs exceeds 15000, so the global
            // state is cleared and the import is allowed; exactly 15000 behind is not stale and
            // falls through to the action check.
            onStaleStateCleared?.invoke()
            return null
        }

        // The raw action code is mapped through fromCaptureCode; any action other than photo,
        // video or audio yields no conflict even while the capture is active.
        return when (AiGlassesMediaCaptureAction.fromCaptureCode(mediaState.action)) {
            AiGlassesMediaCaptureAction.PHOTO -> ConflictResult(
                ConflictType.PHOTO,
                FtpException.PHOTO_BUSY,
                R.string.ftp_device_taking_photo
            )
            AiGlassesMediaCaptureAction.VIDEO -> ConflictResult(
                ConflictType.VIDEO,
                FtpException.VIDEO_BUSY,
                R.string.ftp_device_recording_video
            )
            AiGlassesMediaCaptureAction.AUDIO -> ConflictResult(
                ConflictType.AUDIO,
                FtpException.AUDIO_BUSY,
                R.string.ftp_device_recording_audio
            )
            else -> null
        }
    }

    private fun clearCaptureStatus() {
        GlobalStateManager.getInstance().clearMediaCaptureStatus()
    }

    enum class ConflictType {
        PHOTO,
        VIDEO,
        AUDIO,
        AI_VOICE
    }

    /**
     * Carries the conflict kind, the FtpException to report for it and the string resource for the
     * user-facing message.
     */
    data class ConflictResult(
        val type: ConflictType,
        val ftpException: FtpException,
        @StringRes val messageResId: Int
    )
}

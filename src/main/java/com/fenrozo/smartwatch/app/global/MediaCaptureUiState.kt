package com.fenrozo.smartwatch.app.global

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase

/**
 * 相机拍照与录像的 UI 状态。
 *
 * @property phase 阶段字节（1-3 进行中，4 完成，5 失败）
 * @property action 动作码，默认 0xFF
 * @property elapsedSeconds 录像时间（秒）
 * @property lastUpdateMs 本地最近一次更新时间戳（毫秒）
 * @property valid 事件是否有效
 * @property reason 原因码（可为 null）
 * @property message 供 UI 展示的简短文案（可为 null）
 */
data class MediaCaptureUiState(
    val phase: Int = 0,
    val action: Int = 0xFF,
    val elapsedSeconds: Int = 0,
    val lastUpdateMs: Long = 0L,
    val valid: Boolean = false,
    val reason: Int? = null,
    val message: String? = null
) {
    val isActive: Boolean get() {
        // Only the low byte is checked, so a sign-extended value such as -255 (0xFFFFFF01) reads
        // as phase 1. Phase 0, and anything above 5, matches none of the three flags.
        val p = phase and 0xFF
        return p == AiGlassesMediaCapturePhase.STARTING.code || p == AiGlassesMediaCapturePhase.RUNNING.code ||
            p == AiGlassesMediaCapturePhase.PROCESSING.code
    }

    val isDone: Boolean get() {
        val p = phase and 0xFF
        return p == AiGlassesMediaCapturePhase.DONE.code
    }

    val isFailed: Boolean get() {
        val p = phase and 0xFF
        return p == AiGlassesMediaCapturePhase.FAILED.code
    }
}

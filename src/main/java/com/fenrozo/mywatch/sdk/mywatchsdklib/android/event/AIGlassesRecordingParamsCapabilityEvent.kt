package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 眼镜端上报的录像/拍照能力表。
 */
class AIGlassesRecordingParamsCapabilityEvent(
    /**
     * 能力版本号
     */
    val rcVer: Int,
    /**
     * 录像可选时长
     */
    val durations: List<Int>,
    /**
     * 录像默认时长 [s]
     */
    val defaultDurationSec: Int,
    /**
     * 录像/拍照可选分辨率
     */
    val resolutions: List<ResolutionEntry>,
    /**
     * 默认目标宽度
     */
    val defaultTargetWidth: Int,
    /**
     * 默认目标高度
     */
    val defaultTargetHeight: Int,
    /**
     * 校验是否通过
     */
    val valid: Boolean
) : BaseEvent() {
    /**
     * resolution 条目
     */
    data class ResolutionEntry(
        /**
         * 输出分辨率宽度
         */
        val targetWidth: Int,
        /**
         * 输出分辨率高度
         */
        val targetHeight: Int,
        /**
         * pp 模式
         */
        val ppMode: Int,
        /**
         * 采集宽度（可选，缺省为 0）
         */
        val captureWidth: Int = 0,
        /**
         * 采集高度（可选，缺省为 0）
         */
        val captureHeight: Int = 0
    )
}

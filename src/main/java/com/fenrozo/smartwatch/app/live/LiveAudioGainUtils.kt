/*
 * Holds one LiveAudioAgcProcessor shared by every applyAgc caller, so all audio passes through the
 * same stored gain.
 */
package com.fenrozo.smartwatch.app.live

/**
 * 实时对讲音频增益管理器（静态单例，整个应用共享平滑变量）
 */
object LiveAudioGainUtils {
    private val agcProcessor = LiveAudioAgcProcessor()

    /**
     * 对传入的 PCM16 原始音频数据进行自动增益放大
     */
    fun applyAgc(src: ByteArray, offset: Int = 0, length: Int = src.size): ByteArray {
        return agcProcessor.process(src, offset, length)
    }
}

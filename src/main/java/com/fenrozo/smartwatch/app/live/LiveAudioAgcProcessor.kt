/*
 * Applies automatic gain to 16-bit little-endian PCM chunks. It finds each chunk's peak, picks a
 * target gain from it, eases the stored gain toward that target and returns an amplified, clipped
 * copy. The gain carries over between calls until reset.
 */
package com.fenrozo.smartwatch.app.live

import kotlin.math.abs
import kotlin.math.max

/**
 * 实时音频自动增益控制器（AGC）
 */
class LiveAudioAgcProcessor(
    private val targetAmplitude: Float = 18000f, // 目标音量
    private val maxGain: Float = 4.0f,           // 最大增益
    private val minGain: Float = 1.0f,           // 最小增益
    private val noiseGate: Int = 400,            // 最低噪门限
) {
    // 当前实时增益
    private var currentGain: Float = 2.5f
    
    /**
     * 对传入的原始 PCM 片段进行增益放大
     * @param src 原始音频字节数组
     * @param offset 偏移量
     * @param length 长度
     * @return 处理后的字节数组
     */
    fun process(src: ByteArray, offset: Int = 0, length: Int = src.size): ByteArray {
        // 音频至少包含一个 16-bit 采样字节（2字节）
        if (length < 2) {
            // With less than one full sample, the input is copied unchanged and the gain is not
            // updated.
            return src.copyOfRange(offset, offset + length)
        }

        // 1. 计算当前 PCM 段的峰值绝对值
        var maxAbs = 0
        // The loop stops before the last byte, so an odd trailing byte is not read as a sample.
        for (i in offset until (offset + length - 1) step 2) {
            // 转化为 16-bit 小端采样
            val sample = (src[i].toInt() and 0xFF) or (src[i + 1].toInt() shl 8)
            // toShort sign-extends, e.g. bytes 0x00 0x80 give -32768 and a peak of 32768.
            val short = sample.toShort().toInt()
            val absVal = abs(short)
            if (absVal > maxAbs) {
                maxAbs = absVal
            }
        }

        // 2. 判断噪门
        var targetGain = 1.0f
        // Example: a peak of 6000 gives 18000/6000 = 3.0; a peak of 2000 gives 9.0, clamped to
        // 4.0; a peak under 400 targets 1.0.
        if (maxAbs >= noiseGate) {
            // 发生说话声，根据当前峰值计算所需增益
            if (maxAbs < targetAmplitude) {
                // 如果声音极小，补齐到目标声量，最高由 maxGain 限制
                targetGain = (targetAmplitude / max(maxAbs, 1)).coerceIn(minGain, maxGain)
            } else {
                targetGain = 1.0f
            }
        } else {
            // 基本为纯底噪或空调声，目标增益回到 1.0，防止无限放大
            targetGain = 1.0f
        }

        // 3. 更新当前增益（使用 EMA 平滑，避免音频抽变刺耳）
        val alphaUp = 0.08f   // 增益攀升敏捷时间常量
        val alphaDown = 0.4f  // 增益降低平滑常量
        // Gain falls with weight 0.4 but rises with 0.08: from 2.5, a target of 4.0 gives 2.62 and
        // a target of 1.0 gives 1.9.
        val factor = if (targetGain < currentGain) alphaDown else alphaUp
        currentGain = (factor * targetGain) + ((1.0f - factor) * currentGain)

        // 4. 放大并复制到存储区域，防止溢出抽变
        val dst = ByteArray(length)
        // Output starts at index 0 of a new array, whatever offset the input used.
        for (i in 0 until (length - 1) step 2) {
            val sample = (src[offset + i].toInt() and 0xFF) or (src[offset + i + 1].toInt() shl 8)
            val shortVal = sample.toShort().toInt()
            
            // 放大
            var amplified = (shortVal * currentGain).toInt()
            
            // 防止 16-bit 语音由于增益过大引起的 -32768/32767 溢出（产生音爆噪点）
            if (amplified > 32767) {
                amplified = 32767
            } else if (amplified < -32768) {
                amplified = -32768
            }
            
            // 写回去
            dst[i] = (amplified and 0xFF).toByte()
            dst[i + 1] = ((amplified shr 8) and 0xFF).toByte()
        }
        return dst
    }

    /**
     * 重置增益记忆（用于切换会话时）
     */
    fun reset() {
        // Restores the starting gain of 2.5 that applies before any chunk is processed.
        currentGain = 2.5f
    }
}

/*
 * Prepares an image file for later enhancement. The file is decoded, pixels that are close in
 * colour to their four neighbours are averaged, levels are stretched between clipped black and
 * white points with a mild saturation boost, and the result is written as a JPEG at quality 95.
 * preprocessForEnhance chains the two passes. Each pass copies pixels into an IntArray and builds
 * a new ARGB_8888 bitmap, except that autoLevelsAndContrast can return its input unchanged. A
 * missing, empty or undecodable source, or any thrown error, gives back srcFile instead of
 * destFile.
 */
package com.fenrozo.smartwatch.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object ImageEnhancePreprocessUtils {
    private const val TAG = "ImageEnhancePreprocess"

    /**
     * 平滑相似像素：邻域内颜色相似的像素取平均，模糊细节
     */
    private fun smoothSimilarPixels(src: Bitmap): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        val output = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val idx = y * width + x
                val c = pixels[idx]
                // ushr keeps alpha as 0..255, and alpha is copied to the output unchanged.
                val a = (c ushr 24) and 0xFF
                var r = (c shr 16) and 0xFF
                var g = (c shr 8) and 0xFF
                var b = c and 0xFF
                // The centre pixel counts twice, so count starts at 2 and ends between 2 and 6.
                var sumR = r * 2
                var sumG = g * 2
                var sumB = b * 2
                var count = 2
                // 只考虑上下左右四邻
                val neighbors = intArrayOf(
                    if (y > 0) pixels[(y-1)*width + x] else c,
                    if (y < height-1) pixels[(y+1)*width + x] else c,
                    if (x > 0) pixels[y*width + (x-1)] else c,
                    if (x < width-1) pixels[y*width + (x+1)] else c
                )
                // Neighbours are read from the unmodified pixels array, so the result does not
                // depend on scan order. At the image border, a missing neighbour is replaced by c
                // itself, which always passes the test and adds weight to the centre.
                for (nc in neighbors) {
                    val nr = (nc shr 16) and 0xFF
                    val ng = (nc shr 8) and 0xFF
                    val nb = nc and 0xFF
                    // 颜色相似判定
                    if (abs(r-nr) + abs(g-ng) + abs(b-nb) < 54) {
                        sumR += nr
                        sumG += ng
                        sumB += nb
                        count++
                    }
                }
                // Worked case: centre red 100, two neighbours with red 110 and 120 pass the
                // sum-of-differences test below 54, and the others fail. That gives sumR = 200 +
                // 110 + 120 = 430, count = 4 and r = 107 by integer division.
                r = sumR / count
                g = sumG / count
                b = sumB / count
                output[idx] = (a shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(output, 0, width, 0, 0, width, height)
        return result
    }
    /**
     * 自动增强色阶和对比度
     * @param src 输入Bitmap
     * @param blackClip 黑场裁剪比例（默认0.01即1%）
     * @param whiteClip 白场裁剪比例（默认0.01即1%）
     * @return 增强后的Bitmap
     */
    fun autoLevelsAndContrast(src: Bitmap, blackClip: Float = 0.01f, whiteClip: Float = 0.01f): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        // 统计灰度直方图
        val hist = IntArray(256)
        for (c in pixels) {
            val r = (c shr 16) and 0xFF
            val g = (c shr 8) and 0xFF
            val b = c and 0xFF
            // The weights 77 + 151 + 28 sum to 256, so shifting right by 8 keeps gray within
            // 0..255.
            val gray = (r * 77 + g * 151 + b * 28) shr 8
            hist[gray]++
        }
        // 计算裁剪阈值
        val total = width * height
        // Example: with 10000 pixels and the 0.005 clips used by preprocessForEnhance, blackThresh
        // is 50 and whiteThresh is 9950.
        val blackThresh = (total * blackClip).toInt()
        val whiteThresh = (total * (1.0f - whiteClip)).toInt()
        var blackLevel = 0
        var count = 0
        for (i in 0 until 256) {
            count += hist[i]
            // blackLevel is the first gray value whose cumulative count reaches the threshold. A
            // threshold of 0 stops at gray 0.
            if (count >= blackThresh) {
                blackLevel = i
                break
            }
        }
        var whiteLevel = 255
        count = 0
        for (i in 0 until 256) {
            count += hist[i]
            if (count >= whiteThresh) {
                whiteLevel = i
                break
            }
        }
        // The same bitmap is returned here, not a copy. preprocessForEnhance checks for this
        // before recycling.
        if (whiteLevel - blackLevel < 30) return src // 动态范围太小不处理
        // LUT映射
        val lut = IntArray(256)
        for (i in 0 until 256) {
            // The levels come from the gray histogram but are applied to each channel separately.
            // Example: black 20 and white 220 map channel 120 to 100 / 200 × 255 = 127. Values
            // below black clamp to 0, and values above white clamp to 255.
            val v = ((i - blackLevel) / (whiteLevel - blackLevel).toFloat() * 255f).toInt()
            lut[i] = min(255, max(0, v))
        }
        for (i in pixels.indices) {
            val c = pixels[i]
            val a = (c ushr 24) and 0xFF
            var r = lut[(c shr 16) and 0xFF]
            var g = lut[(c shr 8) and 0xFF]
            var b = lut[c and 0xFF]
            // 饱和度增强（简单对比度提升）
            val avg = (r * 77 + g * 151 + b * 28) shr 8
            val satBoost = 1.1f
            // Each channel is pushed 10% further from the pixel's weighted average. For example,
            // an average of 100 and red of 150 gives 155.
            r = min(255, max(0, (avg + (r - avg) * satBoost).toInt()))
            g = min(255, max(0, (avg + (g - avg) * satBoost).toInt()))
            b = min(255, max(0, (avg + (b - avg) * satBoost).toInt()))
            pixels[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * 预处理图片：先平滑相似像素，再自动增强色阶和对比度，保存到目标文件
     */
    fun preprocessForEnhance(srcFile: File, destFile: File, blackClipPercent: Float = 0.005f, whiteClipPercent: Float = 0.005f): File {
        // The source path is returned so that callers can still use the unprocessed file.
        if (!srcFile.exists() || srcFile.length() == 0L) return srcFile
        try {
            val bitmap = BitmapFactory.decodeFile(srcFile.absolutePath) ?: return srcFile
            val smoothed = smoothSimilarPixels(bitmap)
            val enhanced = autoLevelsAndContrast(smoothed, blackClipPercent, whiteClipPercent)
            destFile.parentFile?.mkdirs()
            FileOutputStream(destFile).use { fos ->
                enhanced.compress(Bitmap.CompressFormat.JPEG, 95, fos)
            }
            // Recycling happens only after compress has finished writing. smoothSimilarPixels
            // always builds a new bitmap, so smoothed differs from bitmap.
            if (smoothed != bitmap && !smoothed.isRecycled) smoothed.recycle()
            // When autoLevelsAndContrast returned its input, enhanced is smoothed, which was
            // already recycled on the line above, so it is skipped here.
            if (enhanced != smoothed && enhanced != bitmap && !enhanced.isRecycled) enhanced.recycle()
            if (!bitmap.isRecycled) bitmap.recycle()
            AppLog.i(TAG, "Image preprocessed ok: ${destFile.absolutePath}, size=${destFile.length()}")
            return destFile
        } catch (e: Throwable) {
            AppLog.e(TAG, "Failed to preprocess image: ${e.message}", e)
            return srcFile
        }
    }
}

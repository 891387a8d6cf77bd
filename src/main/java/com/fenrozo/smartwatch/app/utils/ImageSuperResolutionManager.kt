/*
 * Processes Android bitmaps in two ways: brightness, contrast and saturation tuning through a
 * Canvas color matrix, and OpenCV work that sharpens at the same size or upscales with denoising,
 * cubic resizing and optional sharpening, plus saving results to app storage. Both OpenCV paths
 * share the volatile openCvReady flag, so whichever runs first loads the native library. Each of
 * them converts the RGBA Bitmap to a 3-channel Mat, processes it and converts it back. Every Mat
 * they create goes into a list that is released in finally. On failure, sharpening hands back its
 * input bitmap while upscale returns null.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.opencv.core.Mat

/**
 * OpenCV (原生连通) 增强版画质超分引擎
 * 采用 Bilateral 去噪 + 三次插值放大 + Unsharp Masking 锐化增强。
 */
object ImageSuperResolutionManager {

    // OpenCV Native 动态库是否已初始化 (只初始化一次)
    @Volatile
    private var openCvReady = false

    /**
     * 调节图片亮度 (色彩明度缩放)
     * @param src 原图
     * @param ratio 亮度比例 (1.0 代表原图，0.5 代表更暗，2.0 代表更通透)
     */
    fun adjustBrightness(src: Bitmap, ratio: Float): Bitmap {
        // Passing 1.0 for the other two factors leaves those steps out of the combined matrix.
        return adjustColorTuning(src, ratio, 1.0f, 1.0f)
    }

    /**
     * 调节图片对比度 (色彩反差缩放)
     * @param src 原图
     * @param ratio 对比度比例 (1.0 代表原图，0.5 代表低对比，2.0 代表高对比)
     */
    fun adjustContrast(src: Bitmap, ratio: Float): Bitmap {
        return adjustColorTuning(src, 1.0f, ratio, 1.0f)
    }

    /**
     * 调节图片饱和度 (色彩鲜艳度缩放)
     * @param src 原图
     * @param ratio 饱和度比例 (1.0 代表原图，0 代表纯黑白灰，2.0 代表极其鲜艳)
     */
    fun adjustSaturation(src: Bitmap, ratio: Float): Bitmap {
        return adjustColorTuning(src, 1.0f, 1.0f, ratio)
    }

    /**
     * 亮度、对比度、饱和度 三色综合微调引擎
     * @param src 原图
     * @param brightness 亮度比例
     * @param contrast 对比度比例
     * @param saturation 饱和度比例
     */
    fun adjustColorTuning(
        src: Bitmap,
        brightness: Float = 1.0f,
        contrast: Float = 1.0f,
        saturation: Float = 1.0f
    ): Bitmap {
        // With all three factors neutral, the same src object is returned rather than a new
        // bitmap, so recycling either one affects both.
        if (brightness == 1.0f && contrast == 1.0f && saturation == 1.0f) return src

        // Output is always ARGB_8888 whatever the source config, and copying density keeps its
        // drawn size equal to the source.
        val outputBitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        outputBitmap.density = src.density
        val canvas = Canvas(outputBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        val cm = ColorMatrix()

        // 1. 对比度校准缩放 (Contrast)
        if (contrast != 1.0f) {
            // The offset keeps mid-gray fixed. For contrast 2.0, translate is -127.5, so 127.5
            // stays 127.5 while 200 becomes 272.5, which the color filter clamps to 255.
            val translate = (0.5f * (1.0f - contrast)) * 255f
            val contrastMatrix = ColorMatrix(floatArrayOf(
                contrast, 0f, 0f, 0f, translate,
                0f, contrast, 0f, 0f, translate,
                0f, 0f, contrast, 0f, translate,
                0f, 0f, 0f, 1f, 0f
            ))
            // postConcat applies each later matrix after the earlier ones, so the order is
            // contrast, then brightness, then saturation. The alpha row leaves alpha unchanged.
            cm.postConcat(contrastMatrix)
        }

        // 2. 亮度线性增益校准 (Brightness)
        if (brightness != 1.0f) {
            val brightMatrix = ColorMatrix()
            // Brightness is a pure multiply with no offset, so black stays black. With 2.0, a
            // value of 100 becomes 200.
            brightMatrix.setScale(brightness, brightness, brightness, 1.0f)
            cm.postConcat(brightMatrix)
        }

        // 3. 动态饱和度缩放 (Saturation)
        if (saturation != 1.0f) {
            val satMatrix = ColorMatrix()
            satMatrix.setSaturation(saturation)
            cm.postConcat(satMatrix)
        }

        paint.colorFilter = ColorMatrixColorFilter(cm)
        canvas.drawBitmap(src, 0f, 0f, paint)

        return outputBitmap
    }

    /**
     * 不改变尺寸，对 Bitmap 应用 OpenCV USM 锐化；失败时返回原图
     */
    fun applyUsmSharpening(inputBitmap: Bitmap, sigma: Double = 1.0, amount: Double = 0.5): Bitmap {
        // Zero or negative strength returns the input as is, before any OpenCV loading.
        if (amount <= 0.0) {
            return inputBitmap
        }

        // When loading fails the flag stays false, so a later call tries again.
        if (!openCvReady) {
            val initOk = org.opencv.android.OpenCVLoader.initLocal()
            if (!initOk) {
                AppLog.e("ImageSuperResolutionManager", "OpenCV native library failed to initialize!")
                return inputBitmap
            }
            openCvReady = true
        }

        val allMats = mutableListOf<Mat>()
        try {
            val inputMatRgba = Mat().also { allMats.add(it) }
            // bitmapToMat yields a 4-channel Mat. The conversion to 3 channels drops alpha, and
            // the conversion back sets alpha to 255, so transparent pixels come out opaque.
            org.opencv.android.Utils.bitmapToMat(inputBitmap, inputMatRgba)

            val inputMatBgr = Mat().also { allMats.add(it) }
            org.opencv.imgproc.Imgproc.cvtColor(inputMatRgba, inputMatBgr, org.opencv.imgproc.Imgproc.COLOR_RGBA2RGB)

            // unsharpMask allocates a new Mat, which is added to the list so the finally block
            // frees it too.
            val sharpenedMat = unsharpMask(inputMatBgr, sigma, amount).also { allMats.add(it) }

            val outputMatRgba = Mat().also { allMats.add(it) }
            org.opencv.imgproc.Imgproc.cvtColor(sharpenedMat, outputMatRgba, org.opencv.imgproc.Imgproc.COLOR_RGB2RGBA)

            val outputBitmap = Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)
            outputBitmap.density = inputBitmap.density
            org.opencv.android.Utils.matToBitmap(outputMatRgba, outputBitmap)

            return outputBitmap
        } catch (e: Exception) {
            AppLog.e("ImageSuperResolutionManager", "applyUsmSharpening on Bitmap failed: ${e.message}", e)
            return inputBitmap
        } finally {
            // Runs on success and on exception alike, freeing the native memory of every Mat
            // created up to that point.
            allMats.forEach { it.release() }
        }
    }

    /**
     * 将处理后的 Bitmap 保存到应用沙盒目录，返回保存的文件，失败时返回 null
     */
    fun saveBitmapToSandbox(context: Context, bitmap: Bitmap, originalPath: String? = null): File? {
        // Uses the app-specific external directory super_resolution when storage is mounted. It
        // falls back to filesDir, with no subfolder, when that is unavailable or null.
        val baseDir = if (android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir("super_resolution") ?: context.filesDir
        } else {
            context.filesDir
        }
        val saveDir = baseDir
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }

        // "/x/a.png" becomes "a_sr.png", and a name with no extension gets "_sr.jpg". An existing
        // file with the same name is overwritten.
        val fileName = if (!originalPath.isNullOrBlank()) {
            val originalFile = File(originalPath)
            // 沿用原图文件名 (去掉扩展名)，追加 _sr 后缀
            val nakedName = originalFile.nameWithoutExtension
            val ext = if (originalFile.extension.isNotBlank()) originalFile.extension else "jpg"
            "${nakedName}_sr.${ext}"
        } else {
            "sr_debug_${System.currentTimeMillis()}.jpg"
        }

        val outFile = File(saveDir, fileName)

        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(outFile)
            // Only a png extension, in any case, gives PNG. Any other extension is encoded as JPEG
            // at quality 95.
            val compressFormat = if (outFile.extension.lowercase() == "png") {
                Bitmap.CompressFormat.PNG
            } else {
                Bitmap.CompressFormat.JPEG
            }
            val quality = if (compressFormat == Bitmap.CompressFormat.PNG) 100 else 95
            bitmap.compress(compressFormat, quality, fos)
            fos.flush()
            AppLog.i("ImageSuperResolutionManager", "Enhanced image saved to sandbox: ${outFile.absolutePath}")
            outFile
        } catch (e: Exception) {
            AppLog.e("ImageSuperResolutionManager", "Failed to save enhanced image to sandbox", e)
            null
        } finally {
            try {
                // Closing happens on both paths. A close error is swallowed, so the value already
                // chosen is still returned.
                fos?.close()
            } catch (e: Exception) {
                // 关闭失败不影响返回结果
            }
        }
    }

    /**
     * 对图片进行上采样 (超分) 与增强处理
     * @param context 安卓上下文
     * @param inputBitmap 输入的原图
     * @param targetMegapixels 目标百万像素。若为 null 或不大于 0，则默认将分辨率提升2倍
     * @param originalPath 原图的本地绝对路径，可选 (当前未使用)
     * @param sharpenAmount 锐化强度，默认为 0.4。为 null 或不大于 0 时不锐化。
     * @return 增强后的高清 Bitmap，失败时返回 null
     */
    suspend fun upscale(
        context: Context,
        inputBitmap: Bitmap,
        targetMegapixels: Double? = null,
        originalPath: String? = null,
        sharpenAmount: Double? = 0.4
    ): Bitmap? = withContext(Dispatchers.Default) {
    // Runs on Dispatchers.Default to keep the CPU-heavy work off the caller's thread. It shares
    // the same one-time native loading as applyUsmSharpening and yields null if loading fails.
    if (!openCvReady) {
        val initOk = org.opencv.android.OpenCVLoader.initLocal()
        if (!initOk) {
            AppLog.e("ImageSuperResolutionManager", "OpenCV native library failed to initialize!")
            return@withContext null
        }
        openCvReady = true
        AppLog.i("ImageSuperResolutionManager", "OpenCV native library initialized successfully.")
    }

    val inputWidth = inputBitmap.width
    val inputHeight = inputBitmap.height

    AppLog.i("ImageSuperResolutionManager", "OpenCV upscale started: ${inputWidth}x${inputHeight}, " +
            "targetMegapixels=$targetMegapixels, sharpenAmount=$sharpenAmount")

    val startTime = System.currentTimeMillis()

    val allMats = mutableListOf<Mat>()
    try {
        val inputMatRgba = Mat().also { allMats.add(it) }
        org.opencv.android.Utils.bitmapToMat(inputBitmap, inputMatRgba)

        // 去掉 Alpha 通道
        val inputMatBgr = Mat().also { allMats.add(it) }
        org.opencv.imgproc.Imgproc.cvtColor(inputMatRgba, inputMatBgr, org.opencv.imgproc.Imgproc.COLOR_RGBA2RGB)

        // --- 步骤 1: 缩放前先进行降噪 (降低噪点放大的风险) ---
        val denoisedMatBgr = Mat().also { allMats.add(it) }
        val sigmaColor = 20.0
        val sigmaSpace = 15.0
        // The bilateral filter uses a 9-pixel neighborhood to smooth flat areas while keeping
        // edges whose color jump is large next to sigmaColor. Doing this before enlarging stops
        // the noise from growing with the image.
        org.opencv.imgproc.Imgproc.bilateralFilter(inputMatBgr, denoisedMatBgr, 9, sigmaColor, sigmaSpace)

        // --- 步骤 2: 强保持宽高纵横比的三次插值放大 ---
        val aspectRatio = inputWidth.toDouble() / inputHeight.toDouble()
        // For a target of N megapixels, height is sqrt(N·10⁶ / aspect) and width is height ×
        // aspect, each truncated by toInt. For example, 1000x500 at 2.0 MP gives 2000x1000. A
        // target below the input size shrinks the image. Without a target, each side doubles,
        // giving four times the pixels.
        val (targetWidth, targetHeight) = if (targetMegapixels != null && targetMegapixels > 0.0) {
            val targetPixels = targetMegapixels * 1_000_000
            val targetH = kotlin.math.sqrt(targetPixels / aspectRatio)
            val targetW = targetH * aspectRatio
            Pair(targetW.toInt(), targetH.toInt())
        } else {
            Pair(inputWidth * 2, inputHeight * 2)
        }

        AppLog.i("ImageSuperResolutionManager", "OpenCV resizing to: ${targetWidth}x${targetHeight} " +
                "(aspect ratio: ${String.format("%.2f", aspectRatio)})")

        val resizedMat = Mat().also { allMats.add(it) }
        org.opencv.imgproc.Imgproc.resize(denoisedMatBgr, resizedMat, org.opencv.core.Size(targetWidth.toDouble(), targetHeight.toDouble()), 0.0, 0.0, org.opencv.imgproc.Imgproc.INTER_CUBIC)

        // --- 步骤 3: 可选的锐化处理 ---
        val finalMatBgr = if (sharpenAmount != null && sharpenAmount > 0.0) {
            // Sigma is fixed at 1.0 here. When sharpening is skipped, resizedMat is reused; it is
            // already in the list, so it is released only once.
            unsharpMask(resizedMat, 1.0, sharpenAmount).also { allMats.add(it) }
        } else {
            resizedMat
        }

        // Convert back to RGBA
        val outputMatRgba = Mat().also { allMats.add(it) }
        org.opencv.imgproc.Imgproc.cvtColor(finalMatBgr, outputMatRgba, org.opencv.imgproc.Imgproc.COLOR_RGB2RGBA)

        // Convert back to Android Bitmap
        val outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        // The bitmap is created at the resize dimensions, so its size matches the Mat as
        // matToBitmap needs. Its density is left at the default instead of being copied.
        org.opencv.android.Utils.matToBitmap(outputMatRgba, outputBitmap)

        val elapsed = System.currentTimeMillis() - startTime
        AppLog.i("ImageSuperResolutionManager", "OpenCV upscale completed in ${elapsed}ms. " +
                "Output: ${outputBitmap.width}x${outputBitmap.height}")

        // This is a new bitmap. inputBitmap is left as it was.
        outputBitmap
    } catch (e: Exception) {
        AppLog.e("ImageSuperResolutionManager", "OpenCV upscale failed: ${e.message}", e)
        null
    } finally {
        allMats.forEach { it.release() }
    }
}

    /**
     * 使用 Unsharp Masking (USM) 锐化算法进行图像锐化
     * @param src 输入的 Mat
     * @param sigma 高斯模糊器的 sigma 参数
     * @param alpha 锐化强度
     */
    private fun unsharpMask(src: Mat, sigma: Double, alpha: Double): Mat {
        // A Size of (0,0) makes OpenCV derive the kernel size from sigma.
        val blurredMat = Mat()
        // 使用高斯模糊模糊原图
        org.opencv.imgproc.Imgproc.GaussianBlur(src, blurredMat, org.opencv.core.Size(0.0, 0.0), sigma)

        val sharpenedMat = Mat()
        // 提取边缘细节: edge = src - blurred
        // 最终输出: sharpened = src + alpha * edge => addWeighted(src, 1 + alpha, blurred, -alpha, 0)
        org.opencv.core.Core.addWeighted(src, 1.0 + alpha, blurredMat, -alpha, 0.0, sharpenedMat)

        // Only the blur is freed here. The caller owns sharpenedMat and must release it.
        blurredMat.release()
        return sharpenedMat
    }


}

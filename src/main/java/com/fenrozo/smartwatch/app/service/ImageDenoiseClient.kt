/*
 * Sends an image to a denoise endpoint as Base64 and can download the returned result image to a
 * file. A File goes through denoise(File), which checks and encodes it, re-encoding large images
 * as JPEG. It then goes to denoise(String), which strips any data-URI prefix and posts through
 * NetworkManager. denoiseToFile treats response.result as a URL and streams it to disk with
 * OkHttp. Unless a client is passed in, every instance shares one lazily built OkHttpClient.
 */
package com.fenrozo.smartwatch.app.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.image.ImageDenoiseRequest
import com.fenrozo.smartwatch.network.model.image.ImageDenoiseResponse
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 图像降噪 HTTP 客户端：
 * 1) denoise：调用图像降噪接口（仅返回最终降噪图下载 URL）
 * 2) denoiseToFile：接口返回 URL 后下载图片到目标文件路径
 */
class ImageDenoiseClient(
    private val httpClient: OkHttpClient = getOrCreateClient()
) {

    companion object {
        const val DEFAULT_DENOISE_URL = "https://api.vendor.example/api/v1/images/denoise"
        const val DEFAULT_MODEL = "psnr"

        @Volatile
        private var sharedClient: OkHttpClient? = null

        private fun getOrCreateClient(): OkHttpClient {
            return sharedClient ?: synchronized(this) {
                sharedClient ?: OkHttpClient.Builder()
                    .callTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
                    .also { sharedClient = it }
            }
        }
    }

    suspend fun denoise(
        imageBase64: String,
        model: String = DEFAULT_MODEL,
        url: String = DEFAULT_DENOISE_URL
    ): ImageDenoiseResponse = withContext(Dispatchers.IO) {
        // Drops a data-URI header, e.g. "data:image/png;base64,AAAA" becomes "AAAA"; plain Base64
        // passes through unchanged before trimming.
        val normalizedBase64 = if (imageBase64.contains("base64,")) {
            imageBase64.substringAfter("base64,")
        } else {
            imageBase64
        }.trim()

        val request = ImageDenoiseRequest(
            image = normalizedBase64,
            model = model
        )

        AppLog.i("ImageDenoiseClient", "Requesting denoise: url=$url, model=$model, base64Len=${normalizedBase64.length}")
        // blockingFirst waits on the IO-dispatcher thread for the first emitted response, and any
        // error it raises propagates out of this suspend call.
        val response = NetworkManager.getInstance()
            .imageEditApiService
            .denoiseImage(url, request)
            .blockingFirst()

        AppLog.i("ImageDenoiseClient", "Denoise response: result=${response.result}, time=${response.time}s")
        response
    }

    suspend fun denoise(
        imageFile: File,
        model: String = DEFAULT_MODEL,
        url: String = DEFAULT_DENOISE_URL
    ): ImageDenoiseResponse = withContext(Dispatchers.IO) {
        // Throws IllegalArgumentException before any encoding or network work when the path is
        // missing or is a directory.
        require(imageFile.exists() && imageFile.isFile) {
            "Image file not found: ${imageFile.absolutePath}"
        }
        val base64 = encodeImageToBase64(imageFile)
        denoise(base64, model, url)
    }

    /**
     * 调用降噪接口并自动下载降噪后图像到 outputFile。
     */
    suspend fun denoiseToFile(
        imageFile: File,
        outputFile: File,
        model: String = DEFAULT_MODEL,
        url: String = DEFAULT_DENOISE_URL
    ): File = withContext(Dispatchers.IO) {
        val response = denoise(imageFile, model, url)
        val resultUrl = response.result
        // A null or blank URL becomes an IOException, so no download is attempted and the caller
        // never gets back an unwritten outputFile.
        if (resultUrl.isNullOrBlank()) {
            throw IOException("Denoise response does not contain a valid result url")
        }
        downloadToFile(resultUrl, outputFile)
        outputFile
    }

    private fun downloadToFile(url: String, outputFile: File) {
        AppLog.i("ImageDenoiseClient", "Downloading denoised image from: $url to ${outputFile.absolutePath}")
        val request = Request.Builder().url(url).get().build()
        // use closes the response and its body on every exit path, including the throws below.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Download denoised image failed: HTTP ${response.code}")
            }
            val body = response.body ?: throw IOException("Empty response body when downloading denoised image")
            // Parent directories are created first because opening FileOutputStream fails when
            // they do not exist.
            outputFile.parentFile?.mkdirs()

            FileOutputStream(outputFile).use { output ->
                body.byteStream().copyTo(output)
            }

            // A zero-length file after the copy is treated as failure.
            if (!outputFile.exists() || outputFile.length() == 0L) {
                throw IOException("Downloaded file is empty or not created: ${outputFile.absolutePath}")
            }
            AppLog.i("ImageDenoiseClient", "Denoised image saved successfully: size=${outputFile.length()} bytes")
        }
    }

    private fun encodeImageToBase64(imageFile: File): String {
        val fileSizeBytes = imageFile.length()
        // Files up to 1,572,864 bytes are sent as their raw bytes, keeping the original format;
        // larger ones are decoded and re-encoded.
        if (fileSizeBytes <= 1.5 * 1024 * 1024) {
            return Base64.encodeToString(imageFile.readBytes(), Base64.NO_WRAP)
        }

        // 大图压缩到约 <=5MB
        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            ?: throw IOException("Unable to decode bitmap from: ${imageFile.absolutePath}")
        val maxBytes = 5 * 1024 * 1024
        val out = ByteArrayOutputStream()
        var quality = 90
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            var bytes = out.toByteArray()
            // Qualities tried are 90, 75, 60, 45 and then 30; the loop stops after 30, and the
            // last bytes are used whatever their size.
            while (bytes.size > maxBytes && quality > 40) {
                out.reset()
                quality -= 15
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                bytes = out.toByteArray()
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        } finally {
            // Recycling in finally frees the bitmap's pixel memory even if compression or encoding
            // throws.
            if (!bitmap.isRecycled) bitmap.recycle()
        }
    }
}

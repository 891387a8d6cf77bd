/*
 * Gathers display metadata for an image pair and posts it as a single ImageMetadata. Pixel bounds
 * come from header-only decodes, the shooting date and model from the source's EXIF, and sizes
 * from file lengths. Each read is wrapped so that a failure leaves its value blank, and a fallback
 * then fills it in: the add timestamp or the modification time for the date, and the source bounds
 * or a fixed size for the resolutions.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.graphics.BitmapFactory
import android.media.ExifInterface
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.viewmodels.ImageDetailViewModel.ImageMetadata
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 读取（增强）图的元数据：分辨率 + EXIF 日期时间 + 相机型号，推送到 _metadata。 */
internal fun ImageDetailViewModel.loadMetadata(srcFile: File, enhancedFile: File, dateAdded: Long) {
    // An empty string marks a value that was not read and triggers the fallbacks near the end.
    var srcResString = ""
    var enhResString = ""

    // 1. 尺寸读取 (快速读取边界，不加载像素)
    try {
        // inJustDecodeBounds fills only outWidth and outHeight; an undecodable file leaves them
        // non-positive, so the string stays empty.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(srcFile.absolutePath, opts)
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            srcResString = "${opts.outWidth}×${opts.outHeight}"
        }
    } catch (e: Exception) { AppLog.w(TAG, "Failed to decode src bounds: ${e.message}") }

    // A missing or zero-length enhanced file is skipped, which leaves enhResString empty so it
    // later falls back to the source resolution.
    if (enhancedFile.exists() && enhancedFile.length() > 0) {
        try {
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(enhancedFile.absolutePath, opts)
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                enhResString = "${opts.outWidth}×${opts.outHeight}"
            }
        } catch (e: Exception) { AppLog.w(TAG, "Failed to decode enhanced bounds: ${e.message}") }
    }

    // 2. 元数据读取 (EXIF)
    var shootDate = ""
    var shootTime = ""
    // This default is shown when EXIF has no model value.
    var radioStr = "NBGlass"

    try {
        val exif = ExifInterface(srcFile.absolutePath)
        val dtStr = exif.getAttribute(ExifInterface.TAG_DATETIME)
        val mdlStr = exif.getAttribute(ExifInterface.TAG_MODEL)

        // 提取相机型号，如果读不到则回退到默认设备名
        if (!mdlStr.isNullOrBlank()) radioStr = mdlStr

        // 拆解 DateTime
        if (!dtStr.isNullOrBlank()) {
            // EXIF DateTime separates date parts with colons; a parse failure throws, is caught
            // below and leaves shootDate blank, so the fallback timestamp is used.
            val sdfParse = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
            val dateObj = sdfParse.parse(dtStr)
            if (dateObj != null) {
                shootDate = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dateObj)
                shootTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateObj)
            }
        }
    } catch (e: Exception) { AppLog.w(TAG, "Failed to read exif: ${e.message}") }

    // 如果照片本身没带 EXIF 拍摄时间（例如截屏、微信转图），就使用它入库时的时间
    if (shootDate.isBlank()) {
        // A dateAdded of zero or below falls back to the file's modification time.
        val fallbackMs = if (dateAdded > 0) {
            dateAdded
        } else {
            srcFile.lastModified()
        }

        // 核心防呆辅助：检测并兼容 10位(秒) 或 13位(毫秒) 的时间戳
        val finalMs = if (fallbackMs in 1..9999999999) {
            // Values from 1 to 9999999999 are treated as seconds, so 1000000000 becomes
            // 1000000000000 ms; 13-digit millisecond values pass unchanged, and 0 stays 0, which
            // formats as the epoch.
            fallbackMs * 1000L
        } else {
            fallbackMs
        }

        val dateObj = Date(finalMs)
        shootDate = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dateObj)
        shootTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateObj)
    }
    val srcSizeStr = formatFileSize(srcFile.length())
    // When the enhanced file is missing its size shows the source size, while an existing empty
    // file shows its own zero size.
    val enhSizeStr = if (enhancedFile.exists()) formatFileSize(enhancedFile.length()) else srcSizeStr

    // 降级显示策略：没读到新的，就沿用原图尺寸
    val finalSrcRes = if (srcResString.isBlank()) "640×480" else srcResString
    // Enhanced resolution prefers its own bounds, then the source bounds, then the fixed 640×480
    // default.
    val finalEnhRes = if (enhResString.isBlank()) (if(srcResString.isNotBlank()) srcResString else "640×480") else enhResString

    // postValue lets this run on a background thread, and the value is delivered to observers on
    // the main thread.
    _metadata.postValue(
        ImageMetadata(
            shootDate = shootDate,
            shootTime = shootTime,
            srcFileSize = srcSizeStr,
            enhancedFileSize = enhSizeStr,
            srcResolutionStr = finalSrcRes,
            enhancedResolutionStr = finalEnhRes,
            radioId = radioStr
        )
    )
}

/*
 * Decodes the file, picks an album name, saves the bitmap by the path suited to the Android
 * version, and posts a success flag and message to _saveResult.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import kotlin.io.extension

internal suspend fun ImageDetailViewModel.saveCurrentImageToAlbumInternal(targetFile: File) {
    try {
        // If decoding returns null, a failure is posted and the method returns before any save.
        val bitmap = android.graphics.BitmapFactory.decodeFile(targetFile.absolutePath)
            ?: run { _saveResult.postValue(Pair(false, "解码图片失败")); return }

        // Enhanced or styled results get a fresh timestamped name; other files keep a name derived from the source
        val fileName = if (targetFile == _enhancedFile.value || targetFile == _styledFile.value) {
            "IMG_${System.currentTimeMillis()}_enhanced.jpg"
        } else {
            // A file without an extension, such as "photo", falls back to "jpg".
            val extension = targetFile.extension.ifEmpty { "jpg" }
            buildAlbumDisplayName(targetFile, extension)
        }

        // Below Android 10 (Q) the legacy path is used; Q and later use the modern path.
        val success = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            saveImageLegacy(bitmap, fileName)
        } else {
            saveImageModern(bitmap, fileName)
        }
        // Recycled once either save path has returned.
        bitmap.recycle()
        if (success) _saveResult.postValue(Pair(true, com.blankj.utilcode.util.Utils.getApp().getString(com.fenrozo.smartwatch.app.R.string.image_saved_success)))
        else _saveResult.postValue(Pair(false, com.blankj.utilcode.util.Utils.getApp().getString(com.fenrozo.smartwatch.app.R.string.image_save_failed)))
    } catch (e: Exception) {
        AppLog.e(TAG, "saveCurrentImageToAlbum failed: ${e.message}", e)
        // The exception message is posted when present, else a fixed fallback.
        _saveResult.postValue(Pair(false, e.message ?: "保存失败"))
    }
}

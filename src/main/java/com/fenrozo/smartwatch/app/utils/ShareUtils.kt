/*
 * Shares local files through the system chooser: each file becomes a content URI under the app's
 * FileProvider authority (package name plus ".fileprovider"), one MIME type is chosen for the
 * whole set, and the receiving app is granted read access to the URIs. shareImage first writes the
 * bitmap as a PNG into the cache folder and then shares that file the same way.
 */
package com.fenrozo.smartwatch.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.JvmStatic

/** 通过系统分享面板分享文件（经 FileProvider 授权读取）。 */
object ShareUtils {
    /**
     * Prefers the top activity so the chooser opens in the current task; with only the application
     * context, shareFile adds FLAG_ACTIVITY_NEW_TASK.
     */
    private fun context(): Context = ActivityUtils.getTopActivity() ?: Utils.getApp()

    private fun uriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    private fun mimeOf(files: List<File>): String {
        val types = files.map {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.extension.lowercase()) ?: "application/octet-stream"
        }.distinct()
        return when {
            types.size == 1 -> types[0]
            types.all { it.substringBefore('/') == types[0].substringBefore('/') } -> types[0].substringBefore('/') + "/*"
            else -> "*/*"
        }
    }

    /** 一个文件用 ACTION_SEND，多个用 ACTION_SEND_MULTIPLE。 */
    @JvmStatic
    fun shareFile(files: List<File>) {
        require(files.isNotEmpty()) { "no file to share" }
        val context = context()
        val uris = ArrayList(files.map { uriOf(context, it) })
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = mimeOf(files)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, context.getString(R.string.share_files_title))
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /** 把位图存为缓存目录下的 PNG 后分享。 */
    @JvmStatic
    fun shareImage(bitmap: Bitmap) {
        val file = File(PathUtils.getCacheDir(), "share_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shareFile(listOf(file))
    }
}

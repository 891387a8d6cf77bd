/*
 * Deletes everything under the app's storage root. It uses the external app files directory when
 * external storage is mounted and falls back to internal files otherwise. deleteLocalFile picks
 * the root and passes it to deleteRecursively, which empties directories depth-first before
 * deleting each entry.
 */
package com.fenrozo.smartwatch.app.utils

import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File

class FileUtils {


    /**
     * 删除本地文件
     */
    fun deleteLocalFile(): Boolean {
        var rootDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val extFiles: String? = Utils.getApp().getExternalFilesDir(null)?.getAbsolutePath()
            // If getExternalFilesDir returns null, the internal files directory is used instead.
            rootDir = File((extFiles ?: Utils.getApp()?.getFilesDir()?.getAbsolutePath()))
        } else {
            rootDir = File(Utils.getApp()?.getFilesDir()?.getAbsolutePath())
        }
        AppLog.i("TAG", "deleteLocalFile: " + rootDir.getAbsolutePath())

        if (rootDir.exists() && rootDir.isDirectory()) {
            // The root itself is deleted too, and the result comes from the root's delete alone; a
            // child that fails to delete keeps its directory non-empty, so that delete returns
            // false.
            return deleteRecursively(rootDir)
        }
        return false
    }

    fun deleteRecursively(file: File): Boolean {
        if (file.isDirectory) {
            // listFiles returns null on an I/O error, in which case only the delete below is
            // attempted.
            val files = file.listFiles()
            if (files != null) {
                for (child in files) {
                    deleteRecursively(child)
                }
            }
        }
        return file.delete()
    }

    companion object
}

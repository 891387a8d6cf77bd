/*
 * Supplies an UnsolicitedGetSavePathProvider that places device-pushed files under
 * filesDir/ftp_unsolicited, using only the file name argument.
 */
package com.fenrozo.smartwatch.app.manager.filetransfer

import android.content.Context
import com.fenrozo.filetransfer.model.UnsolicitedGetSavePathProvider
import java.io.File

object UnsolicitedFtpSavePathHelper {

    fun createDefaultProvider(context: Context): UnsolicitedGetSavePathProvider {
        val appContext = context.applicationContext
        return UnsolicitedGetSavePathProvider { fileName, _, _, _ ->
            buildSavePath(appContext, fileName)
        }
    }

    private fun buildSavePath(context: Context, fileName: String): String {
        // File.name drops directory parts, e.g. "a/b/x.txt" becomes "x.txt"; a blank result gets a
        // timestamped .bin name instead.
        val safeFileName = File(fileName).name.ifBlank { "device_push_${System.currentTimeMillis()}.bin" }
        val dir = File(context.filesDir, "ftp_unsolicited").apply { mkdirs() }
        return File(dir, safeFileName).absolutePath
    }
}

/*
 * Sends the callback false and the missing OTA file's absolute path.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.File

internal suspend fun uploadOtaFileMissingAction(callback: (Boolean, String) -> Unit, otaFile: File) {
    callback(false, "OTA文件不存在: ${otaFile.absolutePath}")
}

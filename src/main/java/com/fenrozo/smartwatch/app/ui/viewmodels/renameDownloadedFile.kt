/*
 * Returns whatever the OTA renaming helper gives for the target version, including null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.utils.OtaFileUtils
import java.io.File

suspend fun renameDownloadedFile(
    downloadedFile: File,
    targetVersion: String
): File? {
    return OtaFileUtils.renameFileToOtaFormat(downloadedFile, targetVersion)
}

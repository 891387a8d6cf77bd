/*
 * Logs the same batch-start message, counting files from an FTP listing.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

internal suspend fun DebugFtpViewModel.logDownloadFilesStart(files: List<FTPFile>) {
    appendLog("开始批量下载 ${files.size} 个文件")
}

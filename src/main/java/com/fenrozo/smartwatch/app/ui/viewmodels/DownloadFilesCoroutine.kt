/*
 * Starts a batch download of the given FTP files using the server, port and credentials in
 * ftpConfig. Each progress event is routed back into this view model through
 * DownloadFilesCallback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

suspend fun DebugFtpViewModel.runDownloadFiles(
    files: List<FTPFile>,
    ftpConfig: DebugFtpViewModel.FtpConnectionConfig,
    remotePath: String,
    callback: DebugFtpViewModel.DownloadCallback?,
) {
    downloadManager.downloadFiles(
        files,
        ftpConfig.server,
        ftpConfig.port,
        ftpConfig.username,
        ftpConfig.password,
        remotePath,
        true,
        DownloadFilesCallback(this, remotePath, callback)
    )
}

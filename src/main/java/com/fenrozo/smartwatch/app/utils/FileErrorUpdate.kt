/*
 * Handles a failed file download in one of two ways, chosen by whether the error text carries the
 * connection-lost prefix. On a lost connection, the nested steps run in order: close the client on
 * the IO dispatcher, publish the disconnected status on Main, clear the manager's connection and
 * download flags, reset progress, cancel the download job, then notify the callback. Any other
 * error only logs a failure message on Main. Either way, the local file for remotePath is deleted
 * afterwards.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles a failed file download: on a lost FTP connection the download state
 * is reset and the callback is notified, otherwise the failure is logged.
 * The local file is cleaned up in both cases.
 */
internal class FileErrorUpdate(
    private val path: String,
    private val manager: FtpManager,
    private val remotePath: String,
    private val callback: FtpManager.DownloadCallback?
) {
    suspend fun invoke() {
        // For example, "FTP_CONNECTION_DISCONNECTED:a.bin" takes this branch and yields the
        // fileName "a.bin".
        if (path.startsWith("FTP_CONNECTION_DISCONNECTED:")) {
            val fileName = path.substringAfter("FTP_CONNECTION_DISCONNECTED:")
            manager.logWarn(
                "onFileError",
                "\u68c0\u6d4b\u5230FTP\u8fde\u63a5\u65ad\u5f00: $fileName"
            )

            // Closing the client is network work, so it runs off the main thread.
            withContext(Dispatchers.IO) {
                DisconnectClient(manager).invoke()
            }

            withContext(Dispatchers.Main) {
                ShowDisconnected(manager, fileName).invoke()
            }

            // The connection flag and config are cleared only after the disconnect attempt.
            manager.connected.set(false)
            manager.connectionConfig = null

            manager.downloading = false
            // The progress timeout is stopped so it cannot fire for a download that is already
            // abandoned.
            manager.stopProgressTimeout()

            withContext(Dispatchers.Main) {
                ResetProgress(manager).invoke()
            }

            // A null job means nothing to cancel.
            val job = manager.downloadJob
            job?.cancel()

            withContext(Dispatchers.Main) {
                // The callback receives the full prefixed text, not the stripped fileName.
                NotifyCallback(callback, path).invoke()
            }
            manager.logDebug(
                "onFileError",
                "\u68c0\u6d4b\u5230\u8fde\u63a5\u65ad\u5f00\uff0c\u5df2\u91cd\u7f6e\u4e0b\u8f7d\u72b6\u6001\u548c\u8fdb\u5ea6\u5e76\u901a\u77e5 ViewModel"
            )
        } else {
            withContext(Dispatchers.Main) {
                LogFailure(manager, remotePath, path).invoke()
            }
        }

        // This runs after either branch, including after the job is cancelled.
        manager.deleteLocalFile(remotePath)
    }

    /**
     * Closes the FTP client, logging any failure.
     */
    class DisconnectClient(private val manager: FtpManager) {
        suspend fun invoke() {
            // Any exception is logged and swallowed, so the reset steps in the caller still run.
            try {
                val client = manager.ftpClient
                client?.disconnect()
            } catch (e: Exception) {
                manager.logError(
                    "onFileError",
                    "\u65ad\u5f00FTP\u8fde\u63a5\u5f02\u5e38: ${e.message}"
                )
            }
        }
    }

    /**
     * Marks the connection as disconnected and updates status and log.
     */
    class ShowDisconnected(
        private val manager: FtpManager,
        private val path: String
    ) {
        suspend fun invoke() {
            manager.connectionState.value = FtpManager.ConnectionState.DISCONNECTED
            manager.ftpStatus.value = UIHelper.getString(
                R.string.ftp_status_disconnected
            )
            manager.appendLog(
                UIHelper.getString(R.string.ftp_connection_disconnected) + ": $path"
            )
            manager.logWarn(
                "onFileError",
                "FTP\u8fde\u63a5\u5df2\u65ad\u5f00\uff0c\u72b6\u6001\u5df2\u66f4\u65b0: $path"
            )
        }
    }

    /**
     * Clears the download progress.
     */
    class ResetProgress(private val manager: FtpManager) {
        suspend fun invoke() {
            // Other fields of DownloadProgress, such as the file index, keep their declared
            // defaults here.
            manager.downloadProgress.value = FtpManager.DownloadProgress(
                currentFile = "",
                progress = 0f,
                downloadedBytes = 0L
            )
        }
    }

    /**
     * Reports the download error to the callback, if any.
     */
    class NotifyCallback(
        private val callback: FtpManager.DownloadCallback?,
        private val path: String
    ) {
        suspend fun invoke() {
            // With a null callback, nothing is reported.
            callback?.onDownloadError(path)
        }
    }

    /**
     * Appends a download failure message to the log.
     */
    class LogFailure(
        private val manager: FtpManager,
        private val remotePath: String,
        private val path: String
    ) {
        suspend fun invoke() {
            // The message is formatted from the string resource with remotePath and the error text
            // as its arguments.
            val errorMsg = UIHelper.getString(
                R.string.ftp_download_failed,
                remotePath,
                path
            )
            manager.appendLog(errorMsg)
        }
    }

}

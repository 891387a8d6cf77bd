package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import org.apache.commons.net.ftp.FTPFile

/**
 * FileListCallback 适配器，将 ViewModel 的 FileListCallback 转换为 FtpManager 的 FileListCallback。
 */
private class FileListCallbackAdapter(
    private val callback: FtpViewModel.FileListCallback?
) : com.fenrozo.smartwatch.app.utils.FtpManager.FileListCallback {
    override fun onFileListReady(files: List<FTPFile>) {
        // A null callback silently discards the file list.
        callback?.onFileListReady(files)
    }

    /**
     * The error text is dropped, so every list failure reaches the ViewModel as FILE_LIST_FAILED.
     */
    override fun onFileListError(error: String) {
        callback?.onFileListError(FtpException.FILE_LIST_FAILED)
    }
}

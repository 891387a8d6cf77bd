/*
 * Forwards an FTP file listing to the view model's FileListCallback. On a listing error, it
 * releases the import state first and then reports FILE_LIST_FAILED, dropping the raw error text.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.FtpManager
import org.apache.commons.net.ftp.FTPFile

/**
 * 文件列表回调适配器，将内部回调转换为UI回调
 */
internal class FileListCallbackAdapter(
    private val callback: FtpViewModel.FileListCallback?,
    private val viewModel: FtpViewModel
) : FtpManager.FileListCallback {

    override fun onFileListReady(files: List<FTPFile>) {
        callback?.onFileListReady(files)
    }

    override fun onFileListError(error: String) {
        viewModel.releaseImportState()
        callback?.onFileListError(FtpException.FILE_LIST_FAILED)
    }
}

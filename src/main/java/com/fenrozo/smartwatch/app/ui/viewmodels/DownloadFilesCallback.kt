/*
 * Relays each batch-download event from the download manager into the view model, wrapping every
 * handler in a viewModel.launchIO block. The only state is the constructor's remotePath and
 * optional callback. The callback goes only to the batch-complete step, which is where the caller
 * learns the outcome.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.utils.FtpClientDownloadManager

class DownloadFilesCallback(
    private val viewModel: DebugFtpViewModel,
    private val remotePath: String,
    private val callback: DebugFtpViewModel.DownloadCallback?,
) : FtpClientDownloadManager.BatchDownloadCallback {
    override fun onBatchStart(totalFiles: Int) {
        viewModel.launchIO {
            batchStart(viewModel, totalFiles)
        }
    }

    override fun onFileStart(
        fileName: String,
        index: Int,
        total: Int,
        fileSize: Long,
    ) {
        viewModel.launchIO {
            // fileSize is dropped here, so only the position and the file name reach the start
            // log.
            viewModel.downloadFilesOnFileStart(index, total, fileName)
        }
    }

    override fun onFileProgress(
        fileName: String,
        progress: Float,
        totalSize: Long,
    ) {
        viewModel.launchIO {
            fileProgress(viewModel, fileName, progress, totalSize)
        }
    }

    override fun onFileSuccess(
        fileName: String,
        filePath: String,
    ) {
        viewModel.launchIO {
            // The manager's filePath is ignored; the constructor's remotePath is passed on and is
            // used by any delete that follows.
            viewModel.downloadFilesOnFileSuccess(fileName, remotePath)
        }
    }

    override fun onFileError(
        fileName: String,
        error: String,
    ) {
        viewModel.launchIO {
            fileError(viewModel, fileName, error)
        }
    }

    override fun onBatchComplete(
        successCount: Int,
        failCount: Int,
    ) {
        viewModel.launchIO {
            batchComplete(viewModel, successCount, failCount, callback)
        }
    }
}

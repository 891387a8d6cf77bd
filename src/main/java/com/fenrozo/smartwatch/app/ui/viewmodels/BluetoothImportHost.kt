/*
 * Adapts FtpViewModel to BluetoothImportTransport.Host so the Bluetooth import transport can
 * report progress, results and stalls, and can read the MAC, import type and base directory. Apart
 * from deviceMac and prepareBaseDir, each member forwards to a single view model call or LiveData
 * post. The host keeps no state beyond the view model reference.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.filetransfer.BluetoothImportTransport
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Thin adapter exposing [FtpViewModel] internals to [BluetoothImportTransport]. */
internal class BluetoothImportHost(private val viewModel: FtpViewModel) :
    BluetoothImportTransport.Host {
    /**
     * Prefers the live MAC from BluetoothManager and uses the value saved in MySPUtils only when
     * that is null.
     */
    override val deviceMac: String?
        get() = BluetoothManager.getInstance().currentDeviceMacAddress ?: MySPUtils.getDeviceMac()

    override fun getImportType(): FtpViewModel.Companion.ImportType? = viewModel.selfImportType

    override val owner: Any get() = viewModel

    /**
     * The block runs in viewModelScope, so it is cancelled when the view model is cleared.
     * Main.immediate skips re-dispatch when the caller is already on the main thread.
     */
    override fun launchMainImmediate(block: suspend CoroutineScope.() -> Unit) {
        viewModel.viewModelScope.launch(Dispatchers.Main.immediate, block = block)
    }

    override fun noteExpectedBatchSize(size: Int) = viewModel.noteExpectedBatchSize(size)

    override fun onImportComplete(successCount: Int, failCount: Int, downloadedPaths: List<String>?) =
        viewModel.onImportComplete(successCount, failCount, downloadedPaths)

    override fun onNoFilesToImport() = viewModel.refreshDeviceFileCountsOnImportFailed()

    override fun onSingleFileImported(fileName: String, filePath: String) =
        viewModel.onSingleFileDownloaded(fileName, filePath)

    override fun onTransferStalled() = viewModel.onBluetoothImportStalled()

    /**
     * postValue can be called from any thread. Values posted before the main thread runs collapse
     * to the last one, which also applies to the two progress posts below.
     */
    override fun postDeviceFileStatus(text: String) = viewModel.deviceFileStatus.postValue(text)

    override fun postDownloadProgress(progress: FtpManager.DownloadProgress) =
        viewModel.downloadProgress.postValue(progress)

    override fun postImportProgress(info: FtpViewModel.ImportProgressInfo) =
        viewModel.importProgress.postValue(info)

    override fun prepareBaseDir(): String? {
        // appContext is lateinit; no base dir before it has been set
        try {
            viewModel.appContext
        } catch (e: UninitializedPropertyAccessException) {
            return null
        }
        // An empty baseDir means the folder paths were never initialised, so they are built here
        // on first use.
        if (viewModel.baseDir.isEmpty()) viewModel.initFolderPaths()
        return viewModel.baseDir
    }

    override fun releaseImportStateFull() = viewModel.releaseImportState()

    override fun resetImportProgress() = viewModel.resetImportProgress()

    override fun resetImportProgressUI() = viewModel.resetImportProgressUI()
}

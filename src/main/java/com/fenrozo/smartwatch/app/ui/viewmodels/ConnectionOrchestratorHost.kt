/*
 * Adapts FtpViewModel to FtpConnectionOrchestrator.Host. It gives the orchestrator the FTP
 * manager, glasses service, Wi-Fi list repository, context and hotspot controller. It also lets
 * the orchestrator launch IO work, record the Wi-Fi it waits for, show Wi-Fi pages, cancel the
 * import timeout and restart the connection flow. The getters read the view model on every access
 * instead of caching, so the orchestrator sees its current values.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import com.fenrozo.smartwatch.app.db.repository.AIGlassesWanWifiListInfoRepository
import com.fenrozo.smartwatch.app.manager.filetransfer.FtpConnectionOrchestrator
import com.fenrozo.smartwatch.app.service.AiGlassesService
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import kotlinx.coroutines.CoroutineScope

/** Thin adapter exposing [FtpViewModel] internals to [FtpConnectionOrchestrator]. */
internal class ConnectionOrchestratorHost(private val viewModel: FtpViewModel) :
    FtpConnectionOrchestrator.Host {
    override val ftpManager: FtpManager get() = viewModel.ftpManager
    override val glassesService: AiGlassesService get() = viewModel.aiGlassesService
    override val wifiListRepository: AIGlassesWanWifiListInfoRepository get() = viewModel.wifiListRepository
    /**
     * appContext is lateinit, so reading context before the view model has set it throws
     * UninitializedPropertyAccessException.
     */
    override val context: Context get() = viewModel.appContext

    override fun hotspotController(): GlassesHotspotController = viewModel.getHotspotController()

    override fun launchIo(block: suspend CoroutineScope.() -> Unit) = viewModel.launchIO(block)
    override suspend fun currentDeviceMac(): String? = viewModel.getCurrentDeviceMac()
    override val isImportCancelled: Boolean get() = viewModel.isImportCancelled()
    override fun glassesHaveExternalWifi(): Boolean = viewModel.glassesHaveExternalWifi()

    /**
     * Either value may be null. The waiting flag is set to true in every case, after the target
     * SSID and password are stored.
     */
    override fun setWaitingForWifi(ssid: String?, password: String?) {
        viewModel.targetWifiSsid = ssid
        viewModel.targetWifiPassword = password
        viewModel.isWaitingForWifiConnection = true
    }

    override fun showWifiSettingsDialog() = viewModel.showWifiSettingsDialog()
    override fun showManualAddWifiPage(ssid: String) = viewModel.showManualAddWifiPage(ssid)
    override fun cancelImportTimeout() = viewModel.cancelImportTimeout()
    override fun clearConnectionCallback() { viewModel.currentConnectionCallback = null }

    /**
     * Passes the four arguments unchanged, in the same order, to startNewFtpConnectionFlow.
     */
    override fun restartFlow(
        callback: FtpViewModel.ConnectionStatusCallback,
        resetRetryState: Boolean,
        checkDownloading: Boolean,
        isRetry: Boolean
    ) = viewModel.startNewFtpConnectionFlow(callback, resetRetryState, checkDownloading, isRetry)
}

package com.fenrozo.smartwatch.app.manager

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.FirmwareVersionUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * OTA 升级后的回连检测与事件中心。
 *
 * 根据连接状态驱动回连检测、多次重试与版本比对，并广播升级事件。
 */
object OtaUpgradeReconnectCoordinator {

    /**
     * Each event names the device by MAC and carries a user-facing message taken from string
     * resources: installing on disconnect, success after a verified or assumed upgrade, failed
     * only when the check after a reconnect throws.
     */
    sealed class OtaReconnectEvent {
        data class UpgradeSuccess(val mac: String, val message: String) : OtaReconnectEvent()
        data class UpgradeFailed(val mac: String, val message: String) : OtaReconnectEvent()
        data class UpgradeInstalling(val mac: String, val message: String) : OtaReconnectEvent()
    }

    /**
     * The SupervisorJob keeps one failing reconnect or reset job from cancelling the scope, so
     * later jobs can still launch; the IO dispatcher suits the blocking readSoftwareVersionSync
     * calls and delays below.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * There is no replay, so events emitted while nobody collects are lost. With collectors
     * present, up to 8 events are buffered before emit suspends a slow pipeline.
     */
    private val mutableEvents = MutableSharedFlow<OtaReconnectEvent>(
        extraBufferCapacity = 8
    )
    val events: SharedFlow<OtaReconnectEvent> = mutableEvents.asSharedFlow()

    /**
     * Holds the single active check; it is only read and replaced inside the synchronized
     * onConnectionChanged.
     */
    private var reconnectJob: Job? = null

    /**
     * Ignores devices other than the session's device and any event when no reconnect is awaited.
     * Cancelling the previous job means only the latest connection state is processed: a
     * disconnect followed by a quick reconnect cancels the installing job, and the cancellation
     * surfaces as a CancellationException that handleReconnect rethrows.
     */
    @Synchronized
    fun onConnectionChanged(macAddress: String, isConnected: Boolean) {
        if (!OtaUpgradeSessionManager.isWaitingReconnect() ||
            OtaUpgradeSessionManager.getDeviceMac() != macAddress
        ) return
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            handleReconnect(macAddress, isConnected)
        }
    }

    /**
     * Launched outside reconnectJob, so connection changes never cancel this reset.
     */
    fun resetLocalStateAfterSdkOta(macAddress: String) {
        scope.launch {
            resetLocalCacheAfterOta(macAddress)
        }
    }

    /**
     * A disconnect only announces installing. A connect waits, reads the version with retries, and
     * then decides the outcome; every path that completes without throwing ends in
     * handleUpgradeSuccess.
     */
    private suspend fun handleReconnect(macAddress: String, isConnected: Boolean) {
        try {
            if (!isConnected) {
                emitInstallingState(macAddress)
                return
            }

            // Gives the freshly reconnected device time before the first version read.
            delay(5000)

            val preVersion = OtaUpgradeSessionManager.getPreUpgradeVersion()
            val protocolService = BluetoothManager.getInstance().getProtocolService()
            val maxAttempts = 3
            var newVersion: String? = null

            // 逐次读取版本号，失败后按递增间隔重试
            for (attempt in 0 until maxAttempts) {
                try {
                    val version = protocolService.readSoftwareVersionSync()
                    if (!version.isNullOrEmpty()) {
                        AppLog.i(TAG, "OTA回连检测: 读取版本成功 (${attempt + 1}/$maxAttempts) pre=$preVersion new=$version")
                        newVersion = version
                        break
                    }
                    AppLog.w(TAG, "OTA回连检测: 读取版本失败 (${attempt + 1}/$maxAttempts)，等待后重试")
                } catch (e: Exception) {
                    AppLog.e(TAG, "OTA回连检测: 读取版本异常 (${attempt + 1}/$maxAttempts): ${e.message}")
                }
                if (attempt + 1 < maxAttempts) {
                    // The wait grows with each attempt. Attempt 0 waits 3000 ms and attempt 1
                    // waits 5000 ms; there is no wait after the last attempt. The worst case
                    // before giving up is 5000 + 3000 + 5000 = 13000 ms plus read time.
                    val waitMs = attempt * 2000L + 3000L
                    AppLog.i(TAG, "OTA回连检测: 等待 ${waitMs}ms 后重试读取版本号")
                    delay(waitMs)
                }
            }

            AppLog.i(TAG, "OTA回连检测: 最终 pre=$preVersion new=$newVersion")
            val successMessage = StringUtils.getString(R.string.ota_upgrade_success)

            // Only a confirmed version change is written to the database, and it is written before
            // the success handling resets caches.
            if (newVersion != null && preVersion != null &&
                FirmwareVersionUtils.isUpgradeVersionChanged(preVersion, newVersion)
            ) {
                updateDatabaseVersion(macAddress, newVersion)
                handleUpgradeSuccess(macAddress, successMessage)
                return
            }

            // The version was read but has not changed. One more read is made after 5 s, and both
            // outcomes report success; only a changed version is persisted.
            if (newVersion != null && preVersion != null &&
                !FirmwareVersionUtils.isUpgradeVersionChanged(preVersion, newVersion)
            ) {
                AppLog.w(TAG, "OTA回连检测: 版本未变化，延长等待后再试")
                delay(5000)
                // This single read has no try/catch of its own. If it throws, the outer catch reports
                // the upgrade as failed and clears the session.
                val retryVersion = protocolService.readSoftwareVersionSync()
                if (retryVersion == null || !FirmwareVersionUtils.isUpgradeVersionChanged(preVersion, retryVersion)) {
                    AppLog.w(TAG, "OTA回连检测: 最终版本未变化，但设备已回连，保守认为升级成功")
                    handleUpgradeSuccess(macAddress, successMessage)
                    return
                }
                updateDatabaseVersion(macAddress, retryVersion)
                handleUpgradeSuccess(macAddress, successMessage)
                return
            }

            // Reached when no version was read or no pre-upgrade version was recorded. Like the
            // read in the unchanged-version branch, this read is unguarded, so an exception here
            // reports a failure through the outer catch.
            AppLog.w(TAG, "OTA回连检测: 版本暂不可读，等待设备推送后再试")
            delay(10000)
            val retryVersion = protocolService.readSoftwareVersionSync()
            // All three branches report success. The database is updated only when both versions
            // exist and differ. For example, pre=null with a read of 2.0 succeeds without
            // persisting 2.0.
            if (retryVersion.isNullOrEmpty() || preVersion == null ||
                !FirmwareVersionUtils.isUpgradeVersionChanged(preVersion, retryVersion)
            ) {
                if (!retryVersion.isNullOrEmpty()) {
                    AppLog.w(TAG, "OTA回连检测: 读到版本但无法确认变化，保守认为升级成功")
                    handleUpgradeSuccess(macAddress, successMessage)
                    return
                }
                AppLog.w(TAG, "OTA回连检测: 最终无法读版本，设备已回连，保守认为升级成功")
                handleUpgradeSuccess(macAddress, successMessage)
                return
            }
            updateDatabaseVersion(macAddress, retryVersion)
            handleUpgradeSuccess(macAddress, successMessage)
        } catch (e: Exception) {
            // Rethrowing keeps a cancellation from onConnectionChanged from being reported as a
            // failed upgrade.
            if (e is CancellationException) throw e
            AppLog.e(TAG, "OTA回连检测失败: ${e.message}", e)
            // Only a failed check after reconnect ends the session; a disconnect keeps waiting.
            if (isConnected) failUpgrade(macAddress, e.message.orEmpty())
        }
    }

    /**
     * The order is cache reset, capability refetch, clearing the waiting flag and refreshing the
     * name, clearing the session, and finally emitting. Subscribers therefore see the event only
     * after the session is cleared. A capability request error is logged and does not stop the
     * remaining steps.
     */
    private suspend fun handleUpgradeSuccess(macAddress: String, message: String) {
        AppLog.i(TAG, "OTA升级成功，执行配置重置与全量能力重新拉取: $macAddress")
        resetLocalCacheAfterOta(macAddress)

        try {
            BluetoothManager.getInstance().requestAiGlassesCapabilities(macAddress, true)
        } catch (e: Exception) {
            AppLog.e(TAG, "OTA升级成功后重新拉取能力异常: ${e.message}", e)
        }

        AppLog.i(TAG, "OTA升级成功，触发蓝牙名称刷新: $macAddress")
        GadgetsBleManager.clearOtaWaitingReconnect(macAddress)
        GadgetsBleManager.refreshDeviceDisplayNameAfterOta(macAddress)

        OtaUpgradeSessionManager.clear()
        mutableEvents.emit(OtaReconnectEvent.UpgradeSuccess(macAddress, message))
    }

    /**
     * The session is cleared before emitting, the same as on success.
     */
    private suspend fun failUpgrade(macAddress: String, message: String) {
        OtaUpgradeSessionManager.clear()
        mutableEvents.emit(OtaReconnectEvent.UpgradeFailed(macAddress, message))
    }

    /**
     * Failures are logged and swallowed, so success is still reported even if the version could
     * not be stored.
     */
    private suspend fun updateDatabaseVersion(macAddress: String, newVersion: String) {
        try {
            withContext(Dispatchers.IO) {
                val database = BluetoothLibDatabase.getInstance(Utils.getApp())
                val deviceInfoRepository = DeviceInfoRepository.getInstance(database.deviceInfoDao())
                deviceInfoRepository.updateSoftwareVersion(macAddress, newVersion)
                AppLog.i(TAG, "已更新数据库中的软件版本号: $macAddress -> $newVersion")
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "更新数据库版本号失败: ${e.message}", e)
        }
    }

    /**
     * Has no try of its own. A throw here is caught in handleReconnect and, because isConnected is
     * false, only logged.
     */
    private suspend fun emitInstallingState(macAddress: String) {
        AppLog.i(TAG, "OTA等待回连: disconnect/installing mac=$macAddress")
        AiGlassesDeviceConfigRepository.getInstance().clearHomeFeaturesCache(macAddress)
        AppLog.i(TAG, "OTA升级断连，清除首页功能缓存以待重拉: $macAddress")
        GadgetsBleManager.setOtaWaitingReconnect(macAddress)
        val message = Utils.getApp().getString(R.string.ota_device_upgrading)
        mutableEvents.emit(OtaReconnectEvent.UpgradeInstalling(macAddress, message))
    }

    /**
     * Shared by the success path and resetLocalStateAfterSdkOta. The steps run in sequence inside
     * one try, so an exception in an early step skips the later ones, including preload, and is
     * only logged.
     */
    private suspend fun resetLocalCacheAfterOta(macAddress: String) {
        try {
            val configRepository = AiGlassesDeviceConfigRepository.getInstance()

            configRepository.resetConfigCacheForOta(macAddress)
            PreferenceHelper.resetPhotoStyleForDevice(macAddress)

            val deviceStatusRepository = DeviceStatusRepository.getInstance()
            deviceStatusRepository.deleteByMac(macAddress)

            configRepository.preload(macAddress)
        } catch (e: Exception) {
            AppLog.e(TAG, "OTA升级成功后重置本地缓存异常: ${e.message}", e)
        }
    }

    private const val TAG = "OtaUpgradeReconnectCoordinator"
}

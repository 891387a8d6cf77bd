/*
 * Runs a Bluetooth search-and-connect screen: scan callbacks are filtered into a LiveData device
 * list, the UI or a scanned QR code picks a device, and the connection is driven with retries and
 * a timeout. A scan hit must pass BluetoothFilterTools, parse to deviceType 1 and not already be
 * in GadgetsBleManager's list before it is merged into the list by MAC. connectToDevice clears out
 * old devices, starts the connect and arms a 30-second timer; the caller then reports the outcome
 * through onDeviceConnectionChanged. The private connection fields form one state machine, and
 * resetReconnectState returns it to idle.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.bertsir.zbar.QrConfig
import cn.bertsir.zbar.QrManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.model.RecordInfoModel
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.bluetooth.BluetoothDeviceItem
import com.fenrozo.smartwatch.app.bluetooth.BluetoothFilterTools
import com.fenrozo.smartwatch.app.bluetooth.BluetoothScanHelper
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.util.Locale

/**
 * 蓝牙扫描ViewModel
 * 职责：
 * 1. 管理蓝牙扫描状态和结果
 * 2. 扫描列表管理：重复过滤、设备过滤和数据解析
 * 3. 处理QR码扫描逻辑（包括地址修复、设备查找等）
 * 4. 管理设备连接逻辑（包括重连机制和超时处理）
 */
@SuppressLint("MissingPermission")
class BluetoothScanViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "BluetoothScanViewModel"
    }

    // LiveData定义
    internal val _scanResults = MutableLiveData<List<BluetoothDeviceItem>>()
    val scanResults: LiveData<List<BluetoothDeviceItem>> get() = _scanResults

    private val _isScanning = MutableLiveData<Boolean>()
    val isScanning: LiveData<Boolean> get() = _isScanning

    private val _isConnecting = MutableLiveData<Boolean>()
    val isConnecting: LiveData<Boolean> get() = _isConnecting

    private val _currentConnectingDevice = MutableLiveData<BluetoothDeviceItem?>()
    val currentConnectingDevice: LiveData<BluetoothDeviceItem?> get() = _currentConnectingDevice

    private val _qrCodeScanResult = MutableLiveData<String?>()
    val qrCodeScanResult: LiveData<String?> get() = _qrCodeScanResult

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> get() = _errorMessage

    /**
     * Only ever set to true here, on a confirmed connection, either from onDeviceConnectionChanged
     * or from the ready check in handleConnectionTimeout.
     */
    private val _isConnectSuccess = MutableLiveData<Boolean?>()
    val isConnectSuccess: LiveData<Boolean?> get() = _isConnectSuccess

    /** 连接超时时请求退出的信号 */
    private val _shouldExitOnTimeout = MutableLiveData<Boolean>()
    val shouldExitOnTimeout: LiveData<Boolean> get() = _shouldExitOnTimeout

    /** 扫描超时后显示提示的信号 */
    private val _shouldShowScanTimeoutTip = MutableLiveData<Boolean>()
    val shouldShowScanTimeoutTip: LiveData<Boolean> get() = _shouldShowScanTimeoutTip

    // 重连和连接管理相关
    private var selectedDevice: BluetoothDevice? = null
    /**
     * Counts failures of the current attempt: 1 after the first failure, and the attempt ends when
     * it reaches MAX_RECONNECT_ATTEMPTS.
     */
    private var reconnectCount = 0
    private var isReconnecting = false
    /**
     * Holds the original item with its real name, while _currentConnectingDevice may hold a copy
     * whose deviceName has been replaced by status text.
     */
    private var currentConnectingDeviceItem: BluetoothDeviceItem? = null
    /**
     * Each start cancels the previous job, so at most one timer of each kind is pending.
     */
    private var connectionTimeoutJob: Job? = null
    private var scanTimeoutJob: Job? = null

    // 常量
    private val MAX_RECONNECT_ATTEMPTS = 3
    /**
     * Started only from connectToDevice, so all retries and their 2-second pauses share this
     * single 30-second window.
     */
    private val CONNECTION_TIMEOUT_MS = 30000L // 30秒
    /** 搜索超时：15 秒内未发现设备则提示 */
    private val SCAN_TIMEOUT_MS = 15_000L

    /**
     * 扫描回调监听器
     */
    private val scanCallback = object : ScanCallback() {
        // Each hit runs in its own coroutine because isDeviceAlreadyInList suspends. Checks run in
        // order: vendor filter, record parse, deviceType, not already known to the library. Any
        // failed check drops the hit without feedback.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            viewModelScope.launch {
                if (!BluetoothFilterTools.isMyDevice(result)) {
                    return@launch
                }
                val recordInfo = parseDeviceRecordInfo(result) ?: return@launch

                if (recordInfo.deviceType != 1) {
                    return@launch
                }

                val bluetoothDevice = result.device
                val deviceMac = bluetoothDevice.address
                // Devices already in the library's device list are left out, so only devices the
                // library does not hold are offered.
                if (isDeviceAlreadyInList(deviceMac)) {
                    return@launch
                }

                val currentResults = _scanResults.value ?: emptyList()
                val deviceName = resolveDeviceName(result)
                val newItem = BluetoothDeviceItem(
                    device = bluetoothDevice,
                    deviceName = deviceName,
                    macAddress = deviceMac,
                    rssi = result.rssi,
                    deviceInfo = recordInfo
                )

                // A repeated MAC replaces its earlier entry in place, keeping list order and
                // refreshing rssi and name: [A, B] receiving B again becomes [A, B'].
                val existing = currentResults.any { it.macAddress == newItem.macAddress }
                if (existing) {
                    val updated = currentResults.map {
                        if (it.macAddress == newItem.macAddress) newItem else it
                    }
                    _scanResults.value = updated
                } else {
                    _scanResults.value = currentResults + newItem
                }
            }
        }

        // Uses the same filters as onScanResult, but the merge uses distinctBy, which keeps the
        // first occurrence, so a MAC that is already listed keeps its old entry and rssi.
        override fun onBatchScanResults(results: List<ScanResult>) {
            viewModelScope.launch {
                val uniqueResults = results.filter { scanResult ->
                    val macAddress = scanResult.device.address
                    BluetoothFilterTools.isMyDevice(scanResult) &&
                        parseDeviceRecordInfo(scanResult)?.deviceType == 1 &&
                        !isDeviceAlreadyInList(macAddress)
                }
                // parseDeviceRecordInfo runs a second time for each kept result to fill
                // deviceInfo.
                val newItems = uniqueResults.map { result ->
                    val device = result.device
                    val deviceName = resolveDeviceName(result)
                    val macAddress = device.address
                    BluetoothDeviceItem(
                        device = device,
                        deviceName = deviceName,
                        macAddress = macAddress,
                        rssi = result.rssi,
                        deviceInfo = parseDeviceRecordInfo(result)
                    )
                }

                val currentList = _scanResults.value ?: emptyList()
                val merged = (currentList + newItems).distinctBy { it.macAddress }
                _scanResults.value = merged
            }
        }

        // Reports the raw code as text; _isScanning and the scan timer are left as they are.
        override fun onScanFailed(errorCode: Int) {
            _errorMessage.value = "扫描失败，错误代码: $errorCode"
        }
    }

    /**
     * Registers the callback when the ViewModel is created; startScan registers it again.
     */
    init {
        BluetoothScanHelper.setOnScanListener(scanCallback)
        _isScanning.value = false
        _isConnecting.value = false
    }

    private fun cancelScanTimeout() {
        scanTimeoutJob?.cancel()
        scanTimeoutJob = null
    }

    /**
     * 处理连接失败
     */
    private fun handleConnectionFailure() {
        // The first failure switches into reconnect mode with count 1; later failures increment
        // the count. Reaching the limit posts the final error and resets state; otherwise another
        // retry is queued.
        if (isReconnecting) {
            reconnectCount++
            if (reconnectCount >= MAX_RECONNECT_ATTEMPTS) {
                _errorMessage.value = StringUtils.getString(
                    R.string.connection_failed_retry_limit,
                    MAX_RECONNECT_ATTEMPTS
                )
                // 首次连接最终失败：从蓝牙库和搜索列表移除设备
                if (isFirstTimeConnection) {
                    // isFirstTimeConnection is read before resetReconnectState clears it. The
                    // coroutine captures the item, so clearing currentConnectingDeviceItem
                    // afterwards does not affect the removal.
                    currentConnectingDeviceItem?.let { device ->
                        viewModelScope.launch {
                            AppLog.d(TAG, "首次连接最终失败，从蓝牙库移除设备: ${device.macAddress}")
                            GadgetsBleManager.unbindDevice(device.macAddress)
                            // 同时从搜索列表移除
                            val currentList = _scanResults.value ?: emptyList()
                            _scanResults.value = currentList.filter { it.macAddress != device.macAddress }
                        }
                    }
                }
                resetReconnectState()
            } else {
                _errorMessage.value = StringUtils.getString(
                    R.string.connection_failed_retrying,
                    reconnectCount,
                    MAX_RECONNECT_ATTEMPTS
                )
                // Status text is refreshed before the retry is scheduled, so the UI shows the
                // count, for example 2 of 3.
                updateConnectingStatusText()
                retryConnection()
            }
        } else {
            isReconnecting = true
            reconnectCount = 1
            _errorMessage.value = StringUtils.getString(
                R.string.connection_failed_retrying,
                reconnectCount,
                MAX_RECONNECT_ATTEMPTS
            )
            updateConnectingStatusText()
            retryConnection()
        }
    }

    /**
     * 处理连接超时
     * 超时时主动查询蓝牙库实际连接状态：若库中已连接且就绪，则转换为连接成功。
     */
    private fun handleConnectionTimeout() {
        // The job reference is dropped first because this method runs inside that job.
        connectionTimeoutJob?.cancel()
        connectionTimeoutJob = null

        val deviceAddress = selectedDevice?.address ?: currentConnectingDeviceItem?.macAddress
        if (!deviceAddress.isNullOrEmpty()) {
            // A device the library reports as both connected and ready is handled like a success
            // in onDeviceConnectionChanged: the MAC and a non-blank name are saved, the success
            // signals are posted and the state is reset.
            if (GadgetsBleManager.isDeviceConnected(deviceAddress) && GadgetsBleManager.isDeviceReady(deviceAddress)) {
                AppLog.i(TAG, "连接超时检测触发，但设备 $deviceAddress 实际已处于连接就绪态，转换为连接成功")
                MySPUtils.setDeviceMac(deviceAddress)
                currentConnectingDeviceItem?.deviceName?.takeIf { it.isNotBlank() }?.let {
                    PreferenceHelper.setDeviceName(it)
                }
                _isConnectSuccess.value = true
                _qrCodeScanResult.value = StringUtils.getString(R.string.connection_success)
                resetReconnectState()
                return
            }
        }

        _errorMessage.value = StringUtils.getString(R.string.connection_timeout)
        // 首次连接超时：从搜索列表和蓝牙管理库中移除设备
        if (isFirstTimeConnection) {
            removeDeviceFromScanResults()
        }
        // A retry still waiting in its 2-second delay then sees isReconnecting false and does
        // nothing.
        resetReconnectState()
        _shouldExitOnTimeout.value = true
    }

    /**
     * 检查设备是否已经在列表中（蓝牙库中的设备列表）
     */
    private suspend fun isDeviceAlreadyInList(macAddress: String?): Boolean {
        // A null MAC is treated as not listed without asking the library, which makes
        // connectToDevice treat the attempt as a first-time connection.
        return macAddress != null && GadgetsBleManager.isDeviceInList(macAddress)
    }

    /**
     * 解析设备信息
     */
    private fun parseDeviceRecordInfo(result: ScanResult): RecordInfoModel? {
        // A null result makes both scan callbacks drop the hit.
        return GadgetsBleManager.parseDeviceRecordInfo(result)
    }


    /**
     * 从蓝牙管理库和搜索列表中移除当前连接中的设备
     */
    private fun removeDeviceFromScanResults() {
        // The list is read when the coroutine runs, so the item is removed from the list as it
        // stands at that moment.
        currentConnectingDeviceItem?.let { item ->
            viewModelScope.launch {
                AppLog.d(TAG, "首次连接超时，从蓝牙库移除设备: ${item.macAddress}")
                GadgetsBleManager.unbindDevice(item.macAddress)
                // 同时从搜索列表移除
                val currentList = _scanResults.value ?: emptyList()
                _scanResults.value = currentList.filter { it.macAddress != item.macAddress }
            }
        }
    }

    /**
     * 重置重连状态
     * 清理所有重连相关的状态，但不清理 PreferenceHelper 中的设备名和 SP 中的缓存
     */
    private fun resetReconnectState() {
        // Leaves selectedDevice and scanTimeoutJob untouched; onDeviceConnectionChanged clears
        // selectedDevice itself.
        connectionTimeoutJob?.cancel()
        connectionTimeoutJob = null
        reconnectCount = 0
        isReconnecting = false
        // Because this flag is cleared here, the failure and timeout paths read it before calling
        // reset.
        isFirstTimeConnection = false
        currentConnectingDeviceItem = null
        _isConnecting.value = false
        _currentConnectingDevice.value = null
    }

    /**
     * 解析设备名
     */
    private fun resolveDeviceName(result: ScanResult): String {
        // Prefers the advertised name, then the platform name, skipping blank values: an
        // advertised '  ' with a platform name 'W1 ' gives 'W1', and two blanks give Unknown.
        return result.scanRecord?.deviceName?.trim()?.takeIf { it.isNotEmpty() }
            ?: result.device.name?.trim()?.takeIf { it.isNotEmpty() }
            ?: "Unknown"
    }

    /**
     * 重试连接
     */
    private fun retryConnection() {
        // Retries with the item's original fields, not the status-text copy. The flags are checked
        // again after the 2-second pause, so a success, reset or stopReconnecting during the wait
        // cancels the retry.
        currentConnectingDeviceItem?.let { device ->
            viewModelScope.launch {
                delay(2000) // 延迟2秒后重试
                if (isReconnecting && reconnectCount <= MAX_RECONNECT_ATTEMPTS) {
                    GadgetsBleManager.connectDevice(device.device, device.deviceInfo, device.deviceName)
                }
            }
        }
    }

    /**
     * 启动连接超时
     */
    private fun startConnectionTimeout() {
        connectionTimeoutJob?.cancel()
        // Success, final failure, timeout and stopReconnecting all cancel this job through
        // resetReconnectState.
        connectionTimeoutJob = viewModelScope.launch {
            delay(CONNECTION_TIMEOUT_MS)
            handleConnectionTimeout()
        }
    }

    /**
     * 启动扫描超时定时器（15 秒内未发现设备则发出提示信号）
     */
    private fun startScanTimeout() {
        cancelScanTimeout()
        scanTimeoutJob = viewModelScope.launch {
            delay(SCAN_TIMEOUT_MS)
            // Checked once after 15 s: the tip is raised only if scanning is still on and the list
            // is empty. A listed device, or a stopScan that has already cancelled this job,
            // suppresses it.
            val scanning = _isScanning.value ?: false
            val results = _scanResults.value
            val noDeviceFound = results.isNullOrEmpty()
            if (scanning && noDeviceFound) {
                _shouldShowScanTimeoutTip.value = true
            }
        }
    }

    /**
     * 更新连接状态文本
     */
    private fun updateConnectingStatusText() {
        // Publishes a copy of the item whose deviceName holds display text: while reconnecting
        // with count 2 it shows the retrying text with 2 of 3, otherwise the plain connecting
        // text. Nothing happens when no device is being connected.
        currentConnectingDeviceItem?.let { item ->
            val statusText = if (isReconnecting && reconnectCount > 0) {
                StringUtils.getString(R.string.retrying_connection_device, item.deviceName, reconnectCount, MAX_RECONNECT_ATTEMPTS)
            } else {
                StringUtils.getString(
                    R.string.connecting_device,
                    item.deviceName
                )
            }
            _currentConnectingDevice.value = item.copy(deviceName = statusText)
        }
    }

    /**
     * 清空设备列表
     */
    fun clearDevices() {
        _scanResults.value = emptyList()
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        // LiveData replays its last value to each new observer, so these clear methods let a
        // consumer stop a handled message or signal from reappearing.
        _errorMessage.value = null
    }

    /**
     * 清除QR码扫描结果
     */
    fun clearQrCodeResult() {
        _qrCodeScanResult.value = null
    }

    /** 清除扫描超时提示信号 */
    fun clearScanTimeoutTip() {
        _shouldShowScanTimeoutTip.value = false
    }

    /**
     * 连接到设备
     * @param device 蓝牙设备信息
     *
     * 逻辑：
     * 1. 连接新设备前，先向所有已连接的老设备下发取消激活 SET 0x17（Active=0, Reason=0x01 switch）
     * 2. 随后断开其余所有已知老设备，再连接新设备
     */
    fun connectToDevice(device: BluetoothDeviceItem) {
        // 1. 停止扫描
        stopScan()

        // 2. 重置重连状态
        reconnectCount = 0
        // These fields are set synchronously before the coroutine starts, so connection events can
        // be matched to this device at once; isFirstTimeConnection is set later, inside the
        // coroutine.
        isReconnecting = false
        currentConnectingDeviceItem = device

        _isConnecting.value = true
        _currentConnectingDevice.value = device
        selectedDevice = device.device

        // A single coroutine keeps the order fixed: deactivate writes, the optional pause, the
        // disconnects, then the connect.
        viewModelScope.launch {
            // 3. 连接新设备前：先收集当前已知的全部已连接设备
            val knownConnected = BleDeviceManager.getConnectedDeviceAddresses()
            val savedMac = MySPUtils.getDeviceMac()
            // Candidates are the connected addresses plus the saved MAC, deduplicated and without
            // the target: connected [A, B], saved B and target B give [A].
            val candidates = (knownConnected + listOfNotNull(savedMac.takeIf { !it.isNullOrEmpty() }))
                .distinct()
                .filterNot { it.equals(device.macAddress, ignoreCase = true) } // 排除新设备自身（重连场景）

            val configRepository = AiGlassesDeviceConfigRepository.getInstance()
            var sentDeactivate = false

            for (mac in candidates) {
                // 仅对支持 AppActiveSetting 且当前已连接的老设备下发
                if (GadgetsBleManager.isDeviceConnected(mac) &&
                    configRepository.isAppActiveSupported(mac)
                ) {
                    // A failed write is logged and the loop moves on, so one device's error does
                    // not block the others or the new connection.
                    try {
                        AppLog.i(TAG, "扫码/搜索连接新设备：向旧设备 $mac 下发会话取消激活 SET 0x17 (Active=0, Reason=0x01 switch)")
                        val data = SendData.getAiGlassesAppActiveSetting(false, 0x01.toByte())
                        GadgetsBleManager.writeData(mac, data, DataSendPriority.HIGH, "连接新设备取消旧设备会话Active(SET 0x17)")
                        sentDeactivate = true
                    } catch (e: Exception) {
                        AppLog.w(TAG, "连接新设备向旧设备 $mac 下发取消激活失败: ${e.message}")
                    }
                }
            }

            // 已下发取消激活时稍等片刻
            if (sentDeactivate) {
                // The pause is taken only when at least one deactivate was written; otherwise the
                // disconnects start at once.
                kotlinx.coroutines.delay(250)
            }

            // 4. 断开其余所有已知老设备
            for (mac in candidates) {
                AppLog.i(TAG, "准备连接新设备 ${device.macAddress}，断开已知老设备 $mac")
                // Every candidate is disconnected, including those that got no deactivate because
                // they were not connected or lack support for it.
                BleDeviceManager.disconnectDevice(mac)
            }

            // 判断是否为首次连接
            isFirstTimeConnection = !isDeviceAlreadyInList(device.macAddress)
            // Computed after the old devices are disconnected and just before connecting. It later
            // decides whether a final failure or a timeout unbinds the device.
            AppLog.d(TAG, "连接设备: ${device.macAddress}, 是否首次连接: $isFirstTimeConnection")
            GadgetsBleManager.connectDevice(device.device, device.deviceInfo, device.deviceName)
        }
        // 5. 启动连接超时定时器
        startConnectionTimeout()
    }
    /**
     * Part of the same connection state as the fields above; it is set only in connectToDevice and
     * cleared by resetReconnectState.
     */
    private var isFirstTimeConnection = false

    /**
     * 初始化QR码扫描配置
     */
    fun initQrCodeScan() {
        // Only stores this configuration on the QrManager singleton; nothing here opens the
        // scanner.
        val config = QrConfig.Builder()
            .setDesText(StringUtils.getString(R.string.scan_qrcode_des))
            .setShowDes(true)
            .setShowLight(true)
            .setShowTitle(true)
            .setShowAlbum(false)
            .setCornerColor(0)
            .setLineColor(ColorUtils.getColor(R.color.theme_color))
            .setLineSpeed(2000)
            .setScanType(QrConfig.TYPE_QRCODE)
            .setScanViewType(1)
            .setCustombarcodeformat(13)
            .setPlaySound(true)
            .setNeedCrop(true)
            .setIsOnlyCenter(true)
            .setTitleText(StringUtils.getString(R.string.scan_qrcode))
            .setTitleBackgroudColor(ColorUtils.getColor(R.color.theme_color))
            .setTitleTextColor(0xFFFFFFFF.toInt())
            .setShowZoom(false)
            .setAutoZoom(false)
            .setFingerZoom(true)
            .setScreenOrientation(1)
            .create()
        QrManager.getInstance().init(config)
    }

    /**
     * 处理QR码扫描结果
     * @param result 扫描到的字符串结果
     */
    fun processQrCodeResult(result: String?) {
        // Every rejection path posts the same not-found message.
        when {
            result == null || StringUtils.isTrimEmpty(result) -> {
                _errorMessage.value = "未找到设备"
            }
            result.contains("m=") -> {
                // The text after the first m= is used as the MAC, for example x?m=AABBCCDDEEFF
                // gives AABBCCDDEEFF; if m= appears again, only the second part is kept.
                val strList = result.split("m=")
                if (strList.size < 2) {
                    _errorMessage.value = "未找到设备"
                    return
                }

                var macAddress = strList[1]

                // 如果 MAC 地址没有冒号，每两位插入冒号并去掉末尾多余字符
                if (macAddress.contains(":").not()) {
                    // Adds a colon after each pair and drops the last one: AABBCCDDEEFF becomes
                    // AA:BB:CC:DD:EE:FF. Only this branch uppercases the address.
                    macAddress = Regex("(.{2})").replace(macAddress) { it.value + ":" }.uppercase(Locale.ROOT)
                    macAddress = macAddress.dropLast(1).trim()
                }

                // 校验 MAC 地址格式
                if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                    _errorMessage.value = "未找到设备"
                    return
                }

                // 在扫描列表中查找设备
                val devices = _scanResults.value
                // Only devices already in the current search list can be connected from a QR code,
                // and the comparison is case-sensitive.
                val foundDevice = devices?.find { it.macAddress == macAddress }

                if (foundDevice != null) {
                    // 找到设备，直接连接
                    connectToDevice(foundDevice)
                } else {
                    // 未找到设备
                    _errorMessage.value = "未找到设备"
                }
            }
            else -> {
                // 其他格式的结果不处理
                _errorMessage.value = "未找到设备"
            }
        }
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        // Also stops the 15-second tip timer. connectToDevice calls this first, so connecting
        // always ends the scan.
        _isScanning.value = false
        BluetoothScanHelper.stopScan()
        cancelScanTimeout()
    }

    /**
     * 开始扫描
     * 同时重置扫描超时提示信号，并启动 15 秒无设备超时检测
     */
    fun startScan() {
        // The list is emptied before the scan starts, so devices from an earlier scan only
        // reappear once they are found again.
        _isScanning.value = true
        _scanResults.value = emptyList()
        _shouldShowScanTimeoutTip.value = false
        BluetoothScanHelper.setOnScanListener(scanCallback)
        BluetoothScanHelper.startScan()
        startScanTimeout()
    }

    /**
     * 设备连接状态变化回调
     * @param isConnected 是否已连接
     * @param macAddress 连接状态变化的设备 MAC 地址，用于与 selectedDevice 核对，防止旧设备断开事件误判为新设备连接失败
     * @param status 连接状态码（未使用）
     */
    fun onDeviceConnectionChanged(
        isConnected: Boolean,
        macAddress: String?,
        status: Int
    ) {
        // The target address comes from selectedDevice or the current item and is compared with
        // the event MAC case-insensitively. An event without a MAC counts as the current attempt
        // whenever a connect is in progress. On a connect event, the library reporting the target
        // as connected also counts as a match.
        val connectingAddress = selectedDevice?.address ?: currentConnectingDeviceItem?.macAddress
        val addressMatchesSelected = !connectingAddress.isNullOrEmpty() &&
            GadgetsBleManager.isDeviceConnected(connectingAddress)
        val connectedMacIsCurrentConnecting = when {
            macAddress.isNullOrEmpty() -> _isConnecting.value == true && connectingAddress != null
            else -> (connectingAddress?.equals(macAddress, ignoreCase = true) == true) ||
                (isConnected && addressMatchesSelected)
        }

        if (isConnected) {
            // Connect events for other devices are ignored unless the library reports the target
            // itself as connected.
            if (!connectedMacIsCurrentConnecting && !addressMatchesSelected) {
                return
            }

            // 连接成功时，统一写入本地地址与设备名
            val resolvedAddress = when {
                // The target is preferred when the addresses differ: a connect event from A while
                // connecting to B saves B, because reaching this point means the library reported
                // B connected. A missing event MAC also falls back to the target.
                macAddress.isNullOrEmpty() -> connectingAddress
                !connectingAddress.isNullOrEmpty()
                    && !macAddress.equals(connectingAddress, ignoreCase = true) -> connectingAddress
                else -> macAddress
            }
            if (resolvedAddress != null) {
                MySPUtils.setDeviceMac(resolvedAddress)
                val deviceNameForSave = currentConnectingDeviceItem?.deviceName?.takeIf { it.isNotBlank() }
                if (deviceNameForSave != null) {
                    PreferenceHelper.setDeviceName(deviceNameForSave)
                    AppLog.i(TAG, "设备连接成功，已写入 PreferenceHelper.deviceName: $deviceNameForSave")
                }
                AppLog.i(TAG, "设备连接成功，已写入 MySPUtils: $resolvedAddress")
            }

            _isConnectSuccess.value = true
            _qrCodeScanResult.value = StringUtils.getString(R.string.connection_success)
            resetReconnectState()
        } else {
            // A disconnect from a different device returns here without touching the retry state.
            if (!connectedMacIsCurrentConnecting) {
                // 可能是旧设备断开事件，不占用状态机
                return
            }
            handleConnectionFailure()
        }

        // 成功或最终失败时清理 selectedDevice（非重连中时）
        if (isConnected || !isReconnecting) {
            // selectedDevice is kept while a retry is pending, so later events still resolve the
            // target; after success or a final failure it is cleared.
            selectedDevice = null
        }
    }

    /**
     * 停止重连并清理状态
     */
    fun stopReconnecting() {
        // Clearing the flags makes any retry waiting in its delay do nothing; selectedDevice stays
        // set.
        resetReconnectState()
    }

    /**
     * 暂停重连机制
     */
    fun pauseReconnection() {
        // Acts on the library's own reconnection, which is separate from this class's retry
        // counter and flags.
        GadgetsBleManager.pauseReconnection()
    }

    /**
     * 恢复重连机制
     */
    fun resumeReconnection() {
        GadgetsBleManager.resumeReconnection()
    }

}

/*
 * Runs a watch-pairing screen with five states, and setBindState shows exactly one container for
 * the current state. The Next, pull-to-refresh and rescan actions each pass through
 * ensureBluetoothReady before asking the view model to clear the list and scan. Tapping a device
 * connects to it, or jumps straight to SUCCESS if the view model reports that device as already
 * connected. The LiveData observers in initData and the onDeviceConnectionChanged callback move
 * the screen between states as results, timeouts, errors and connection success arrive. bindState
 * and hasStartedScan are shared by listeners, observers and the broadcast receiver, and are saved
 * and restored across recreation.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.bluetooth.BluetoothDeviceItem
import com.fenrozo.smartwatch.app.databinding.ActivityHomeScanningDevicesBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapter.DeviceScanAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.BluetoothScanViewModel
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper

/**
 * 首页扫描设备页面
 *
 * 页面状态流程：
 * PREPARATION（配对准备）→ 点击"下一步"后开始扫描 → SCANNING（选择设备配对）
 * SCANNING 扫描结束或超时仍无设备 → NOT_FOUND（搜寻不到设备），可重新扫描
 * 点击设备连接 → CONNECTING（正在连接，隐藏标题栏，禁止返回）
 * 连接成功 → SUCCESS（绑定成功），返回主页时保存 MAC 并返回 RESULT_OK
 */
class HomeScanningDevicesActivity : BaseMvvmActivity<ActivityHomeScanningDevicesBinding, BluetoothScanViewModel>(
    R.layout.activity_home_scanning_devices
) {
    
    /**
     * 页面状态枚举
     */
    enum class BindState {
        /** 配对准备页 */
        PREPARATION,
        /** 设备列表 / 选择设备配对 */
        SCANNING,
        /** 搜寻不到设备页 */
        NOT_FOUND,
        /** 正在连接设备 */
        CONNECTING,
        /** 配对成功页 */
        SUCCESS,
    }
    
    /**
     * Lateinit and assigned in initView, so initView must run before the scanResults observer or
     * the connect listener touch it.
     */
    private lateinit var deviceAdapter: DeviceScanAdapter
    
    /** 标识蓝牙关闭弹窗是否正在显示，防止重复弹窗 */
    private var bluetoothDialogShowing = false
    /** 标识位置未打开弹窗是否正在显示，防止重复弹窗 */
    private var locationDialogShowing = false
    /** 标识是否已经真正启动过扫描 */
    private var hasStartedScan = false
    /** 蓝牙开关状态广播接收器 */
    private val bluetoothStateReceiver = ScanStateReceiver()
    
    /**
     * Only setBindState assigns this; observers, back handling and the receiver read it to decide
     * whether a transition applies.
     */
    private var bindState: BindState = BindState.PREPARATION
    
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        
        // 注册蓝牙广播接收器
        registerBluetoothStateReceiver()
        
        // 初始化 ViewModel 数据
        mViewModel.initQrCodeScan()
        
        // ✅ 观察 ViewModel 的 LiveData，使用 Activity 作为 LifecycleOwner 保证生命周期关联
        mViewModel.scanResults.observe(this) { devices ->
                deviceAdapter.updateDevices(devices!!)
                // Any new result list stops the refresh spinner; the isScanning observer sets it
                // again whenever the scanning flag changes.
                mBinding.swipeRefresh.isRefreshing = false
                updateScanViewVisibility() // 扫描结果变化时更新界面
        }
        
        mViewModel.isScanning.observe(this) { isScanning ->
            mBinding.swipeRefresh.isRefreshing = isScanning
            updateScanViewVisibility() // isScanning 变化时更新界面
            // All three conditions are needed: scanning stopped, the list page is showing, and a
            // scan was started here. A stale false delivered when the observer attaches while on
            // PREPARATION therefore changes nothing.
            if (!isScanning && bindState == BindState.SCANNING && hasStartedScan) {
                // 扫描结束且列表为空 → 搜寻不到设备
                val results = mViewModel.scanResults.value ?: emptyList()
                // If any device was found, the page stays on SCANNING and shows the list.
                if (results.isEmpty()) {
                    // 进入阶段 3：搜寻不到设备
                    setBindState(BindState.NOT_FOUND)
                }
            }
        }
        
        // Only true is acted on; a false value leaves the page as it is, and leaving CONNECTING on
        // failure is handled by the errorMessage observer.
        mViewModel.isConnecting.observe(this) { isConnecting ->
            if (isConnecting) {
                // 进入正在连接状态
                setBindState(BindState.CONNECTING)
            }
        }
        
        mViewModel.currentConnectingDevice.observe(this) { device ->
            // 有正在连接的设备且尚未成功时进入 CONNECTING
            if (device != null && bindState != BindState.SUCCESS) {
                // Any non-null device moves the page to CONNECTING from any state except SUCCESS,
                // including PREPARATION or NOT_FOUND.
                setBindState(BindState.CONNECTING)
            }
        }
        
        // PREPARATION is accepted as well as CONNECTING, so a success value seen on the
        // preparation page still leads to SUCCESS.
        mViewModel.isConnectSuccess.observe(this) { isSuccess ->
            if (isSuccess == true && (bindState == BindState.CONNECTING || bindState == BindState.PREPARATION)) {
                // 获取刚连接成功的 MAC 地址
                val connectedDevice = mViewModel.currentConnectingDevice.value
                // Prefers the device being connected and falls back to the stored MAC; an empty
                // string is never written.
                val connectedMac = connectedDevice?.macAddress 
                    ?: MySPUtils.getDeviceMac()
                
                // 确保 MAC 地址已保存
                connectedMac?.let { mac ->
                    if (mac.isNotEmpty()) {
                        MySPUtils.setDeviceMac(mac)
                    }
                }
                
                AppLog.i(TAG, "已观察到设备连接成功，切换至 SUCCESS 状态")
                // 切换到连接成功状态
                setBindState(BindState.SUCCESS)
            }
        }
        
        mViewModel.errorMessage.observe(this) { errorMessage ->
            errorMessage?.let {
                // The error is cleared right after the toast. Outside CONNECTING an error only
                // shows the toast and keeps the current page.
                ToastUtils.showShort(it)
                mViewModel.clearError()
                if (bindState == BindState.CONNECTING) {
                    // 连接失败 → 回阶段 3
                    setBindState(BindState.NOT_FOUND)
                }
            }
        }
        
        // Uses the same gate as the isScanning observer; either observer may be the one that moves
        // an empty scan to NOT_FOUND, and the other then fails the SCANNING check.
        mViewModel.shouldShowScanTimeoutTip.observe(this) { shouldShow ->
            if (shouldShow && bindState == BindState.SCANNING && hasStartedScan) {
                // 扫描超时且没有设备 → 跳转阶段 3
                val results = mViewModel.scanResults.value ?: emptyList()
                if (results.isEmpty()) {
                    setBindState(BindState.NOT_FOUND)
                }
            }
        }
    }
    
    /**
     * Builds the list and chooses the starting page, either restored from saved state or derived
     * from the view model.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        
        // 初始化适配器
        deviceAdapter = DeviceScanAdapter()
        
        // 设置 RecyclerView
        mBinding.recyclerDevices.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerDevices.adapter = deviceAdapter
        
        // 恢复配对状态（配置变更重建时保持当前页面）
        val restoredState = savedInstanceState?.getString(KEY_BIND_STATE)?.let {
            // runCatching turns an unknown saved name into null instead of letting valueOf throw,
            // so the view-model-derived state is used instead.
            runCatching { BindState.valueOf(it) }.getOrNull()
        }
        hasStartedScan = savedInstanceState?.getBoolean(KEY_HAS_STARTED_SCAN, false) ?: false
        
        // 根据 VM 状态初始化到对应页面
        val initState = restoredState ?: when {
            // A restored state wins. Otherwise success takes precedence over connecting, and
            // anything else starts on PREPARATION.
            mViewModel.isConnectSuccess.value == true -> BindState.SUCCESS
            mViewModel.isConnecting.value == true -> BindState.CONNECTING
            else -> BindState.PREPARATION
        }
        setBindState(initState)
    }
    
    override fun initListener() {
        super.initListener()
        
        // 返回键拦截封装
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back handling for the dispatcher: it is blocked while CONNECTING, returns RESULT_OK
            // on SUCCESS and performs the default action otherwise.
            override fun handleOnBackPressed() {
                // 根据当前状态处理返回键
                if (bindState == BindState.CONNECTING) {
                    // 连接中不允许返回
                    ToastUtils.showShort(getString(R.string.connecting_device_message2))
                    return
                }
                if (bindState == BindState.SUCCESS) {
                    // 连接成功都是返回主页
                    returnToMainPage()
                    return
                }
                
                // 恢复默认返回功能（正常返回结束当前 Activity）
                isEnabled = false
                // The callback is disabled before re-dispatching so that the dispatcher falls
                // through to the default behaviour instead of calling this handler again.
                onBackPressedDispatcher.onBackPressed()
            }
        })
        
        // --- 阶段 1: 准备页 ---
        mBinding.btnHeaderClose.setOnClickListener {
            // On the success page the close button still saves the MAC and returns RESULT_OK; on
            // any other page it finishes without a result.
            if (bindState == BindState.SUCCESS) {
                returnToMainPage()
            } else {
                finish()
            }
        }
        mBinding.btnPrepNext.setOnClickListener {
            // "下一步"：跳转阶段 2 → 立刻触发扫描
            ensureBluetoothReady {
                // 跳转阶段 2
                mViewModel.clearDevices()
                // setBindState runs before hasStartedScan is set. On the first Next, with nothing
                // scanning and no results, updateScanViewVisibility computes showListOnly = !false
                // && (false || false) = false and shows the empty view.
                setBindState(BindState.SCANNING)
                
                // 启动自动扫描
                hasStartedScan = true
                // From here on the observers may switch to NOT_FOUND once the scan ends empty or
                // times out.
                mViewModel.startScan()
            }
        }
        
        // --- 阶段 2: 设备列表页 ---
        // 下拉刷新
        mBinding.swipeRefresh.setOnRefreshListener {
            ensureBluetoothReady {
                // 清空当前设备列表
                mViewModel.clearDevices()
                
                // 重新扫描
                mViewModel.stopScan()
                // stopScan comes first so that a scan already running is restarted rather than
                // overlapped.
                setBindState(BindState.SCANNING)
                
                hasStartedScan = true
                mViewModel.startScan()
            }
        }
        
        // 适配器连接点击回调
        deviceAdapter.setOnConnectClickListener { device, _ ->
            // 如果设备已经连接，直接跳到成功页
            if (mViewModel.isDeviceConnected(device.macAddress)) {
                // Skips the connection attempt, so nothing is saved until returnToMainPage
                // resolves the MAC.
                setBindState(BindState.SUCCESS)
                return@setOnConnectClickListener
            }
            // 进入正在连接状态
            setBindState(BindState.CONNECTING)
            // 发起连接
            mViewModel.connectToDevice(device)
        }
        
        // --- 阶段 3: 搜寻设备页重试 ---
        mBinding.btnRescan.setOnClickListener {
            ensureBluetoothReady {
                // 清空设备列表后重新扫描
                mViewModel.clearDevices()
                
                mViewModel.stopScan()
                // Moves from NOT_FOUND back to the list page. Because hasStartedScan is already
                // true, the list shows alone until isScanning reports true.
                setBindState(BindState.SCANNING)
                
                hasStartedScan = true
                mViewModel.startScan()
            }
        }
        
        // --- 阶段 5: 配对成功页 ---
        mBinding.btnStartJourney.setOnClickListener {
            // Same exit as back or close on the success page.
            returnToMainPage()
        }
    }
    
    override fun initImmersionBar() {
        // With a light skin and skinEnabled, both bars take the page colour with dark icons;
        // otherwise the navigation bar uses a fixed colour with light icons.
        ImmersionBar.with(this)
            .statusBarColorInt(SkinManager.resolveColor(this, R.attr.skinBgPage))
            .statusBarDarkFont(SkinManager.isLight() && skinEnabled)
            .apply {
                if (SkinManager.isLight() && skinEnabled) {
                    navigationBarColorInt(SkinManager.resolveColor(this@HomeScanningDevicesActivity, R.attr.skinBgPage))
                    navigationBarDarkIcon(true)
                } else {
                    navigationBarColor(R.color.home_bottom_color)
                    navigationBarDarkIcon(false)
                }
            }
            .fitsSystemWindows(true)
            .init()
    }
    
    /**
     * 页面暂停时停止扫描
     */
    override fun onPause() {
        super.onPause()
        // This class has no onResume, so a scan stopped here restarts only through refresh, rescan
        // or the Bluetooth-on broadcast, while the page can remain on SCANNING.
        mViewModel.stopScan()
    }
    
    /**
     * 摧毁当前页
     */
    override fun onDestroy() {
        // Resets the dialog guards and stops reconnecting and scanning. clearQrCodeResult pairs
        // with initQrCodeScan in initData.
        super.onDestroy()
        
        // 注销蓝牙广播接收器
        unregisterBluetoothStateReceiver()
        
        // 重置弹窗标识
        bluetoothDialogShowing = false
        locationDialogShowing = false
        
        // 停止重连和扫描
        mViewModel.stopReconnecting()
        mViewModel.stopScan()
        
        // 清理二维码扫描结果
        mViewModel.clearQrCodeResult()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initView through the same keys; the state is stored by enum name.
        outState.putString(KEY_BIND_STATE, bindState.name)
        outState.putBoolean(KEY_HAS_STARTED_SCAN, hasStartedScan)
    }
    
    /**
     * Runs alongside the isConnectSuccess observer. Whichever switches to SUCCESS first wins, and
     * the other then sees SUCCESS and skips its branch.
     */
    override fun onDeviceConnectionChanged(isConnected: Boolean, macAddress: String?, status: Int) {
        super.onDeviceConnectionChanged(isConnected, macAddress, status)
        
        // 通知 ViewModel 处理
        mViewModel.onDeviceConnectionChanged(isConnected, macAddress, status)

        // 如果连接成功且当前处于连接过程中，直接切换到成功状态
        if (isConnected && bindState == BindState.CONNECTING) {
            // MAC precedence: a non-empty callback MAC first, then the device being connected,
            // then the stored MAC.
            val finalMac = macAddress?.takeIf { it.isNotEmpty() }
                ?: mViewModel.currentConnectingDevice.value?.macAddress
                ?: MySPUtils.getDeviceMac()
            
            finalMac?.let {
                if (it.isNotEmpty()) MySPUtils.setDeviceMac(it)
            }
            AppLog.i(TAG, "onDeviceConnectionChanged 收到连接成功且处于 CONNECTING 状态，切换至 SUCCESS 状态")
            setBindState(BindState.SUCCESS)
        }
    }
    
    /**
     * Mirrors the dispatcher's rules for the hardware back key, but outside CONNECTING and SUCCESS
     * it calls finish directly. Every back press is consumed, and other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bindState == BindState.CONNECTING) {
                ToastUtils.showShort(getString(R.string.connecting_device_message2))
                return true
            }
            if (bindState == BindState.SUCCESS) {
                returnToMainPage()
                return true
            }
            finish()
            return true
        }
        
        return false
    }
    
    /** 保存 MAC 地址后以 RESULT_OK 返回主页 */
    private fun returnToMainPage() {
        // Resolves the MAC the same way as the success observer, stops reconnecting, then finishes
        // with RESULT_OK.
        AppLog.i(TAG, "returnToMainPage: 停止重连并返回主页 RESULT_OK")
        
        // 确保 MAC 地址已保存
        val mac = mViewModel.currentConnectingDevice.value?.macAddress 
            ?: MySPUtils.getDeviceMac()
        mac?.let {
            if (it.isNotEmpty()) MySPUtils.setDeviceMac(it)
        }
        
        // 停止重连
        mViewModel.stopReconnecting()
        
        setResult(RESULT_OK)
        finish()
    }
    
    /**
     * 切换到指定页面状态
     * 只显示当前状态对应的容器，其余隐藏
     */
    private fun setBindState(state: BindState) {
        // Performs no transition checks, so any state can follow any other, and re-applying the
        // same state only redraws it (SUCCESS also calls stopReconnecting again).
        bindState = state
        
        mBinding.containerPreparation.visibility = if (state == BindState.PREPARATION) View.VISIBLE else View.GONE
        mBinding.containerDeviceList.visibility = if (state == BindState.SCANNING) View.VISIBLE else View.GONE
        mBinding.containerNotFound.visibility = if (state == BindState.NOT_FOUND) View.VISIBLE else View.GONE
        mBinding.containerConnecting.visibility = if (state == BindState.CONNECTING) View.VISIBLE else View.GONE
        mBinding.containerSuccess.visibility = if (state == BindState.SUCCESS) View.VISIBLE else View.GONE
        
        // 根据状态设置标题栏的显示和标题
        when (state) {
            BindState.PREPARATION -> {
                mBinding.headerBar.visibility = View.VISIBLE
                mBinding.tvHeaderTitle.text = getString(R.string.pairing_preparation)
            }
            BindState.SCANNING -> {
                mBinding.headerBar.visibility = View.VISIBLE
                mBinding.tvHeaderTitle.text = getString(R.string.select_device_to_connect)
                // Only SCANNING refreshes the inner views, since updateScanViewVisibility returns
                // early in every other state.
                updateScanViewVisibility()
            }
            BindState.NOT_FOUND -> {
                mBinding.headerBar.visibility = View.VISIBLE
                mBinding.tvHeaderTitle.text = getString(R.string.no_device_found)
            }
            BindState.CONNECTING -> {
                // Hiding the header also hides its close button; together with the back handling,
                // this leaves no way out while connecting.
                mBinding.headerBar.visibility = View.GONE
            }
            BindState.SUCCESS -> {
                // 绑定成功后停止重连
                mViewModel.stopReconnecting()
                mBinding.headerBar.visibility = View.VISIBLE
                mBinding.tvHeaderTitle.text = getString(R.string.bind_success)
            }
        }
    }
    
    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and initView.
         */
        private const val KEY_BIND_STATE = "key_bind_state"
        private const val KEY_HAS_STARTED_SCAN = "key_has_started_scan"
    }
    
    /** 蓝牙开关状态广播接收器 */
    private inner class ScanStateReceiver : BroadcastReceiver() {
        /**
         * Reacts only to adapter on/off changes; other states, such as turning on or turning off,
         * match no branch.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra becomes ERROR, which matches no branch and is ignored.
                    val bluetoothState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    when (bluetoothState) {
                        BluetoothAdapter.STATE_ON -> {
                            AppLog.i(TAG, "蓝牙已开启")
                            // Cleared so that a later failed readiness check can show the
                            // Bluetooth dialog again.
                            bluetoothDialogShowing = false
                            // 如果已在扫描中，重新启动扫描
                            if (bindState == BindState.SCANNING && hasStartedScan) {
                                // The scan restarts only if the user had already started scanning
                                // on the list page, and runs on the UI thread after 500 ms rather
                                // than inside onReceive.
                                ViewUtils.runOnUiThreadDelayed(::startScanOnUiThread, 500L)
                            }
                        }
                        BluetoothAdapter.STATE_OFF -> {
                            AppLog.i(TAG, "蓝牙已关闭")
                            // 停止扫描
                            mViewModel.stopScan()
                        }
                    }
                }
            }
        }

        private fun startScanOnUiThread() {
            mViewModel.startScan()
        }
    }
    
    /**
     * 确认蓝牙和定位均已开启后执行 onEnabled，否则停止刷新并弹窗提示
     */
    private fun ensureBluetoothReady(onEnabled: () -> Unit) {
        // A null adapter is treated the same as Bluetooth being off. Bluetooth is checked before
        // location, so at most one dialog appears per call.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            // The swipe gesture has already turned the spinner on, so it is cleared here when
            // nothing will be scanned.
            mBinding.swipeRefresh.isRefreshing = false
            showBluetoothDisabledDialog()
            return
        }
        if (BleUtils.isEnableGps()) {
            onEnabled()
        } else {
            mBinding.swipeRefresh.isRefreshing = false
            showLocationDisabledDialog()
        }
    }

    /**
     * 打开系统蓝牙设置页
     */
    private fun openBluetoothSettings() {
        // Falls back to the general settings page; if that also fails, the error is ignored and
        // nothing opens.
        try {
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        } catch (e: Exception) {
            // 蓝牙设置页不可用时打开系统设置首页
            try {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 打开系统定位服务设置页
     */
    private fun openLocationSettings() {
        try {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } catch (e: Exception) {
            try {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 注册蓝牙状态广播接收器
     */
    private fun registerBluetoothStateReceiver() {
        // Only ACTION_STATE_CHANGED is registered, matching the single action that
        // ScanStateReceiver handles.
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        RegisterReceiverHelper.registerReceiver(this, bluetoothStateReceiver, filter)
    }

    /**
     * 注销蓝牙状态广播接收器
     */
    private fun unregisterBluetoothStateReceiver() {
        try {
            // unregisterReceiver throws when the receiver is not registered; that failure is
            // logged and ignored.
            unregisterReceiver(bluetoothStateReceiver)
        } catch (e: Exception) {
            AppLog.w(TAG, "注销蓝牙状态接收器失败", e)
        }
    }

    /**
     * 蓝牙未开启时弹窗提示去设置中打开
     */
    private fun showBluetoothDisabledDialog() {
        // The guard is cleared in both onConfirm and onCancel, and also by the Bluetooth-on
        // broadcast and onDestroy.
        if (bluetoothDialogShowing) return
        bluetoothDialogShowing = true
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.tips),
            message = getString(R.string.please_enable_bluetooth),
            confirmText = getString(R.string.go_to_settings),
            cancelText = getString(R.string.cancel),
            cancelable = true,
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    bluetoothDialogShowing = false
                    openBluetoothSettings()
                }

                override fun onCancel() {
                    bluetoothDialogShowing = false
                }
            }
        )
    }

    /**
     * 定位服务未开启时弹窗提示去设置中打开
     */
    private fun showLocationDisabledDialog() {
        // Same guard pattern as the Bluetooth dialog, but cleared only by the dialog callbacks and
        // onDestroy.
        if (locationDialogShowing) return
        locationDialogShowing = true
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.tips),
            message = getString(R.string.open_location_tips),
            confirmText = getString(R.string.go_to_settings),
            cancelText = getString(R.string.cancel),
            cancelable = true,
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    locationDialogShowing = false
                    openLocationSettings()
                }

                override fun onCancel() {
                    locationDialogShowing = false
                }
            }
        )
    }

    /**
     * 根据当前页面阶段控制扫描结果页是否显示页面信息
     */
    private fun updateScanViewVisibility() {
        // For example, after a rescan with hasStartedScan true, no scan running and two results,
        // showListOnly = true and only the list shows. While scanning with zero results, the empty
        // view shows; while scanning with results, the banner and list show.
        if (bindState != BindState.SCANNING) return
        val isScanning = mViewModel.isScanning.value ?: false
        val scanResults = mViewModel.scanResults.value ?: emptyList()

        // 扫描已结束（已启动过扫描或已有结果）时只显示列表；否则按结果显示空视图或扫描横幅
        val showListOnly = !isScanning && (hasStartedScan || scanResults.isNotEmpty())
        if (showListOnly) {
            mBinding.llScanningEmpty.visibility = View.GONE
            mBinding.llScanningBanner.visibility = View.GONE
            mBinding.swipeRefresh.visibility = View.VISIBLE
        } else {
            if (scanResults.isEmpty()) {
                mBinding.llScanningEmpty.visibility = View.VISIBLE
                mBinding.llScanningBanner.visibility = View.GONE
                mBinding.swipeRefresh.visibility = View.GONE
            } else {
                mBinding.llScanningEmpty.visibility = View.GONE
                mBinding.llScanningBanner.visibility = View.VISIBLE
                mBinding.swipeRefresh.visibility = View.VISIBLE
            }
        }
    }
}

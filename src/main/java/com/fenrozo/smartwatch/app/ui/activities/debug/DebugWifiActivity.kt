/*
 * A debug screen for the phone's own Wi-Fi and for the glasses' LAN/WAN settings, all handled by
 * DebugWifiViewModel. initView prepares the view model's Wi-Fi manager, attaches observers, binds
 * buttons, then checks permissions, refreshes status and starts network monitoring, which
 * onDestroy stops. Buttons read the shared SSID and password boxes at click time. Results return
 * as LiveData text, toasts, or values written back into those same boxes.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugWifiBinding
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugWifiViewModel
import com.fenrozo.smartwatch.app.utils.PermissionHelper

/**
 * Wi-Fi 调试页：手机 Wi-Fi 的扫描/连接/信息，以及经蓝牙查询、设置眼镜的局域网/广域网（[DebugWifiViewModel]）。
 */
class DebugWifiActivity :
    BaseMvvmActivity<ActivityDebugWifiBinding, DebugWifiViewModel>(R.layout.activity_debug_wifi) {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("WiFi调试")
        // Runs before the status, permission and monitoring calls below, which are issued after
        // it.
        mViewModel.initWifiManager(this)
        observeViewModel()
        bindClickListeners()
        mViewModel.checkWifiPermissions(this)
        mViewModel.updateWifiStatus()
        // Pairs with stopNetworkStateMonitoring in onDestroy.
        mViewModel.startNetworkStateMonitoring()
    }

    override fun onDestroy() {
        mViewModel.stopNetworkStateMonitoring()
        super.onDestroy()
    }

    private fun observeViewModel() {
        val b = mBinding
        mViewModel.wifiStatus.observe(this) { b.tvWifiStatus.text = it }
        mViewModel.scanResult.observe(this) { b.tvScanResult.text = it }
        mViewModel.wifiInfo.observe(this) { b.tvWifiInfo.text = it }
        mViewModel.permissionStatus.observe(this) { b.tvPermissionStatus.text = it }
        mViewModel.lanWifiInfo.observe(this) { b.tvLanWifiInfo.text = it }
        mViewModel.wanWifiInfo.observe(this) { b.tvWanWifiInfo.text = it }
        mViewModel.networkStatus.observe(this) { b.tvNetworkStatus.text = it }
        // Each emission shows a toast instead of updating a text view.
        mViewModel.operationResult.observe(this) { ToastUtils.showShort(it) }
        // 眼镜局域网 WiFi 同步到连接框；广域网设置成功后清空输入框
        mViewModel.glassesLanSsid.observe(this) { if (it.isNotEmpty()) b.etWifiSsid.setText(it) }
        mViewModel.glassesLanPassword.observe(this) { if (it.isNotEmpty()) b.etWifiPassword.setText(it) }
        mViewModel.glassesWanSsid.observe(this) { b.etWifiSsid.setText(it) }
        mViewModel.glassesWanPassword.observe(this) { b.etWifiPassword.setText(it) }
    }

    private fun bindClickListeners() {
        val b = mBinding
        val vm = mViewModel
        // Evaluated on each click. The SSID is trimmed but the password is not, so its spaces are
        // kept.
        fun ssid() = b.etWifiSsid.text.toString().trim()
        fun password() = b.etWifiPassword.text.toString()

        b.btnCheckPermissions.setOnClickListener { vm.checkWifiPermissions(this) }
        b.btnRequestPermissions.setOnClickListener {
            // The request code ties the system's reply back to onRequestPermissionsResult below.
            PermissionHelper.requestWifiPermissions(this, REQUEST_WIFI_PERMISSIONS)
        }
        b.btnScanWifi.setOnClickListener { vm.scanWifiNetworks() }
        b.btnGetWifiInfo.setOnClickListener { vm.updateWifiInfo() }
        b.btnGetWifiIp.setOnClickListener { vm.getWifiIpAddress() }
        b.btnEnableWifi.setOnClickListener { vm.enableWifi() }
        b.btnDisableWifi.setOnClickListener { vm.disableWifi() }
        b.btnDisconnectWifi.setOnClickListener { vm.disconnectWifi() }
        b.btnConnectWifi.setOnClickListener { vm.connectToWifi(ssid(), password()) }
        b.btnConnectLanWifi.setOnClickListener { vm.connectToLanWifi(ssid(), password()) }
        b.btnTestConnection.setOnClickListener { vm.testNetworkConnection() }
        b.btnEnableGlassesWifi.setOnClickListener { vm.controlGlassesWifi(true) }
        b.btnDisableGlassesWifi.setOnClickListener { vm.controlGlassesWifi(false) }
        b.btnGetGlassesLanStatus.setOnClickListener { vm.getGlassesLanStatus() }
        b.btnGetGlassesLanWifiInfo.setOnClickListener { vm.getGlassesLanWifiInfo() }
        b.btnGetGlassesWanStatus.setOnClickListener { vm.getGlassesWanStatus() }
        b.btnGetGlassesWanWifiInfo.setOnClickListener { vm.getGlassesWanWifiInfo() }
        b.btnSetGlassesWanWifi.setOnClickListener { vm.setGlassesWanWifi(ssid(), password()) }
        b.btnSyncLanWifiToEditbox.setOnClickListener { vm.syncLanWifiToEditBox() }
        b.btnRefreshAllNetworkInfo.setOnClickListener { vm.refreshAllNetworkInfo() }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this request code triggers a re-check, whatever the user chose. Other codes are
        // left to super.
        if (requestCode == REQUEST_WIFI_PERMISSIONS) mViewModel.checkWifiPermissions(this)
    }

    companion object {
        /**
         * Used both to issue the Wi-Fi permission request and to recognise its result.
         */
        private const val REQUEST_WIFI_PERMISSIONS = 1001
    }
}

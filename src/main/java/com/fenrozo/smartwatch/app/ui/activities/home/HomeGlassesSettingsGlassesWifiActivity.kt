/*
 * Screen for managing the Wi-Fi network a pair of glasses joins, split into a card for the current
 * connection, a list of networks joined before, and a list of scanned networks not already in that
 * saved list. The view model holds the data as LiveData. The activity observes it, filters scan
 * results against the saved list and toggles views, and most actions are gated on the Wi-Fi switch
 * being checked. The connected card is filled from the stored connection record first; when that
 * record is empty or missing, a firmware status query runs, followed by an info query. Tapping a
 * saved network reuses its stored password. Tapping a scanned one, or a saved one whose password
 * lookup fails, opens ManualAddWifiActivity with request code 1001, and an OK result there
 * triggers a full refresh.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGlassesSettingsGlassesWifiBinding
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo
import com.fenrozo.smartwatch.app.db.repository.NetworkConnectionInfoRepository
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.home.WiFiNetwork
import com.fenrozo.smartwatch.app.ui.adapter.WiFiNetworkAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiSettingsViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils

class HomeGlassesSettingsGlassesWifiActivity : BaseMvvmActivity<ActivityHomeGlassesSettingsGlassesWifiBinding, WiFiSettingsViewModel>(R.layout.activity_home_glasses_settings_glasses_wifi) {
    /**
     * Adapter for scanned networks after saved ones are removed; it is created in
     * initRecyclerViews, which must run before any observer writes to it.
     */
    private lateinit var wifiNetworkAdapter: WiFiNetworkAdapter
    /**
     * Adapter for networks joined before; a click on a row reconnects and a long press offers
     * deletion.
     */
    private lateinit var previouslyConnectedAdapter: WiFiNetworkAdapter
    /**
     * Set while a connected-network lookup is in flight so updateConnectedNetwork ignores repeat
     * calls; the database callbacks and the firmware info callbacks clear it.
     */
    private var loadingConnectedWifi = false
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        // Adapters are created before the observers are registered, because each observer writes
        // to them; the scan and the WAN list refresh start last, so their results reach observers
        // that are already in place.
        initRecyclerViews()
        observeAvailableNetworks()
        observeScanning()
        observeWifiConnected()
        observeWanWifiList()
        observeWanWifiInfo()
        mViewModel.scanWifiNetworks()
        mViewModel.refreshWanWifiList()
    }

    override fun initListener() {
        super.initListener()
        mBinding.manualAddWifiCard.setOnClickListener { v: View? -> this.openManualAddWifi() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        title = getString(R.string.wifi_settings)
        initSwipeRefresh()
        // The count starts at zero until the first scan result is observed.
        mBinding.availableNetworksLabel.setText(
            getString(
                R.string.available_networks,
                0
            )
        )
        // Back press tells the view model to leave the search list before the activity finishes.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    mViewModel.exitWifiSearchList()
                    finish()
                }
            })
    }

    /**
     * Reconnects to a saved network: the view model looks up its stored password by device MAC and
     * SSID, then connects with it. The first connect callback only dismisses the waiting dialog;
     * the second reports the outcome, and only a failure shows a toast. If no password can be
     * fetched, onAvailableNetworkClick runs so the user can type it on the manual screen, with the
     * SSID prefilled.
     */
    private fun fetchPasswordAndConnect(network: WiFiNetwork) {
        val dialogMessage = getString(R.string.setting_ai_glasses_wifi, network.ssid)
        showWaitingDialog(dialogMessage)

        val deviceMac = MySPUtils.getDeviceMac()
        mViewModel.getWifiPassword(deviceMac,network.ssid,
            {
                    password: String ->
                mViewModel.connectToWifi(network, password, {
                        this.hideWaitingDialog() },
                    { success: Boolean, errorMessage: String? ->
                        if (!success) {
                        AppLog.w(TAG, "连接过的网络连接失败: $errorMessage")
                        ToastUtils.showShort(getString(R.string.connection_failed))
                    }
                    })
            },
            {
                    errorMessage: String ->
                this.hideWaitingDialog()
                AppLog.w(TAG, "获取网络密码失败: $errorMessage")
                this.onAvailableNetworkClick(network)
            })
    }

    /**
     * 1001 is the request code used by both manual-add launchers. A successful add marks the
     * glasses as connected before updateConnectedNetwork runs, so it reads the stored record
     * instead of querying firmware; the screen then rescans and reloads the saved list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            mViewModel.isWifiConnected.value = true
            mViewModel.scanWifiNetworks()
            updateConnectedNetwork()
            loadPreviouslyConnectedNetworks()
        }
    }

    /**
     * Two-stage firmware check: only a connected state leads on to the info query. A disconnected
     * state hides the card when the switch is on, and errors are only logged, leaving the card as
     * it was.
     */
    private fun queryFirmwareWifiStatus() {
        mViewModel.queryFirmwareWifiConnectionStatus(
            onConnected = { this.queryFirmwareConnectionInfo() },
            onDisconnected = {
                if (mBinding.wifiEnableSwitch.isChecked) {
                    hideConnectedNetworkCard(7)
                }
            },
            onError = { errorMessage: String ->
                AppLog.e(
                    TAG,
                    "查询固件WiFi连接状态失败: $errorMessage"
                )
            }
        )
    }

    /**
     * Three callbacks: the first receives the firmware's SSID and password, the second shows a
     * progress dialog with the connecting message, and the third runs when no info is found. The
     * first and third post their UI work with runOnUiThread, and both dismiss the dialog and clear
     * loadingConnectedWifi.
     */
    private fun queryFirmwareConnectionInfo() {
        mViewModel.queryFirmwareWifiConnectionStatusInformation(
            { ssid: String, password: String ->
                AppLog.i(TAG, "固件广域网连接信息: $ssid")
                runOnUiThread {
                    // Decision on the pair: both blank hides the card; a non-blank SSID shows the
                    // card and saves SSID and password for this device MAC, so the next
                    // updateConnectedNetwork can read it from the repository; a blank SSID with a
                    // password set hides the card. For example, SSID "Home" with an empty password
                    // is still shown and saved.
                    if (ssid.isBlank() && password.isBlank()) {
                        AppLog.i(TAG, "固件SSID和密码都为空，不显示已连接网络UI")
                        hideConnectedNetworkCard(9)
                    } else if (!ssid.isBlank()) {
                        AppLog.i(TAG, "固件SSID不为空，显示已连接网络UI")
                        if (mBinding.wifiEnableSwitch.isChecked) {
                            mBinding.connectedNetworkCard.visibility = View.VISIBLE
                            mBinding.connectedNetworkLabel.visibility = View.VISIBLE
                            mBinding.connectedNetworkName.text = ssid
                            NetworkConnectionInfoRepository.getInstance().saveNetworkInfo(MySPUtils.getDeviceMac(),ssid, password)
                        }
                    } else {
                        AppLog.w(TAG, "固件SSID为空但密码不为空，不显示已连接网络UI")
                        if (mBinding.wifiEnableSwitch.isChecked) {
                            hideConnectedNetworkCard(6)
                        }
                    }
                    // Runs after every branch, so the progress dialog from the second callback is
                    // dismissed whatever the firmware returned.
                    DialogHelper.dismissProgressDialog()
                    loadingConnectedWifi = false
                }
            },
            {
                val message = getString(R.string.connecting_wifi_info)
                DialogHelper.showProgressDialog(this, message)
            },
            {
                AppLog.w(TAG, "没有找到已连接的WiFi信息")
                runOnUiThread {
                    DialogHelper.dismissProgressDialog()
                    if (mBinding.wifiEnableSwitch.isChecked) {
                        hideConnectedNetworkCard(2)
                    }
                    loadingConnectedWifi = false
                }
            }
        )
    }

    /**
     * Refuses with a toast while the switch is off; the request code 1001 is what onActivityResult
     * matches.
     */
    private fun openManualAddWifi() {
        if (!mBinding.wifiEnableSwitch.isChecked) {
            ToastUtils.showShort(getString(R.string.glasses_wifi_switch))
            return
        }
        val intent = Intent(this, ManualAddWifiActivity::class.java)
        startActivityForResult(intent, 1001)
    }

    /**
     * Same as openManualAddWifi, but it passes the tapped SSID as an extra so the manual screen
     * can prefill it.
     */
    private fun openManualAddWifiWithSsid(ssid: String?) {
        if (!mBinding.wifiEnableSwitch.isChecked) {
            ToastUtils.showShort(getString(R.string.glasses_wifi_switch))
            return
        }
        val intent = Intent(this, ManualAddWifiActivity::class.java)
        intent.putExtra(ManualAddWifiActivity.EXTRA_WIFI_SSID, ssid)
        startActivityForResult(intent, 1001)
    }

    private fun showNetworkList() {
        AppLog.i(TAG, "显示网络列表")
        mBinding.availableNetworksRecycleView.visibility = View.VISIBLE
        mBinding.scanningStatusLayout.visibility = View.GONE
    }

    /**
     * This also serves as the empty state: callers show it whenever the filtered list is empty,
     * not only while a scan runs.
     */
    private fun showScanningStatus() {
        AppLog.i(TAG, "显示扫描状态")
        mBinding.availableNetworksRecycleView.visibility = View.GONE
        mBinding.scanningStatusLayout.visibility = View.VISIBLE
        mBinding.scanningStatusText.text = getString(R.string.scanning_wifi_networks)
    }

    /**
     * Acts only while the switch is on; a connected state goes through updateConnectedNetwork,
     * with its guard and fallbacks, instead of showing the card directly.
     */
    private fun updateConnectedNetworkUi(isConnected: Boolean) {
        if (mBinding.wifiEnableSwitch.isChecked) {
            if (isConnected) {
                AppLog.i(TAG, "updateConnectedNetworkUI WiFi已连接")
                updateConnectedNetwork()
            } else {
                AppLog.i(TAG, "updateConnectedNetworkUI WiFi已断开")
                hideConnectedNetworkCard(3)
            }
        }
    }

    /**
     * Empties only the scanned list, in the view model, the adapter and the global hotspot cache;
     * the saved list and the connected card are left as they are. It ends in the scanning state
     * with a zero count, so the screen shows progress until the new scan arrives.
     */
    private fun clearAvailableNetworks() {
        AppLog.i(TAG, "开始清空可用网络数据")
        mViewModel.clearAvailableNetworksOnly()
        wifiNetworkAdapter.setData(emptyList())
        GlobalStateManager.getInstance().clearWifiHotspots()
        mBinding.availableNetworksLabel.setText(
            getString(
                R.string.available_networks,
                0
            )
        )
        showScanningStatus()
        AppLog.i(TAG, "可用网络数据已清空")
    }

    /**
     * With the switch off, the connected card is hidden and list visibility is left unchanged.
     * Otherwise the list is shown only when no scan is running and the filtered list has entries.
     */
    private fun refreshNetworkListView(networks: List<WiFiNetwork>) {
        if (!mBinding.wifiEnableSwitch.isChecked) {
            hideConnectedNetworkUi()
            return
        }
        val isScanning = mViewModel.isScanning.value
        if (isScanning == true || networks.isEmpty()) {
            showScanningStatus()
        } else {
            showNetworkList()
        }
    }

    /**
     * Deletes a saved network through the view model, keyed by device MAC and SSID. On success the
     * saved list is rebuilt locally without that SSID instead of being reloaded.
     */
    private fun deleteNetwork(network: WiFiNetwork) {
        val dialogMessage = getString(R.string.deleting_wifi_network)
        showWaitingDialog(dialogMessage)
        val deviceMac = MySPUtils.getDeviceMac()
        mViewModel.deleteWifiNetwork(deviceMac,network.ssid,
            {
                hideWaitingDialog()
                ToastUtils.showShort(getString(R.string.delete_wifi_success))

                val currentList =
                    previouslyConnectedAdapter.getData().toMutableList()
                val updatedList = currentList
                    .filter { it.ssid != network.ssid }
                previouslyConnectedAdapter.setData(updatedList)
                // The connected card's text is compared with the deleted SSID, and a match hides
                // the card; for example, deleting "Office" while the card reads "Office".
                val currentConnectedSsid =
                    mBinding.connectedNetworkName.text?.toString() ?: ""
                if (currentConnectedSsid == network.ssid) {
                    AppLog.i(TAG, "当前已连接的WiFi是被删除的网络，隐藏已连接网络UI")
                    hideConnectedNetworkCard(10)
                }

                // Once the last saved entry is removed, the whole saved section is hidden, label
                // included.
                if (updatedList.isEmpty()) {
                    AppLog.i(TAG, "连接过的网络列表为空，隐藏相关UI")
                    mBinding.previouslyConnectedNetworksLabel.visibility = View.GONE
                    mBinding.previouslyConnectedNetworksCard.visibility = View.GONE
                }
                GlobalStateManager.getInstance().clearWifiHotspots()
                AppLog.i(TAG, "已删除WiFi网络: " + network.ssid)
            },
            { errorMessage: String ->
                hideWaitingDialog()
                ToastUtils.showShort(
                    getString(R.string.delete_wifi_failed, errorMessage)
                )
            }
        )
    }

    /**
     * When a scan ends, the latest availableNetworks value is read and filtered again, because the
     * saved list may have changed since the last emission; a null value counts as empty.
     */
    private fun onScanningChanged(isScanning: Boolean) {
        if (!mBinding.wifiEnableSwitch.isChecked) {
            hideConnectedNetworkUi()
            return
        }
        if (isScanning) {
            showScanningStatus()
        } else {
            val networks =
                mViewModel.availableNetworks.value
            val filteredNetworks =
                excludePreviouslyConnected(networks ?: emptyList())
            if (filteredNetworks.isEmpty()) {
                showScanningStatus()
            } else {
                showNetworkList()
            }
        }
    }

    // Drops networks whose SSID is already listed among the previously connected ones.
    private fun excludePreviouslyConnected(networks: List<WiFiNetwork>): List<WiFiNetwork> {
        // Reads the saved list synchronously from the view model on every call, so each filter
        // sees the current saved list. Example: scanned A, B, C with B saved gives A, C. Matching
        // is by SSID only, so scanned entries that share an SSID are either all kept or all
        // removed.
        val previouslyConnectedNetworks =
            mViewModel.getPreviouslyConnectedWifiListSync()
        val filteredList: MutableList<WiFiNetwork> = ArrayList()
        for (network in networks) {
            val isPreviouslyConnected =
                previouslyConnectedNetworks.any { it.ssid == network.ssid }
            if (!isPreviouslyConnected) {
                filteredList.add(network)
            }
        }
        return filteredList
    }

    private fun hideConnectedNetworkUi() {
        hideConnectedNetworkCard(1)
    }

    /**
     * callerId is only written to the debug log, to tell which path hid the card; it has no effect
     * on the views.
     */
    private fun hideConnectedNetworkCard(callerId: Int) {
        AppLog.d(TAG, "隐藏已连接WiFi: $callerId")
        mBinding.connectedNetworkCard.visibility = View.GONE
        mBinding.connectedNetworkLabel.visibility = View.GONE
    }

    /**
     * Scanned rows open manual entry, saved rows reconnect, and a long press on a saved row asks
     * whether to delete it. The method ends by loading the saved networks into their adapter.
     */
    private fun initRecyclerViews() {
        wifiNetworkAdapter = WiFiNetworkAdapter()
        val availableNetworksRecycleView = mBinding.availableNetworksRecycleView
        availableNetworksRecycleView.setLayoutManager(LinearLayoutManager(this))
        availableNetworksRecycleView.setAdapter(wifiNetworkAdapter)
        availableNetworksRecycleView.setHasFixedSize(true)
        previouslyConnectedAdapter = WiFiNetworkAdapter()
        val previouslyConnectedNetworksRecyclerView =
            mBinding.previouslyConnectedNetworksRecyclerView
        previouslyConnectedNetworksRecyclerView.setLayoutManager(
            LinearLayoutManager(
                this
            )
        )
        previouslyConnectedNetworksRecyclerView.setAdapter(previouslyConnectedAdapter)
        previouslyConnectedNetworksRecyclerView.setHasFixedSize(true)
        wifiNetworkAdapter.setOnItemClickListener(
            object : BaseAdapter.OnItemClickListener<WiFiNetwork> {
                override fun onItemClick(network: WiFiNetwork, position: Int, view: View) {
                    AppLog.i(TAG, "initRecyclerView: " + network.ssid)
                    onAvailableNetworkClick(network)
                }
            })
        previouslyConnectedAdapter.setOnItemClickListener(
            object : BaseAdapter.OnItemClickListener<WiFiNetwork> {
                override fun onItemClick(network: WiFiNetwork, position: Int, view: View) {
                    AppLog.i(TAG, "initRecyclerView previously connected: " + network.ssid)
                    onPreviouslyConnectedClick(network)
                }
            })
        previouslyConnectedAdapter.setOnItemLongClickListener(
            object : BaseAdapter.OnItemLongClickListener<WiFiNetwork> {
                override fun onItemLongClick(
                    network: WiFiNetwork,
                    position: Int,
                    view: View
                ): Boolean {
                    AppLog.i(TAG, "initRecyclerView previously connected long click: " + network.ssid)
                    showDeleteConfirm(network)
                    return true
                }
            })
        loadPreviouslyConnectedNetworks()
    }

    private fun initSwipeRefresh() {
        // Pull-to-refresh clears the scanned list first, then rescans and refreshes the WAN list;
        // that list's observer reloads the saved and connected networks.
        mBinding.networkSwipeRefreshLayout.setOnRefreshListener {
            clearAvailableNetworks()
            mViewModel.scanWifiNetworks()
            mViewModel.refreshWanWifiList()
        }
    }

    /**
     * Fills the connected card. It returns early while a lookup is pending or the switch is off.
     * If the view model reports no connection, it asks the firmware instead of reading the stored
     * record.
     */
    private fun updateConnectedNetwork() {
        if (loadingConnectedWifi) {
            AppLog.i(TAG, "正在加载已连接WiFi信息，跳过重复调用")
            return
        }
        if (!mBinding.wifiEnableSwitch.isChecked) {
            return
        }
        if (!mViewModel.isWifiConnected.value!!) {
            queryFirmwareWifiStatus()
            return
        }

        loadingConnectedWifi = true

        mViewModel.getConnectedDeviceInfo(
            { networkInfo: NetworkConnectionInfo ->
                AppLog.i(TAG, "从数据库获取到已连接WiFi信息: " + networkInfo.networkName)
                // Same three-way rule as the firmware info: both blank falls back to the firmware
                // query, a non-blank name shows the card, and a blank name with a password hides
                // the card and also asks the firmware.
                if (networkInfo.networkName.isBlank() && networkInfo.networkPassword.isBlank()) {
                    queryFirmwareWifiStatus()
                } else if (!networkInfo.networkName.isBlank()) {
                    AppLog.i(TAG, "网络名称不为空，显示已连接网络UI")
                    mBinding.connectedNetworkCard.visibility = View.VISIBLE
                    mBinding.connectedNetworkLabel.visibility = View.VISIBLE
                    mBinding.connectedNetworkName.text = networkInfo.networkName
                } else {
                    AppLog.w(TAG, "网络名称为空但密码不为空，不显示已连接网络UI")
                    if (mBinding.wifiEnableSwitch.isChecked) {
                        hideConnectedNetworkCard(8)
                    }
                    queryFirmwareWifiStatus()
                }
                // Cleared after the branch; a firmware info query started from the branch clears
                // it again in its own callbacks.
                loadingConnectedWifi = false
            },
            { errorMessage: String ->
                AppLog.i(TAG, "数据库中没有WiFi连接信息: $errorMessage")
                // With no stored record, the firmware is the only remaining source.
                queryFirmwareWifiStatus()
                loadingConnectedWifi = false
            })
    }

    /**
     * With the switch off, only the connected card is hidden, and the saved section keeps its
     * current visibility. The saved section is shown only when the list has entries; on failure
     * the section is left as it was and only a warning is logged.
     */
    private fun loadPreviouslyConnectedNetworks() {
        if (!mBinding.wifiEnableSwitch.isChecked) {
            hideConnectedNetworkCard(4)
            return
        }
        val deviceMac = MySPUtils.getDeviceMac()
        mViewModel.getPreviouslyConnectedWifiList(deviceMac,
            { previouslyConnectedNetworks: List<WiFiNetwork> ->
                AppLog.d(TAG, "加载连接过的网络数据: " + previouslyConnectedNetworks.size)
                if (previouslyConnectedNetworks.isNotEmpty()) {
                    mBinding.previouslyConnectedNetworksLabel.visibility = View.VISIBLE
                    mBinding.previouslyConnectedNetworksCard.visibility = View.VISIBLE
                    previouslyConnectedAdapter.setData(previouslyConnectedNetworks)
                } else {
                    previouslyConnectedAdapter.setData(emptyList())
                    mBinding.previouslyConnectedNetworksLabel.visibility = View.GONE
                    mBinding.previouslyConnectedNetworksCard.visibility = View.GONE
                }
            },
            {
                    errorMessage: String -> AppLog.w(TAG, "加载连接过的网络失败: $errorMessage")
            })
    }

    private fun observeAvailableNetworks() {
        // Each emission is filtered against the saved list before it reaches the adapter, and the
        // label counts the filtered entries, not the raw scan.
        mViewModel.availableNetworks.observe(this) { networks ->
            AppLog.i(TAG, "observeAvailableNetworks: 原始网络数量=" + networks.size)
            val filteredNetworks = excludePreviouslyConnected(networks)
            AppLog.i(TAG, "observeAvailableNetworks: 过滤后网络数量=" + filteredNetworks.size)

            wifiNetworkAdapter.setData(filteredNetworks)
            mBinding.availableNetworksLabel.text =
                getString(R.string.available_networks, filteredNetworks.size)
            refreshNetworkListView(filteredNetworks)
        }
    }

    private fun observeScanning() {
        // The swipe indicator follows the scan state, so it also spins for scans not started by a
        // pull.
        mViewModel.isScanning.observe(this) { isScanning ->
            mBinding.networkSwipeRefreshLayout.isRefreshing = isScanning
            onScanningChanged(isScanning)
        }
    }

    private fun observeWifiConnected() {
        mViewModel.isWifiConnected.observe(this) { isConnected ->
            AppLog.i(TAG, "WiFi连接状态变化: " + (if (isConnected) "已连接" else "未连接"))
            // Every change in connection state reaches the connected card through
            // updateConnectedNetworkUi.
            updateConnectedNetworkUi(isConnected)
        }
    }

    private fun observeWanWifiInfo() {
        // Only true emissions trigger a refresh; false is ignored.
        mViewModel.wanWifiInfoUpdated.observe(this) { hasUpdate ->
            if (hasUpdate) {
                AppLog.i(TAG, "WiFi连接信息已更新，刷新已连接网络")
                updateConnectedNetwork()
            }
        }
    }

    private fun observeWanWifiList() {
        // A new WAN list may change both the saved list and which network is connected, so both
        // are reloaded.
        mViewModel.wanWifiListUpdated.observe(this) { hasUpdate ->
            if (hasUpdate) {
                AppLog.i(TAG, "WiFi列表已更新，刷新已连接过的网络列表")
                loadPreviouslyConnectedNetworks()
                updateConnectedNetwork()
            }
        }
    }

    /**
     * Scanned networks have no stored password here, so with the switch on a tap always goes to
     * manual entry with the SSID filled in.
     */
    private fun onAvailableNetworkClick(network: WiFiNetwork) {
        if (mBinding.wifiEnableSwitch.isChecked) {
            openManualAddWifiWithSsid(network.ssid)
        } else {
            ToastUtils.showShort(R.string.glasses_wifi_switch)
        }
    }

    /**
     * Looks up the stored connection first: if the glasses are connected and that record's name
     * equals the tapped SSID, only a toast is shown. Otherwise, including when the lookup fails,
     * it reconnects via fetchPasswordAndConnect. A null connection state counts as disconnected.
     */
    private fun onPreviouslyConnectedClick(network: WiFiNetwork) {
        if (mBinding.wifiEnableSwitch.isChecked) {
            mViewModel.getConnectedDeviceInfo(
                { connectedDeviceInfo: NetworkConnectionInfo ->
                    val isWifiConnected =
                        mViewModel.isWifiConnected.value ?: false
                    val isConnectedToClickedNetwork =
                        connectedDeviceInfo.networkName == network.ssid
                    if (isWifiConnected && isConnectedToClickedNetwork) {
                        ToastUtils.showShort(getString(R.string.wifi_already_connected))
                    } else {
                        fetchPasswordAndConnect(network)
                    }
                },
                { error: String ->
                    AppLog.w(TAG, "获取已连接设备信息失败: $error")
                    fetchPasswordAndConnect(network)
                })
            return
        } else {
            ToastUtils.showShort(R.string.glasses_wifi_switch)
        }
    }

    /**
     * Only confirm starts the delete; cancel does nothing.
     */
    private fun showDeleteConfirm(network: WiFiNetwork) {
        DialogHelper.showConfirmCancelDialog(
            this,
            getString(R.string.delete_wifi_network_title),
            getString(R.string.delete_wifi_network_confirm, network.ssid),
            getString(R.string.confirm_txt),
            getString(R.string.cancel_txt),
            object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    deleteNetwork(network)
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * Leaves the search list in the view model on any destruction of the activity, not only on
     * back press.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.exitWifiSearchList()
    }
}

/*
 * Shows the devices that GadgetsBleManager reports as connected, and lets the user add, unbind,
 * switch to or reconnect one of them. Each row action goes through a confirm dialog before it
 * runs. The work runs in lifecycleScope coroutines and ends by reloading the list through
 * loadConnectedDevices. The saved device MAC from MySPUtils is shared state throughout: it decides
 * which device counts as current, which row gets battery updates, and what gets cleared or
 * replaced after an unbind or a switch. Unbinding the last device clears the saved MAC, resets
 * skin and pairing state, and opens DeviceGuideActivity with its task cleared.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeDeviceManagementBinding
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.adapter.DeviceManagementAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.DeviceManagementViewModel
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设备管理页面
 */
class HomeDeviceManagementActivity : BaseMvvmActivity<ActivityHomeDeviceManagementBinding, DeviceManagementViewModel>(
    R.layout.activity_home_device_management
) {

    /**
     * Built in setupAdapter during initView and used later by loadConnectedDevices,
     * onMessageEvents and onDestroy. Reaching any of those before setupAdapter has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceAdapter: DeviceManagementAdapter

    /**
     * First load of the device list; onResume loads it again on every return to the foreground.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 加载已连接设备
        loadConnectedDevices()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        setTitle(getString(R.string.device_management))
        // 点击“+”：跳转到搜索设备页面
        setRightImageButton(SkinManager.img(R.mipmap.home_device_add)) {
            // The "+" button and the empty-state button both lead to the same scanning screen.
            openScanningDevices()
        }
        mBinding.btnEmptyAddDevice.setOnClickListener {

            openScanningDevices()
        }

        setupAdapter()
    }

    /**
     * 初始化适配器
     */
    private fun setupAdapter() {
        // Only the unbind callback uses the row position, which updateAfterUnbind needs to remove
        // the row. The switch button and a tap on the whole row both go to confirmSwitchDevice, so
        // they behave the same.
        deviceAdapter = DeviceManagementAdapter(this).apply {
            // 设置解绑按钮点击监听
            onUnbindClickListener = { device, position ->
                confirmUnbindDevice(device, position)
            }

            // 设置切换按钮点击监听
            onSwitchClickListener = { device, position ->
                confirmSwitchDevice(device)
            }

            // 设置整个设备项点击监听
            onDeviceClickListener = { device ->
                confirmSwitchDevice(device)
            }
        }

        mBinding.recyclerDevicesManagement.apply {
            layoutManager = LinearLayoutManager(this@HomeDeviceManagementActivity)
            adapter = deviceAdapter
        }
    }

    /**
     * 加载已连接设备
     */
    private fun loadConnectedDevices() {
        // Launched in lifecycleScope, so the load is cancelled with the activity. An empty result
        // switches the screen to the empty layout rather than showing an empty list.
        lifecycleScope.launch {
            val devices = GadgetsBleManager.getConnectedDevices()
            deviceAdapter.setData(devices)

            // 更新空布局显示
            updateEmptyView(devices.isEmpty())
        }
    }

    /**
     * 更新空布局显示
     */
    private fun updateEmptyView(isEmpty: Boolean) {
        // Exactly one of the list and the empty layout is visible at any time, never both.
        if (isEmpty) {
            mBinding.recyclerDevicesManagement.visibility = View.GONE
            mBinding.layoutEmptyView.visibility = View.VISIBLE
        } else {
            mBinding.recyclerDevicesManagement.visibility = View.VISIBLE
            mBinding.layoutEmptyView.visibility = View.GONE
        }
    }

    /**
     * 打开搜索设备页面
     */
    private fun openScanningDevices() {
        val intent = Intent(this, HomeScanningDevicesActivity::class.java)
        startActivity(intent)
    }

    override fun shouldShowSyncWaitingDialog(): Boolean {
        // 设备管理页面禁用同步进度弹窗
        return false
    }

    //================================================================
    //  设备解绑相关方法
    //================================================================
    /**
     * 确认解绑设备对话框
     */
    private fun confirmUnbindDevice(device: BluetoothDevice, position: Int) {
        DialogHelper.showConfirmCancelDialog(this,
            getString(R.string.unbind),
            getString(R.string.confirm_the_unbinding,device.deviceName),
            getString(R.string.confirm),
            getString(R.string.cancel2), object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {
                }

                override fun onConfirm() {
                    // The waiting dialog is shown before the coroutine starts, and every outcome
                    // path below hides it again.
                    showWaitingDialog(getString(R.string.unbinding_device))
                    lifecycleScope.launch {
                        try {
                            // 直接使用服务进行解绑操作，结果通过回调返回
                            mViewModel.aiGlassesService.unbindDevice(device.macAddress) { success, message ->
                                try {
                                    when (success) {
                                        true -> {
                                            AppToast.success(message)
                                            DialogHelper.hideWaitingDialog()
                                            // Moves to the main dispatcher so the suspend
                                            // updateAfterUnbind can touch the adapter and views.
                                            lifecycleScope.launch(Dispatchers.IO) {
                                                withContext(Dispatchers.Main) {
                                                    updateAfterUnbind(position, device)
                                                }
                                            }
                                        }
                                        false -> {
                                            AppLog.i(TAG, "UnbindCoroutine: 操作异常: $message")
                                            // A null message from the service falls back to the
                                            // unknown_error text.
                                            val errorMsg = message ?: getString(R.string.unknown_error)
                                            AppToast.error(getString(R.string.operation_failed_with_reason, errorMsg))
                                            DialogHelper.hideWaitingDialog()
                                        }
                                    }
                                } catch (e: Exception) {
                                    AppLog.i(TAG, "UnbindCoroutine: 操作异常: ${e.message}")
                                    AppToast.error(getString(R.string.operation_exception_with_reason, e.message ?: getString(R.string.unknown_error)))
                                    DialogHelper.hideWaitingDialog()
                                }
                            }
                        } catch (e: Exception) {
                            AppLog.i(TAG, "showUnbindDialog: 操作异常: ${e.message}")
                            AppToast.error(getString(R.string.operation_exception_with_reason, e.message ?: getString(R.string.unknown_error)))
                            DialogHelper.hideWaitingDialog()
                        }
                    }
                }
            }
        )
    }

    /**
     * 解绑成功后更新UI
     */
    private suspend fun updateAfterUnbind(position: Int, device: BluetoothDevice) {
                // 清空系统语言标记
                SPManager.putBoolean("ai_glasses_system_language", false)

        // 更新UI显示
        deviceAdapter.removeItem(position)

        // 重新加载设备列表
        val allDevices = GadgetsBleManager.getConnectedDevices()
        // Removes the unbound device by MAC, ignoring case, in case the manager still lists it.
        // For example, if the list is [A, B] and A was unbound, remainingDevices becomes [B].
        val remainingDevices = allDevices.filterNot { it.macAddress.equals(device.macAddress, ignoreCase = true) }

        // With nothing left, the saved MAC, skin and pairing state are cleared and the guide
        // screen replaces this task. Otherwise the first remaining device becomes current: its MAC
        // is saved and set in the manager, its skin is applied, it is reconnected, and the list is
        // reloaded.
        if (remainingDevices.isEmpty()) {
            MySPUtils.setDeviceMac("") // 清空当前设备标识
            SkinManager.reset()
            BluetoothPairingManager.getInstance().resetForDeviceUnbind()
                               DeviceGuideActivity.launchClearTask(this@HomeDeviceManagementActivity)
        } else {
            // 切换到第一个设备
            val firstDevice = remainingDevices[0]
            MySPUtils.setDeviceMac(firstDevice.macAddress)
            GadgetsBleManager.setCurrentDevice(firstDevice.macAddress)
            val deviceSkin = AiGlassesDeviceConfigRepository.getInstance().getDeviceRawSkinId(firstDevice.macAddress)
                               SkinManager.applyIfChanged(deviceSkin)
            BleDeviceManager.manualReconnectDevice(firstDevice.macAddress)
            loadConnectedDevices()
        }
    }

    //================================================================
    //  设备连接相关方法
    //================================================================

    /**
     * 确认切换设备（统一入口）
     * 点击设备项或切换按钮时调用
     */
    private fun confirmSwitchDevice(device: BluetoothDevice) {
        // 检查是否已经是当前设备
        val currentDeviceMac = MySPUtils.getDeviceMac()
        // A null or empty saved MAC never matches, so the device is treated as a different one and
        // the switch dialog is shown.
        val isCurrentDevice = device.macAddress.equals(currentDeviceMac, ignoreCase = true)

        // There are three cases: the current device is connected, which only shows a notice; the
        // current device is disconnected, which offers a reconnect; any other device offers a
        // switch.
        if (isCurrentDevice) {
            val isConnected = GadgetsBleManager.isDeviceConnected(device.macAddress)
            if (isConnected) {
                // This notice has no cancel button and no listener, so confirming only closes it.
                DialogHelper.showConfirmCancelDialog(this,
                    getString(R.string.dialog_tips_title),
                    getString(R.string.already_connected_tip),
                    getString(R.string.confirm),
                    null,
                    null)
            } else {
                DialogHelper.showConfirmCancelDialog(this,
                    getString(R.string.dialog_tips_title),
                    getString(R.string.reconnect_current_device_confirm),
                    getString(R.string.confirm),
                    getString(R.string.cancel2),
                    object : DialogHelper.OnDialogActionListener {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            reconnectDevice(device)
                        }
                    }
                )
            }
        } else {
            DialogHelper.showConfirmCancelDialog(this,
                getString(R.string.switch_device),
                getString(R.string.confirm_switch_device, device.deviceName),
                getString(R.string.confirm),
                getString(R.string.cancel2),
                object : DialogHelper.OnDialogActionListener {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        // 切换到新设备
                        switchDevice(device)
                    }
                }
            )
        }
    }

    /**
     * 切换设备
     */
    private fun switchDevice(device: BluetoothDevice) {
        // Read before anything changes, so it still names the device being switched away from.
        val fromMac = MySPUtils.getDeviceMac()
        showWaitingDialog(getString(R.string.switching_device_to, device.deviceName))

        lifecycleScope.launch {
            try {
                val hardwareActive = BleDeviceManager.getConnectedDeviceAddresses()
                val legacy = if (!fromMac.isNullOrEmpty()) fromMac else null
                // Collects every device to leave: the connected hardware addresses plus the saved
                // MAC, deduplicated, minus the target. For example, with hardware [A, B], saved A
                // and target B, the union [A, B, A] becomes [A, B] and then [A].
                val staleTargets = (hardwareActive + listOfNotNull(legacy)).distinct().filter { mac ->
                    !mac.equals(device.macAddress, ignoreCase = true)
                }

                val repo = AiGlassesDeviceConfigRepository.getInstance()
                var sentDeactivate = false
                for (mac in staleTargets) {
                    // The deactivate setting is written only to stale devices that are connected
                    // and that the repository marks as supporting it.
                    if (GadgetsBleManager.isDeviceConnected(mac) && repo.isAppActiveSupported(mac)) {
                        try {
                            AppLog.i(TAG, "切换设备：向旧设备 $mac 下发会话取消激活 SET 0x17 (Active=0, Reason=0x01 switch)")
                            // If the settings builder returns null, the !! throws. The catch below
                            // logs it, and the loop moves on to the next device.
                            GadgetsBleManager.writeData(
                                mac,
                                SendData.getAiGlassesAppActiveSetting(false, 0x01.toByte())!!,
                                DataSendPriority.HIGH,
                                "切换设备取消当前会话Active(SET 0x17)"
                            )
                            sentDeactivate = true
                        } catch (e: Exception) {
                            AppLog.w(TAG, "切换设备向 $mac 下发取消激活失败: ${e.message}")
                        }
                    }
                }

                // Waits 250 ms before disconnecting, but only if at least one deactivate write
                // returned without throwing.
                if (sentDeactivate) {
                    delay(250)
                }

                // Every stale device is disconnected, whether or not it was sent a deactivate.
                for (mac in staleTargets) {
                    BleDeviceManager.disconnectDevice(mac)
                }

                // The new device is saved as current before the reconnect, so confirmSwitchDevice
                // and battery updates already refer to it.
                MySPUtils.setDeviceMac(device.macAddress)
                GadgetsBleManager.setCurrentDevice(device.macAddress)
                BleDeviceManager.manualReconnectDevice(device.macAddress)

                // The waiting dialog closes as soon as the reconnect call returns, before the list
                // reload and the skin check.
                DialogHelper.hideWaitingDialog()

                loadConnectedDevices()

          val deviceSkin = AiGlassesDeviceConfigRepository.getInstance().getDeviceRawSkinId(device.macAddress)
                               // The success dialog appears only when applyIfChanged returns
                               // false, meaning the skin was not changed.
                               val applied = SkinManager.applyIfChanged(deviceSkin)
                               if (!applied) {
                                       // 弹窗告诉用户: 切换设备成功
                                       DialogHelper.showConfirmCancelDialog(
                                               this@HomeDeviceManagementActivity,
                                               getString(R.string.dialog_tips_title),
                                               getString(R.string.device_switch_success_tip, device.deviceName),
                                               getString(R.string.confirm),
                                               null,
                                               null)
                               }
            } catch (e: Exception) {
                // Changes already made, such as disconnects or the saved MAC, stay in place when a
                // later step throws. Only the dialog is closed.
                AppLog.e(TAG, "switchActiveDevice error: ${e.message}")
                DialogHelper.hideWaitingDialog()
            }
        }
    }

    /**
     * 重新连接当前设备
     */
    private fun reconnectDevice(device: BluetoothDevice) {
        // Unlike switchDevice, no other device is disconnected here and the saved MAC stays the
        // same.
        showWaitingDialog(getString(R.string.connecting))

        lifecycleScope.launch {
            try {
                BleDeviceManager.manualReconnectDevice(device.macAddress)
                DialogHelper.hideWaitingDialog()
                loadConnectedDevices()
            } catch (e: Exception) {
                AppLog.e(TAG, "reconnect device error: ${e.message}")
                DialogHelper.hideWaitingDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here keeps the list current after coming back from the scanning screen or from
        // outside the app.
        loadConnectedDevices()
    }

    override fun onMessageEvents(event: BaseEvent?) {
        super.onMessageEvents(event)
        // The battery value is applied to whichever MAC is currently saved, because the event
        // itself carries no device address.
        if (event is BatteryEvent) {
            AppLog.i(TAG, "onMessageEvent: 电量更新 = ${event.battery}")
            deviceAdapter.updateBatteryLevel(MySPUtils.getDeviceMac(), event.battery, event.isCharging)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity directly. Every other key returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the receiver held by the adapter so it does not outlive the activity.
        deviceAdapter.unregisterReceiver()
    }
}

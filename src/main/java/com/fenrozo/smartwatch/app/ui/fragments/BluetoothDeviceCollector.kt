/*
 * Reacts to each emitted bound-device value by updating the home fragment's state and UI. Every
 * emission goes through updateDeviceStatus, which writes fields the fragment owns (deviceMac,
 * deviceName, the br fields), redraws the device area, persists the MAC and reloads the feature
 * list. For a non-empty MAC it then asks the ViewModel for the classic Bluetooth binding and
 * clears the loading state in that callback.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理蓝牙设备状态的 FlowCollector。
 */
internal class BluetoothDeviceCollector(
    private val fragment: HomeDeterminationFragment,
) : FlowCollector<BluetoothDevice?> {

    override suspend fun emit(value: BluetoothDevice?) {
        updateDeviceStatus(value)
    }

    private suspend fun updateDeviceStatus(device: BluetoothDevice?) {
        with(fragment) {
            AppLog.i(TAG, "updateDeviceStatus: ${device?.macAddress} && ${device?.deviceName}")

            // A null device becomes an empty MAC, so losing the device is handled like switching
            // to one with no address.
            val newMac = device?.macAddress ?: ""
            // Compared ignoring case, so "AA:BB" and "aa:bb" are the same device; the br fields,
            // query timestamp and product image reset only on a real change.
            if (!newMac.equals(deviceMac, ignoreCase = true)) {
                brConnected = null
                brAddress = ""
                lastBrQueryMillis = 0L
                ProductImageUiHelper.updateSceneImage(
                    binding.ivGlasses,
                    ProductImageScene.Home,
                    newMac,
                    SkinManager.img(R.mipmap.home_rendering),
                )
            }
            // Assigned only after the comparison above, which needs the previous value.
            deviceMac = newMac

            deviceName = device?.deviceName?.replace("\u0000", "")?.trim().orEmpty()

            // Runs after deviceMac and deviceName are set, since the UI and the saved MAC read
            // them.
            updateDeviceUi()
            MySPUtils.setDeviceMac(deviceMac)

            refreshHomeFeatureList()

            // With an empty MAC there is nothing to look up, and resetLoadingState is not called
            // on this path.
            if (deviceMac.isNotEmpty()) {
                mViewModel.getClassicBluetoothBindInfo(deviceMac) { mac ->
                    if (mac != null) {
                        brAddress = mac
                        AppLog.d(TAG, "updateDeviceStatus: 通过ViewModel获取classicBlueMac = $brAddress")
                    } else {
                        AppLog.d(TAG, "updateDeviceStatus: 未找到MAC地址($deviceMac)对应的绑定信息")
                    }
                    // Called whether or not binding info was found, so loading ends on both
                    // outcomes.
                    resetLoadingState()
                }
            }
        }
    }
}

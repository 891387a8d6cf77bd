/*
 * Runs when a BR connection broadcast arrives and decides, through BrAclMatcher, whether the
 * address belongs to the watch in use. It takes the BLE MAC from the SDK's current device, or else
 * from stored preferences. It then looks up that device's BR MAC in the manager's repository. On a
 * match it records the address, name and pairing state on the manager, then switches to the main
 * thread to clear the waiting flag, cancel the connect timeout and notify listeners. Any
 * exception, including a null address, is logged and handled as a non-match.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.MySPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 收到 BR 连接广播后，按数据库中记录的 BR 地址判断是否属于当前设备。 */
internal class CheckBrAddressLambda(
    private val manager: BluetoothPairingManager,
    private val address: String?,
    private val type: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val currentDevice = GadgetsBleManager.getCurrentDevice()
            // The preference value is read only when the current device has no MAC. It is asserted
            // non-null, so a missing value throws into the catch block.
            val connectedBleAddress: String? =
                currentDevice?.macAddress?.takeIf { it.isNotEmpty() }
                    ?: MySPUtils.getDeviceMac()!!.takeIf { it.isNotEmpty() }

            // This is true whenever both a BLE MAC and a repository exist, even if the lookup
            // finds no record. In that case the matcher falls back to comparing the BLE MAC.
            val storedBrKnown = !connectedBleAddress.isNullOrEmpty() && manager.deviceInfoRepository != null
            var configuredBrAddress: String? = null
            if (storedBrKnown) {
                // The repository is read again, and the lookup is skipped if it is null by now.
                val repository = manager.deviceInfoRepository
                if (repository != null) {
                    val deviceInfo = repository.getDeviceInfoByMac(connectedBleAddress!!)
                    configuredBrAddress = deviceInfo?.brMacAddress
                }
            }

            val isMatch = BrAclMatcher.shouldAccept(
                incomingAddress = address!!,
                currentBleAddress = connectedBleAddress,
                storedBrKnown = storedBrKnown,
                storedBrAddress = configuredBrAddress,
                deviceType = type
            )
            if (!isMatch) {
                AppLog.d(
                    "BluetoothPairingManager",
                    "忽略其他设备连接广播: $address (当前BR设备: ${manager.currentBrAddress}, BLE MAC: $connectedBleAddress, 库中BR: $configuredBrAddress, type=$type)"
                )
                return
            }

            AppLog.d(
                "BluetoothPairingManager",
                "匹配到BR地址，更新当前BR设备: $address, 库中BR=$configuredBrAddress, BLE=$connectedBleAddress, type=$type"
            )
            // These writes run on the coroutine's current dispatcher. Only the flag, timeout and
            // notification steps below move to Main.
            manager.currentBrAddress = address
            manager.currentBrDeviceName = BleUtils.getBluetoothName(address)
            manager.currentPairingState = BluetoothPairingManager.PairingState(address, false, System.currentTimeMillis())
            manager.connectedBrAddresses.add(address)
            withContext(Dispatchers.Main) {
                manager.awaitingBrConnection = false
                manager.cancelConnectTimeout()
                manager.notifyBRConnected(address)
            }
        } catch (e: Exception) {
            AppLog.e("BluetoothPairingManager", "检查数据库BR地址失败: ${e.message}")
            AppLog.d(
                "BluetoothPairingManager",
                "忽略其他设备连接广播: $address (当前BR设备: ${manager.currentBrAddress})"
            )
        }
    }
}

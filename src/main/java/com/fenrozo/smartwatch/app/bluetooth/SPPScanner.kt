/*
 * Finds one classic Bluetooth device by MAC address through adapter discovery and hands it on to
 * bonding. A caller gets the shared instance from getScanner, then calls scanBondDevice to set the
 * target and start discovery, while the receiver registered at construction handles found-device
 * and discovery-finished broadcasts. When the target appears, discovery is cancelled, bondStarted
 * is set, and the device is either synced as an EDR connection if already bonded or passed to
 * startPairing. When a discovery run ends without a bond, it is restarted until
 * maxDiscoverAttempts runs have been made; otherwise destroy unregisters the receiver and clears
 * the shared instance. All state lives in plain mutable fields that both the receiver and the
 * public methods read and write.
 */
package com.fenrozo.smartwatch.app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools
import com.fenrozo.smartwatch.app.db.DatabaseManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.BleUtils
import com.fenrozo.smartwatch.app.utils.RegisterReceiverHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The missing-permission lint check is suppressed for the whole class, so no Bluetooth permission
 * is checked anywhere in this code.
 */
@SuppressLint("MissingPermission")
class SPPScanner {
    private val tag = "SPPScanner"
    /**
     * Upper bound on discovery runs per scanBondDevice call: the counter starts at 0 and each
     * startDiscovery adds 1, so the target gets runs 1, 2 and 3 before the finished handler gives
     * up.
     */
    private val maxDiscoverAttempts = 3
    /**
     * MAC of the device being sought, compared case-insensitively; null or empty means no active
     * search, which both isScanning and the restart check treat as idle.
     */
    private var targetAddress: String? = null
    /**
     * Set once the target is found so the finished handler destroys instead of restarting and
     * isScanning reports false; cleared again by scanBondDevice, resetScanner and stopScanBonding.
     */
    private var bondStarted = false
    private var discoverAttempts = 0
    private var bluetoothAdapter: BluetoothAdapter? = null

    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            AppLog.d(tag, "Received action: $action")

            when (action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device: BluetoothDevice? =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    //过滤双模远端设备
                    device?.let {
                        // Only classic and dual-mode results are considered, because bonding here
                        // uses the classic transport; an LE-only device is ignored even if its
                        // address matches.
                        if (it.type == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                                it.type == BluetoothDevice.DEVICE_TYPE_DUAL
                        ) {
                            if (StringUtils.equalsIgnoreCase(targetAddress, it.address)) {
                                AppLog.d(tag, "Found target device: ${it.address}, stopping discovery")
                                // Discovery is cancelled before bonding starts, and bondStarted is
                                // set right after, so a discovery-finished event that follows goes
                                // to destroy rather than another run.
                                stopDiscovery()
                                bondStarted = true
                                ClassicBluetoothBondListener.getInstance().refreshTaskActivity(it.address, false)
                                // An already bonded device skips pairing entirely; only its EDR
                                // connection status is synced.
                                if (BleUtils.isOnbond(it)) {
                                    AppLog.d(tag, "Device is already bonded, syncing EDR connection status")
                                    BluetoothJieLiTools.getInstance().syncEdrConnectionStatus(it)
                                } else {
                                    AppLog.d(tag, "Device not bonded, starting pairing process")
                                    startPairing(it)
                                }
                            }
                        }
                    }
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    AppLog.d(
                        tag,
                        "Discovery finished, isEnable: ${BleUtils.isEnable()}, isStartBond: $bondStarted, discoverNum: $discoverAttempts"
                    )
                    // A restart needs all four conditions. Example: after the second run
                    // discoverAttempts is 2, so 2 < 3 starts a third run; after the third, 3 < 3
                    // fails and the scanner is destroyed, as it also is when Bluetooth is off,
                    // bonding began or the target was cleared.
                    if (BleUtils.isEnable() &&
                        !bondStarted &&
                        !targetAddress.isNullOrEmpty() &&
                        discoverAttempts < maxDiscoverAttempts
                    ) {
                        AppLog.d(
                            tag,
                            "Restarting discovery, attempt: ${discoverAttempts + 1}/$maxDiscoverAttempts"
                        )
                        startDiscovery()
                    } else {
                        AppLog.d(tag, "Destroying scanner")
                        // destroy clears the shared instance, so the next getScanner builds a new
                        // scanner with a fresh receiver registration.
                        destroy()
                    }
                }
            }
        }
    }

    init {
        AppLog.d(tag, "Initializing SPPScanner")
        val intentFilter = createIntentFilter()
        // Registered on the application context for the lifetime of this object and unregistered
        // only in destroy.
        RegisterReceiverHelper.registerReceiver(
            Utils.getApp(),
            discoveryReceiver,
            intentFilter
        )
        // The default adapter is null on hardware without Bluetooth; every adapter use below is a
        // safe call, so a null adapter turns discovery into a logged no-op.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        AppLog.d(
            tag,
            "SPPScanner initialized with Bluetooth adapter: ${bluetoothAdapter != null}"
        )
    }

    private fun createIntentFilter() = IntentFilter().apply {
        addAction(BluetoothDevice.ACTION_FOUND)
        addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        AppLog.d(
            tag,
            "Intent filter created with actions: ${BluetoothDevice.ACTION_FOUND}, ${BluetoothAdapter.ACTION_DISCOVERY_FINISHED}"
        )
    }

    private fun startPairing(device: BluetoothDevice?) {
        // Guards direct callers as well as the receiver: null devices and LE-only types never
        // reach bonding.
        if (device == null || device.type == BluetoothDevice.DEVICE_TYPE_LE) {
            AppLog.d(tag, "Skipping pairing - device is null or type is LE")
            return
        }
        
        AppLog.d(tag, "Starting pairing process for device: ${device.address}")
        // Any exception from the bond calls is logged and swallowed, so the bind-info lookup below
        // still runs.
        try {
            ClassicBluetoothBondListener.getInstance().refreshTaskActivity(device.address, false)
            BleUtils.resetPairDebounce()
            BleUtils.checkAndBondDevice(device)
        } catch (e: Exception) {
            AppLog.e(tag, "Error during pairing process", e)
        }
        
        // 查询数据库获取当前绑定的传统蓝牙设备信息
        GlobalScope.launch {
            // This coroutine runs on GlobalScope, outside any scanner lifetime, and only logs
            // whether the stored classic bind info of the currently connected device has the same
            // address as the target; it does not change bonding.
            try {
                // 获取当前连接的设备
                val currentDevice = GadgetsBleManager.getCurrentDevice()
                AppLog.d(tag, "Current connected device: ${currentDevice?.macAddress}")
                
                // 如果有当前连接的设备，查询其绑定信息
                if (currentDevice != null) {
                    val bindInfo = DatabaseManager.getInstance()
                        .classicBluetoothBindInfoRepository
                        .getByMacAddress(currentDevice.macAddress)
                    
                    if (bindInfo != null) {
                        AppLog.d(
                            tag, 
                            "Classic Bluetooth bind info found. Current device: ${bindInfo.macAddress}, " +
                            "Target device: ${device.address}, " +
                            "Is same: ${StringUtils.equalsIgnoreCase(bindInfo.macAddress, device.address)}"
                        )
                    } else {
                        AppLog.d(tag, "No classic Bluetooth bind info found for current device")
                    }
                }
            } catch (e: Exception) {
                AppLog.e(tag, "Error logging bind info", e)
            }
        }
    }

    fun destroy() {
        AppLog.d(tag, "Destroying SPPScanner")
        try {
            // Android throws when unregistering a receiver that is not registered, for example on
            // a second destroy; that case is caught and only logged.
            Utils.getApp().unregisterReceiver(discoveryReceiver)
            AppLog.d(tag, "Broadcast receiver unregistered")
        } catch (e: Exception) {
            AppLog.w(tag, "Error unregistering receiver", e)
        }
        stopDiscovery()
        // With the adapter nulled, this object can no longer discover; later startDiscovery calls
        // only log a warning.
        bluetoothAdapter = null
        instance = null
        // Only the attempt counter is reset; targetAddress and bondStarted keep their values.
        discoverAttempts = 0
        AppLog.d(tag, "SPPScanner destroyed")
    }

    /**
     * Get the current target address being scanned/discovered
     *
     * @return The current target address, or null if no device is being targeted
     */
    fun getCurrentTargetAddress(): String? {
        return targetAddress
    }

    /**
     * Check if the scanner is currently scanning for a device
     *
     * @param brAddress If provided, checks if scanning for this specific device.
     *                   If null, checks if scanning for any device.
     * @return true if scanning for the specified device (or any device if brAddress is null)
     */
    fun isScanning(brAddress: String? = null): Boolean {
        // A null adapter counts as not discovering.
        val isDiscovering = bluetoothAdapter?.isDiscovering ?: false
        val hasTarget = !targetAddress.isNullOrEmpty()

        // Example: with target "AA:BB:CC:DD:EE:FF", a query for "aa:bb:cc:dd:ee:ff" returns true
        // while discovery runs and before bonding starts.
        val result = if (brAddress == null) {
            isDiscovering && hasTarget && !bondStarted
        } else {
            isDiscovering && hasTarget && !bondStarted &&
                    StringUtils.equalsIgnoreCase(targetAddress, brAddress)
        }

        if (brAddress != null) {
            AppLog.d(
                tag,
                "Is scanning device $brAddress: $result (discovering: $isDiscovering, hasTarget: $hasTarget, " +
                        "isStartBond: $bondStarted, currentTarget: $targetAddress)"
            )
        } else {
            AppLog.d(
                tag,
                "Is scanning any device: $result (discovering: $isDiscovering, hasTarget: $hasTarget, isStartBond: $bondStarted)"
            )
        }

        return result
    }

    /**
     * Reset scanner state for a specific device or all devices
     *
     * @param brAddress If provided, resets state for this specific device.
     *                   If null, resets state for all devices.
     */
    fun resetScanner(brAddress: String? = null) {
        // With null, everything is reset; with an address, state is reset only if it matches the
        // current target case-insensitively, so a request about another device leaves this search
        // running.
        if (brAddress == null) {
            // Reset all scanner state
            AppLog.d(tag, "Resetting all scanner state")
            bondStarted = false
            targetAddress = null
            discoverAttempts = 0
            stopDiscovery()
            AppLog.d(tag, "All scanner state reset completed")
        } else {
            // Only reset if the current target address matches the specified one
            if (StringUtils.equalsIgnoreCase(targetAddress, brAddress)) {
                AppLog.d(tag, "Resetting scanner state for device: $brAddress")
                bondStarted = false
                targetAddress = null
                discoverAttempts = 0
                stopDiscovery()
                AppLog.d(tag, "Scanner state reset completed for device: $brAddress")
            } else {
                AppLog.d(
                    tag,
                    "Current target device ($targetAddress) does not match requested device ($brAddress), no action taken"
                )
            }
        }
    }

    fun scanBondDevice(address: String?) {
        AppLog.d(tag, "Starting scan for bonding device: $address")
        // Counters are reset before the first run so this target gets the full maxDiscoverAttempts
        // runs, and any discovery already in progress is cancelled first so the new search starts
        // fresh.
        bondStarted = false
        discoverAttempts = 0
        targetAddress = address
        if (bluetoothAdapter?.isDiscovering == true) {
            stopDiscovery()
        }
        startDiscovery()
    }

    fun startDiscovery() {
        AppLog.d(tag, "Starting discovery, attempt: ${discoverAttempts + 1}")
        // The counter goes up even when the adapter is off and no discovery actually starts.
        discoverAttempts++
        if (bluetoothAdapter?.isEnabled == true) {
            bluetoothAdapter?.startDiscovery()
        } else {
            AppLog.w(tag, "Cannot start discovery - Bluetooth adapter is null or disabled")
        }
    }

    fun stopDiscovery() {
        AppLog.d(tag, "Stopping discovery")
        // Cancellation is requested whether or not a discovery is running.
        if (bluetoothAdapter != null) {
            bluetoothAdapter?.cancelDiscovery()
        } else {
            AppLog.w(tag, "Cannot stop discovery - Bluetooth adapter is null")
        }
    }

    /**
     * Same address-matching rule as resetScanner, except that discoverAttempts is left unchanged.
     */
    fun stopScanBonding(brAddress: String? = null) {
        if (brAddress == null) {
            AppLog.d(tag, "Stopping all scan bonding processes")
            bondStarted = false
            targetAddress = null
            stopDiscovery()
            AppLog.d(tag, "All scan bonding processes stopped")
        } else {
            if (StringUtils.equalsIgnoreCase(targetAddress, brAddress)) {
                AppLog.d(tag, "Stopping scan bonding process for device: $brAddress")
                bondStarted = false
                targetAddress = null
                stopDiscovery()
                AppLog.d(tag, "Scan bonding process stopped for device: $brAddress")
            } else {
                AppLog.d(
                    tag,
                    "Current target device ($targetAddress) does not match requested device ($brAddress), no action taken"
                )
            }
        }
    }

    companion object {
        private var instance: SPPScanner? = null

        /**
         * Synchronized so concurrent first calls create a single instance; after destroy clears
         * it, the next call creates a new one.
         */
        @Synchronized
        fun getScanner(): SPPScanner {
            return instance ?: run {
                AppLog.d("SPPScanner", "Creating new SPPScanner instance")
                SPPScanner().also { instance = it }
            }
        }
    }
}

/*
 * Checks and re-establishes a device's classic Bluetooth audio links (A2DP and HEADSET) through
 * one shared instance. Profile proxies are requested lazily and arrive later through a listener
 * that fills proxies. Each public call therefore runs requestProxies first and then uses only the
 * proxies bound so far; until binding completes, queries find nothing and connect attempts are
 * skipped. Both collections share the lock on proxies because the listener can run on another
 * thread.
 */
package com.fenrozo.smartwatch.app.bluetooth.jieli

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 经典蓝牙 (EDR) 音频链路工具：A2DP / HEADSET 连接状态与回连
 */
@SuppressLint("MissingPermission")
class BluetoothJieLiTools private constructor() {

    /**
     * Holds the bound proxy for each profile constant; an entry is dropped when that profile
     * service disconnects, so the next requestProxies asks for it again.
     */
    private val proxies = mutableMapOf<Int, BluetoothProfile>()
    /**
     * Holds the profiles whose proxy request is still outstanding, so repeated calls do not
     * request the same profile twice.
     */
    private val pending = mutableSetOf<Int>()

    companion object {
        private const val TAG = "BluetoothJieLiTools"
        private val INSTANCE by lazy { BluetoothJieLiTools() }

        @JvmStatic
        fun getInstance(): BluetoothJieLiTools = INSTANCE
    }

    private fun requestProxies() {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        for (profile in intArrayOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)) {
            // Skips a profile that is already bound or already pending; add() returns false for a
            // duplicate and otherwise marks the profile pending within the same locked step.
            if (synchronized(proxies) { proxies.containsKey(profile) || !pending.add(profile) }) continue
            val requested = adapter.getProfileProxy(Utils.getApp(), object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(p: Int, proxy: BluetoothProfile) {
                    synchronized(proxies) {
                        pending.remove(p)
                        proxies[p] = proxy
                    }
                }

                override fun onServiceDisconnected(p: Int) {
                    synchronized(proxies) { proxies.remove(p) }
                }
            }, profile)
            // A refused request clears the pending mark so the next call retries it.
            if (!requested) synchronized(proxies) { pending.remove(profile) }
        }
    }

    /** True when the device's A2DP or HEADSET profile is connected. */
    fun isConnectedByProfile(device: BluetoothDevice): Boolean {
        requestProxies()
        // Copies the proxies under the lock and queries them outside it, so a listener callback
        // cannot change the collection during iteration.
        val connected = synchronized(proxies) { proxies.values.toList() }
        return connected.any { it.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED }
    }

    /** Asks the audio profiles to connect the device when they are not connected yet. */
    fun syncEdrConnectionStatus(device: BluetoothDevice) {
        if (!isConnectedByProfile(device)) {
            connectProfile(BluetoothProfile.HEADSET, device)
            // HEADSET is asked to connect before A2DP.
            connectProfile(BluetoothProfile.A2DP, device)
        }
    }

    fun ensureA2dpConnected(device: BluetoothDevice) {
        requestProxies()
        val a2dp = synchronized(proxies) { proxies[BluetoothProfile.A2DP] }
        // Does nothing while the A2DP proxy is unbound or the device is already connected on it.
        if (a2dp != null && a2dp.getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) {
            connectProfile(BluetoothProfile.A2DP, device)
        }
    }

    private fun connectProfile(profile: Int, device: BluetoothDevice) {
        // Does nothing when the proxy for this profile is not bound yet.
        val proxy = synchronized(proxies) { proxies[profile] } ?: return
        try {
            // connect is looked up by reflection on the proxy's runtime class, and any failure is
            // only logged, never thrown.
            proxy.javaClass.getMethod("connect", BluetoothDevice::class.java).invoke(proxy, device)
        } catch (e: Exception) {
            AppLog.w(TAG, "profile $profile connect ${device.address} failed: ${e.message}")
        }
    }
}

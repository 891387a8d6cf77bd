/*
 * Bonds classic Bluetooth addresses. startBonding makes sure one shared ACTION_BOND_STATE_CHANGED
 * receiver is registered, records a task for the address and calls createBond. The receiver passes
 * state changes for tracked addresses to onBondState. A refused or failed bond goes to
 * retryOrFail, which retries on a main-thread handler after a delay until MAX_RETRIES is used up,
 * then reports failure. Success or final failure removes the task. Removing a task through
 * cancelBonding or clearAllTasks makes later broadcasts and pending retries for that address do
 * nothing.
 */
package com.fenrozo.smartwatch.app.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 经典蓝牙 (BR) 配对：对眼镜的 BR 地址发起 createBond，监听配对状态并在失败时重试。
 */
@SuppressLint("MissingPermission")
class ClassicBluetoothBondListener private constructor() {

    interface BondStateListener {
        fun onBondSuccess(macAddress: String)
        fun onBondFailed(macAddress: String, reason: String)
        fun onBondProgress(macAddress: String, progress: String) {}
        fun onBondRetry(macAddress: String, retryCount: Int)
    }

    /**
     * bleMacAddress stores the second address passed to startBonding. lastActivityMs is updated by
     * refreshTaskActivity.
     */
    private class BondTask(val bleMacAddress: String?, val listener: BondStateListener, var retries: Int = 0) {
        var lastActivityMs = System.currentTimeMillis()
    }

    /**
     * Keyed by classic address. A new startBonding for an address replaces its task, and the
     * replaced listener receives no further callbacks.
     */
    private val tasks = ConcurrentHashMap<String, BondTask>()
    /**
     * Runs the delayed retries on the main thread. clearAllTasks removes everything it has queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null

    companion object {
        private const val TAG = "ClassicBluetoothBondListener"
        /**
         * With 2, a bond is tried at most three times: the first createBond plus two retries.
         */
        private const val MAX_RETRIES = 2
        private const val RETRY_DELAY_MS = 2000L
        private val INSTANCE by lazy { ClassicBluetoothBondListener() }

        @JvmStatic
        fun getInstance(): ClassicBluetoothBondListener = INSTANCE
    }

    /** Registers the bond-state receiver once. */
    @Synchronized
    fun startListening() {
        // Together with @Synchronized, this check makes concurrent first calls register only one
        // receiver.
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts without a device extra are dropped.
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                    ?: return
                // Missing state extras default to BOND_NONE. onBondState treats that as a failure
                // only when the previous state was BONDING.
                onBondState(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE),
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE))
            }
        }
        // Registered on the application context, so it does not depend on any screen's lifetime.
        ContextCompat.registerReceiver(Utils.getApp(), r, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
            ContextCompat.RECEIVER_EXPORTED)
        receiver = r
    }

    /** Bonds the BR address; an address already bonded reports success at once. */
    fun startBonding(classicMacAddress: String, flyBinMacAddress: String?, listener: BondStateListener) {
        startListening()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // checkBluetoothAddress accepts only upper-case "XX:XX:XX:XX:XX:XX" form, so a lower-case
        // address fails here. This path reports failure without creating a task, so no retry
        // follows.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(classicMacAddress)) {
            listener.onBondFailed(classicMacAddress, "invalid address or no adapter")
            return
        }
        val device = adapter.getRemoteDevice(classicMacAddress)
        // An already bonded device reports success at once and no task is created.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            listener.onBondSuccess(classicMacAddress)
            return
        }
        // The task is stored before createBond, so a broadcast that arrives immediately finds it.
        tasks[classicMacAddress] = BondTask(flyBinMacAddress, listener)
        listener.onBondProgress(classicMacAddress, "createBond")
        // createBond returning false counts as the first failure and enters the retry path.
        if (!device.createBond()) {
            retryOrFail(classicMacAddress, "createBond refused")
        }
    }

    private fun onBondState(device: BluetoothDevice, state: Int, previous: Int) {
        // Broadcasts for untracked devices, such as ones paired from system settings, are ignored.
        val task = tasks[device.address] ?: return
        when (state) {
            BluetoothDevice.BOND_BONDED -> {
                tasks.remove(device.address)
                task.listener.onBondSuccess(device.address)
            }
            BluetoothDevice.BOND_BONDING -> task.listener.onBondProgress(device.address, "bonding")
            // Only BONDING → NONE counts as failure. A move to NONE from BONDED, as when
            // unpairing, is ignored.
            BluetoothDevice.BOND_NONE -> if (previous == BluetoothDevice.BOND_BONDING) {
                retryOrFail(device.address, "bond failed")
            }
        }
    }

    private fun retryOrFail(mac: String, reason: String) {
        val task = tasks[mac] ?: return
        // Trace: the first failure sees retries 0 and retries with the count set to 1. The second
        // retries with 2. The third sees 2 ≥ 2 and reports failure.
        if (task.retries >= MAX_RETRIES) {
            tasks.remove(mac)
            task.listener.onBondFailed(mac, reason)
            return
        }
        task.retries++
        task.listener.onBondRetry(mac, task.retries)
        handler.postDelayed({
            // Identity check: if the task was cancelled or replaced during the delay, this retry
            // is dropped.
            if (tasks[mac] === task) {
                val device = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(mac)
                // A missing adapter or another refused createBond feeds back into retryOrFail and
                // counts as the next failure.
                if (device == null || !device.createBond()) retryOrFail(mac, reason)
            }
        }, RETRY_DELAY_MS)
    }

    /**
     * True from task creation until success, final failure or cancellation.
     */
    fun isBonding(mac: String): Boolean = tasks.containsKey(mac)

    /** Marks the pending bond of mac as still in progress (the BR device was seen again). */
    fun refreshTaskActivity(mac: String, fromBondState: Boolean) {
        // Only updates the timestamp. An address with no task is just logged.
        tasks[mac]?.lastActivityMs = System.currentTimeMillis()
        AppLog.d(TAG, "配对任务活动: $mac (bondState=$fromBondState)")
    }

    fun cancelBonding(mac: String) {
        // Removing the task is enough to cancel: a pending retry finds it gone, and broadcasts for
        // the address are ignored. The listener gets no callback.
        if (tasks.remove(mac) != null) AppLog.d(TAG, "取消经典蓝牙配对: $mac")
    }

    fun clearAllTasks() {
        tasks.clear()
        // Also drops every pending retry queued on the shared handler.
        handler.removeCallbacksAndMessages(null)
    }
}

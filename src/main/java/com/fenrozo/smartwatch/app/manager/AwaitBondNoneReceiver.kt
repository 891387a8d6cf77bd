/*
 * Listens for bond-state broadcasts after an unbond and ends the wait once the device with the
 * given address reaches BOND_NONE. A match flips the shared done flag, removes the pending timeout
 * runnable from the manager's main handler and unregisters this receiver through the manager.
 */
package com.fenrozo.smartwatch.app.manager

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.atomic.AtomicBoolean

/** 解绑后等待 BOND_NONE 广播。 */
internal class AwaitBondNoneReceiver(
    private val address: String,
    private val done: AtomicBoolean,
    private val manager: BluetoothPairingManager,
    private val timeoutRunnable: Runnable,
    private val appContext: Context?,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
        @Suppress("DEPRECATION")
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // The device address is compared ignoring case. A broadcast with no device, or for any
        // other device, is ignored.
        device?.address?.takeIf { it.equals(address, ignoreCase = true) }
            ?: return
        // A broadcast without a bond-state extra defaults to BOND_NONE, so it counts as a finished
        // unbond.
        val state = intent.getIntExtra(
            BluetoothDevice.EXTRA_BOND_STATE,
            BluetoothDevice.BOND_NONE,
        )
        if (state != BluetoothDevice.BOND_NONE) return
        // compareAndSet lets the finishing steps run at most once. Repeated BOND_NONE broadcasts,
        // or a flag that is already set, return here without a second unregister.
        if (!done.compareAndSet(false, true)) return
        manager.mainHandler.removeCallbacks(timeoutRunnable)
        // appContext must be non-null by the time a match arrives, or this call throws.
        manager.unregisterReceiver(appContext!!, this)
        AppLog.d("BluetoothPairingManager", "解绑后收到 BOND_NONE: $address")
    }
}

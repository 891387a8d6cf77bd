/*
 * Turns system Bluetooth on/off broadcasts into BluetoothStateChangedEvent posts on the event bus.
 * initialize must run first: it keeps the application context, registers the receiver once and
 * posts the current state, so subscribers get a value before any change arrives. release
 * unregisters the receiver and lets a later initialize register it again.
 */
package com.fenrozo.smartwatch.app.utils

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.fenrozo.smartwatch.app.event.BluetoothStateChangedEvent
import com.fenrozo.smartwatch.app.logging.AppLog

object BluetoothStateMonitor {
    private var appContext: Context? = null
    @Volatile private var initialized = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // Only STATE_ON counts as enabled; the TURNING_ON and TURNING_OFF states and a
                    // missing extra (ERROR) all post enabled=false along with the raw state.
                    val enabled = (state == BluetoothAdapter.STATE_ON)
                    AppLog.i("BluetoothStateMonitor", "Bluetooth state changed: state=$state, enabled=$enabled")
                    EventBusUtils.post(BluetoothStateChangedEvent(enabled, state))
                }
            }
        }
    }

    @Synchronized
    fun initialize(context: Context) {
        // Repeated calls are ignored, so the receiver is never registered twice.
        if (initialized) return
        appContext = context.applicationContext
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        appContext?.run { RegisterReceiverHelper.registerReceiver(this, stateReceiver, filter) }
        initialized = true
        postCurrentState()
    }

    fun postCurrentState() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val enabled = adapter?.isEnabled == true
        // Without an adapter the event carries ERROR; otherwise only ON or OFF is reported, never
        // the turning states.
        val state = if (adapter == null) BluetoothAdapter.ERROR else {
            if (enabled) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        }
        EventBusUtils.post(BluetoothStateChangedEvent(enabled, state))
    }

    @Synchronized
    fun release() {
        if (!initialized) return
        // Unregister failures are ignored, so release still resets the flag and the context.
        try { appContext?.unregisterReceiver(stateReceiver) } catch (_: Exception) {}
        initialized = false
        appContext = null
    }
}

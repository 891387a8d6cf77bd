/*
 * Tracks whether the Bluetooth adapter is on by registering a receiver for adapter state-change
 * broadcasts, and reports transitions through the two callbacks passed to the constructor. init
 * registers the receiver once and seeds the cached flag from the adapter; cleanup unregisters it,
 * after which init can register again. Broadcasts keep the flag current: turning off and off clear
 * it, and on sets it. Only the final off and on states fire the callbacks. The flag reads false
 * until init has run.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * 蓝牙状态管理类
 * 负责监听和管理蓝牙开关状态变化
 */
class BluetoothStateManager(
    private val context: Context,
    private val onBluetoothTurnedOff: () -> Unit,
    private val onBluetoothTurnedOn: () -> Unit
) {

    companion object {
        private const val TAG = "BluetoothStateManager"
    }

    private var bluetoothStateReceiver: BluetoothStateReceiver? = null
    private var isBluetoothEnabled = false

    /**
     * Looked up fresh on each access; null when the device has no Bluetooth adapter.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() {
            val bluetoothManager =
                context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            return bluetoothManager.adapter
        }

    /**
     * 初始化蓝牙状态监听
     */
    fun init() {
        // Repeated init calls do nothing while a receiver is held.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = BluetoothStateReceiver()
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            try {
                ContextCompat.registerReceiver(
                    context,
                    bluetoothStateReceiver,
                    filter,
                    ContextCompat.RECEIVER_EXPORTED
                )
                Logger.d(TAG, "蓝牙状态监听器注册成功 (RECEIVER_EXPORTED)")

                // The adapter is read after registration, so a change made after this read still
                // reaches the receiver.
                val adapter = bluetoothAdapter
                // A missing adapter counts as off.
                isBluetoothEnabled = adapter?.isEnabled ?: false
                Logger.d(TAG, "当前蓝牙状态: ${if (isBluetoothEnabled) "开启" else "关闭"}")
            } catch (e: Exception) {
                // On failure the receiver field is already set, so later init calls skip
                // registration, and the flag stays false.
                Logger.e(TAG, "注册蓝牙状态监听器失败 (RECEIVER_EXPORTED): ${e.message}")
            }
        }
    }

    /**
     * 清理蓝牙状态管理资源
     */
    fun cleanup() {
        try {
            if (bluetoothStateReceiver != null) {
                // The field is cleared only after unregistering succeeds; an exception lands in
                // the catch below.
                context.unregisterReceiver(bluetoothStateReceiver)
                bluetoothStateReceiver = null
                Logger.d(TAG, "蓝牙状态监听器已注销")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "注销蓝牙状态监听器失败: ${e.message}")
        }
    }

    /**
     * 获取当前蓝牙状态
     */
    fun isBluetoothEnabled(): Boolean = isBluetoothEnabled

    /**
     * An inner class, so it can write the outer flag and invoke the constructor callbacks.
     */
    private inner class BluetoothStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            val action = intent.action
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // A missing extra yields ERROR, which matches no branch and leaves the state
                // unchanged.
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )

                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        Logger.w(TAG, "蓝牙已关闭")
                        isBluetoothEnabled = false
                        onBluetoothTurnedOff()
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        Logger.d(TAG, "蓝牙正在关闭...")
                        // The flag drops as soon as turning off begins, but the off callback waits
                        // for STATE_OFF.
                        isBluetoothEnabled = false
                    }

                    BluetoothAdapter.STATE_ON -> {
                        Logger.d(TAG, "蓝牙已开启")
                        isBluetoothEnabled = true
                        onBluetoothTurnedOn()
                    }

                    BluetoothAdapter.STATE_TURNING_ON -> {
                        // The flag stays false until STATE_ON arrives.
                        Logger.d(TAG, "蓝牙正在开启...")
                    }
                }
            }
        }
    }
}

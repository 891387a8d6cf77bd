package com.example.bluetoothlibrary.bluetooth4;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;

/** The system's Bluetooth: its manager and adapter, whether it can advertise, and switching it on. */
@SuppressLint("MissingPermission")
public class SystemBleCheck {
    private static final SystemBleCheck INSTANCE = new SystemBleCheck();

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetooth4Adapter;

    public static SystemBleCheck getInstance() {
        return INSTANCE;
    }

    public void initBle(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetooth4Adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /** The advertiser, or null where the adapter is missing or cannot act as a peripheral. */
    public BluetoothLeAdvertiser checkBleAdvertiser() {
        if (bluetooth4Adapter == null) {
            return null;
        }
        return bluetooth4Adapter.getBluetoothLeAdvertiser();
    }

    /** Switches Bluetooth on: by asking the user (askUser) or directly. */
    public void openBluetooth(Context context, boolean askUser) {
        if (bluetooth4Adapter == null || bluetooth4Adapter.isEnabled()) {
            return;
        }
        if (askUser) {
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            bluetooth4Adapter.enable();
        }
    }
}

package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the JieLi OTA SDK's Bluetooth event callback (vendor AAR, no registry serves it). */
public abstract class BtEventCallback {
    /** @param status 1 connected, 0 disconnected */
    public void onConnection(BluetoothDevice device, int status) {
    }
}

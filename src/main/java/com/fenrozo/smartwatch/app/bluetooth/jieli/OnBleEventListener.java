/*
 * Callback for BLE connection status changes and incoming data, each tagged with its source
 * device.
 */
package com.fenrozo.smartwatch.app.bluetooth.jieli;

import android.bluetooth.BluetoothDevice;

public interface OnBleEventListener {

    void onConnect(BluetoothDevice device, int status);
    void onReceiveData(BluetoothDevice device, byte[] data);

}

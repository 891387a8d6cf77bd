/*
 * Routes connection requests and outgoing commands to BleDeviceManager, and treats the first
 * address in its connected list as the target device. Writes and reads look up that address on
 * each call and are skipped when no device is connected. close disconnects every connected
 * address.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenrozo.gadgets.log.api.HostLoggerRegistry;
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager;
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority;

import java.util.List;

/**
 * SDK 连接核心：commands of SDKCmdManager go to the connected glasses through BleDeviceManager.
 */
public class BleCore {

    private static final String TAG = "BleCore";

    private static final BleCore INSTANCE = new BleCore();

    public static BleCore getInstance() {
        return INSTANCE;
    }

    public void startConnect(String mac) {
        BluetoothAdapter adapter = BleDeviceManager.INSTANCE.getBluetoothAdapter();
        // Without an adapter the request is ignored; getRemoteDevice rejects a malformed MAC
        // string with an exception.
        if (adapter != null) {
            startConnect(adapter.getRemoteDevice(mac));
        }
    }

    public void startConnect(BluetoothDevice device) {
        BleDeviceManager.INSTANCE.connectDevice(device);
    }

    /** Queues the command for the first connected device; dropped when none is connected. */
    public void commandPoolWrite(byte[] data, String log) {
        String mac = connectedMac();
        if (mac == null) {
            HostLoggerRegistry.get().w(TAG, "no connected device, dropped: " + log);
            return;
        }
        BleDeviceManager.INSTANCE.sendDataToDevice(mac, data, 0, DataSendPriority.NORMAL, log);
    }

    public void close() {
        // Each connected address is disconnected, not only the one that connectedMac picks.
        for (String mac : BleDeviceManager.INSTANCE.getConnectedDeviceAddresses()) {
            BleDeviceManager.INSTANCE.disconnectDevice(mac);
        }
    }

    public void readCustomFunction() {
        String mac = connectedMac();
        if (mac != null) {
            BleDeviceManager.INSTANCE.readDataFunctionFromDevice(mac);
        }
    }

    /**
     * Reads the same function data as readCustomFunction.
     */
    public void readDeviceFeature() {
        readCustomFunction();
    }

    public void readSoftVersion() {
        String mac = connectedMac();
        if (mac != null) {
            BleDeviceManager.INSTANCE.readDataSoftwareVersionFromDevice(mac);
        }
    }

    /**
     * Returns null for an empty list, and otherwise the first address in whatever order
     * BleDeviceManager lists them.
     */
    private String connectedMac() {
        List<String> macs = BleDeviceManager.INSTANCE.getConnectedDeviceAddresses();
        return macs.isEmpty() ? null : macs.get(0);
    }
}

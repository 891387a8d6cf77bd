/*
 * Brings up the classic Bluetooth (BR/EDR) link for the last-used BR address. A device that is
 * already bonded only has its EDR connection status synced through BluetoothJieLiTools. Otherwise
 * a bond is attempted. If that bond attempt returns false and the BR address matches the connected
 * BLE address, ignoring case, it falls back to bonding by address through checkAndBondDeviceBR. A
 * blank BR address does nothing, and any exception is logged and swallowed.
 */
package com.fenrozo.smartwatch.app.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.blankj.utilcode.util.StringUtils;
import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools;
import com.fenrozo.smartwatch.app.logging.AppLog;

@SuppressLint("MissingPermission")
public class BRConnectUtils {

    public static void startBondBR(String connectedBleMac, String lastUsedBrMac) {
        try {
            if (!StringUtils.isTrimEmpty(lastUsedBrMac)) {
                BluetoothDevice mDevice = BleUtils.getBluetoothDeviceByMac(lastUsedBrMac);
                if (mDevice != null && BleUtils.isOnbond(mDevice)) {
                    BluetoothJieLiTools.getInstance().syncEdrConnectionStatus(mDevice);
                } else {
                    boolean bondResult = BleUtils.checkAndBondDevice(mDevice);
                    // If createBond(BREDR) failed for the same-MAC device, fall back to SPPScanner.
                    if (!bondResult && StringUtils.equalsIgnoreCase(connectedBleMac, lastUsedBrMac)) {
                        AppLog.i("BRConnectUtils", "startBondBR: direct createBond(BREDR) returned false for same-MAC device, fallback to SPPScanner: " + lastUsedBrMac);
                        BleUtils.checkAndBondDeviceBR(lastUsedBrMac);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e("BRConnectUtils", "startBondBR exception: " + e.getMessage());
        }
    }
}

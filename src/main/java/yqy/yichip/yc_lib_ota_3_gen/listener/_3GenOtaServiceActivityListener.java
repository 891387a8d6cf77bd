package yqy.yichip.yc_lib_ota_3_gen.listener;

import android.bluetooth.BluetoothDevice;

/** What the OTA service reports to its screen: scanned devices, log lines, upgrade progress and result. */
public interface _3GenOtaServiceActivityListener {
    void onScanDevice(BluetoothDevice device, int rssi);

    void onLog(String log, int color);

    /** @param progress percent of the firmware sent, 0..100 */
    void onOtaProgress(int progress);

    void onOtaResult(boolean success, String message);
}

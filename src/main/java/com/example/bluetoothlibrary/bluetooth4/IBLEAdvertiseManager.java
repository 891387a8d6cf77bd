package com.example.bluetoothlibrary.bluetooth4;

import android.content.Context;

/** The phone as a BLE peripheral: it advertises and serves one GATT service. */
public interface IBLEAdvertiseManager {
    boolean getBluetoothState();

    void initBluetooth(Context context);

    void startAdvertising(AdSetting adSetting, AdDataModel adDataModel, AdvertiseStateListener stateListener);

    void startBLEServer(String serviceUUID, String notifyUUID, String writeUUID);

    void stopAdvertising();
}

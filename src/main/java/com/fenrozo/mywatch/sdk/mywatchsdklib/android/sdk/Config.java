/*
 * Holds the SDK's connection, logging and callback settings as a fluent builder: each setter
 * returns this so calls can be chained, and the getters are read back elsewhere. Only two setters
 * touch more than their own field: setMainServiceUUID also clears the characteristic-matching
 * flag, so a later setMatchCharacteristic(true) is needed to turn matching back on. GATT callbacks
 * live in one lazily created list that the add, remove, clear and getter methods share. The
 * deprecated single-callback accessors are thin wrappers over that list.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk;

import android.bluetooth.BluetoothGattCallback;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Config {

    /**
     * Automatic reconnection is on unless setReconnect(false) is called.
     */
    private boolean isReconnect = true;

    //主服务uuid
    private String mainServiceUUID = "7E400001-B5A3-F393-E0A9-E50E24DCCA9D";

    /**
     * Defaults to 30; the setter accepts an int, which is widened to long here.
     */
    private long reconnectCheckInterval = 30;

    /**
     * Starts true but is reset to false by every call to setMainServiceUUID.
     */
    private boolean isMatchCharacteristic = true;

    private boolean isDisableConnectEventBroadcast = false;

    /**
     * Defaults to 30; setMtuReduce stores any int without range checks.
     */
    private int mtuReduce = 30;

    private boolean protocolWireHexEnabled = false;

    private boolean sdkEventLogFullJsonEnabled = false;

    /**
     * Stays null until setOriginalDataListener is called, so readers of the getter must handle
     * null.
     */
    private OriginalDataListener originalDataListener;

    private BleRawDataListener bleRawDataListener;

    /**
     * Null until the first add or getBluetoothGattCallbacks call creates it; remove and clear do
     * nothing while it is null.
     */
    private List<BluetoothGattCallback> bluetoothGattCallbacks;

    private SDKLogListener logListener;

    public interface OriginalDataListener {
        void onOriginalDataChange(byte[] data, UUID characteristicUUID);
    }

    public interface SDKLogListener {
        void onLogCallBack(String tag, String content);
    }

    public OriginalDataListener getOriginalDataListener() {
        return originalDataListener;
    }

    public String getMainServiceUUID() {
        return mainServiceUUID;
    }

    /**
     * Changing the service UUID switches off characteristic matching, so call
     * setMatchCharacteristic(true) after this if matching is still wanted; calling it before is
     * overwritten.
     */
    public Config setMainServiceUUID(String mainServiceUUID) {
        this.mainServiceUUID = mainServiceUUID;
        setMatchCharacteristic(false);
        return this;
    }

    public Config setOriginalDataListener(OriginalDataListener originalDataListener) {
        this.originalDataListener = originalDataListener;
        return this;
    }

    /**
     * 注册蓝牙原始数据监听器
     * 用于接收设备直接发送的原始蓝牙数据
     *
     * @param listener 监听器实现
     * @return this Config实例,支持链式调用
     */
    public Config setBleRawDataListener(BleRawDataListener listener) {
        this.bleRawDataListener = listener;
        return this;
    }

    /**
     * 获取已注册的蓝牙原始数据监听器
     *
     * @return BleRawDataListener实例或null
     */
    public BleRawDataListener getBleRawDataListener() {
        return bleRawDataListener;
    }

    public Config addBluetoothGattCallback(BluetoothGattCallback bluetoothGattCallback) {
        if (bluetoothGattCallbacks == null) {
            bluetoothGattCallbacks = new ArrayList<>();
        }
        // Null and duplicate callbacks are skipped; duplicates are found with contains, so adding
        // the same instance twice leaves one entry.
        if (bluetoothGattCallback != null && !bluetoothGattCallbacks.contains(bluetoothGattCallback)) {
            bluetoothGattCallbacks.add(bluetoothGattCallback);
        }
        return this;
    }

    public Config removeBluetoothGattCallback(BluetoothGattCallback bluetoothGattCallback) {
        // Nothing happens when the list was never created or the argument is null.
        if (bluetoothGattCallbacks != null && bluetoothGattCallback != null) {
            bluetoothGattCallbacks.remove(bluetoothGattCallback);
        }
        return this;
    }

    public Config clearBluetoothGattCallbacks() {
        if (bluetoothGattCallbacks != null) {
            // Empties the existing list rather than replacing it, so a reference from
            // getBluetoothGattCallbacks sees the list become empty.
            bluetoothGattCallbacks.clear();
        }
        return this;
    }

    public List<BluetoothGattCallback> getBluetoothGattCallbacks() {
        // Never returns null: an empty list is created on first access.
        if (bluetoothGattCallbacks == null) {
            bluetoothGattCallbacks = new ArrayList<>();
        }
        // Returns the live list, so changes made by the caller change this config.
        return bluetoothGattCallbacks;
    }

    /**
     * 兼容旧接口：返回第一个注册的回调。
     */
    @Deprecated
    public BluetoothGattCallback getBluetoothGattCallback() {
        // Returns the earliest registered callback, or null when none is registered.
        if (bluetoothGattCallbacks == null || bluetoothGattCallbacks.isEmpty()) {
            return null;
        }
        return bluetoothGattCallbacks.get(0);
    }

    /**
     * 兼容旧接口：设置单回调（内部替换为仅包含该回调）。
     */
    @Deprecated
    public Config setBluetoothGattCallback(BluetoothGattCallback bluetoothGattCallback) {
        // Clears first, so passing null leaves no callbacks registered; passing a callback leaves
        // exactly that one.
        clearBluetoothGattCallbacks();
        if (bluetoothGattCallback != null) {
            addBluetoothGattCallback(bluetoothGattCallback);
        }
        return this;
    }

    public Config setLogListener(SDKLogListener logListener) {
        this.logListener = logListener;
        return this;
    }

    public SDKLogListener getLogListener() {
        return logListener;
    }

    public boolean isReconnect() {
        return isReconnect;
    }

    public Config setReconnect(boolean reconnect) {
        isReconnect = reconnect;
        return this;
    }

    public long getReconnectCheckInterval() {
        return reconnectCheckInterval;
    }

    /**
     * @param reconnectCheckInterval >=10
     * @return this
     */
    public Config setReconnectCheckInterval(@IntRange(from = 10)int reconnectCheckInterval) {
        // The @IntRange bound of 10 is only a lint hint; values below 10 are stored unchanged.
        this.reconnectCheckInterval = reconnectCheckInterval;
        return this;
    }

    public boolean isMatchCharacteristic() {
        return isMatchCharacteristic;
    }

    public Config setMatchCharacteristic(boolean matchCharacteristic) {
        isMatchCharacteristic = matchCharacteristic;
        return this;
    }

    public boolean isDisableConnectEventBroadcast() {
        return isDisableConnectEventBroadcast;
    }

    public Config setDisableConnectEventBroadcast(boolean isDisableConnectEventBroadcast) {
        this.isDisableConnectEventBroadcast = isDisableConnectEventBroadcast;
        return this;
    }

    public int getMtuReduce() {
        return mtuReduce;
    }

    public Config setMtuReduce(int mtuReduce) {
        this.mtuReduce = mtuReduce;
        return this;
    }

    public boolean isProtocolWireHexEnabled() {
        return protocolWireHexEnabled;
    }

    public Config setProtocolWireHexEnabled(boolean protocolWireHexEnabled) {
        this.protocolWireHexEnabled = protocolWireHexEnabled;
        return this;
    }

    public boolean isSdkEventLogFullJsonEnabled() {
        return sdkEventLogFullJsonEnabled;
    }

    /**
     * 是否输出完整的事件 JSON 日志，默认关闭。
     */
    public Config setSdkEventLogFullJsonEnabled(boolean sdkEventLogFullJsonEnabled) {
        this.sdkEventLogFullJsonEnabled = sdkEventLogFullJsonEnabled;
        return this;
    }
}

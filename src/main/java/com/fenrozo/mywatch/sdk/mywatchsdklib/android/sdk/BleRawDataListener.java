package com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk;

import java.util.UUID;

/**
 * 原始蓝牙数据监听器
 * 用于监听设备直接发送的原始蓝牙数据
 * 
 * 此接口用于监听原始的蓝牙数据,包括:
 * - 蓝牙特征值的原始字节数据
 * - 数据单位和类型信息
 * - 连接状态变化
 */
public interface BleRawDataListener {

    /**
     * 接收到原始蓝牙数据时回调
     *
     * @param rawData     原始字节数据
     * @param characteristicUuid 特征值UUID
     * @param dataUnit    数据单位
     * @param rawDataType 原始数据类型标志
     * @param connectAddress     连接的MAC地址
     * @param timestamp          时间戳
     */
    void onBleRawDataReceived(byte[] rawData, UUID characteristicUuid,String connectAddress, long timestamp, int dataUnit, boolean rawDataType);

    /**
     * 蓝牙连接状态变化时的回调
     *
     * @param isConnected 是否已连接
     * @param address     设备MAC地址
     * @param status      连接状态码
     */
    void onBleConnectionStateChanged(boolean isConnected, String address, int status);

    /**
     * 当监听原始数据发生错误时回调
     *
     * @param errorCode   错误码
     * @param errorMessage 错误信息
     * @param characteristicUuid 特征值UUID字符串
     * @param uuid        特征值UUID
     */
    void onBleRawDataError(int errorCode, String errorMessage,String characteristicUuid, UUID uuid);
}

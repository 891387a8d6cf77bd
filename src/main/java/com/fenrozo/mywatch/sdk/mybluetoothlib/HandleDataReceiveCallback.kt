/*
 * Wraps one received byte array and its device MAC as a ReceiveData.OnGetData callback that
 * returns the bytes as the result and answers ACKs to that device.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ReceiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

internal class HandleDataReceiveCallback(
    private val data: ByteArray,
    private val macAddress: String
) : ReceiveData.OnGetData {

    override fun onResultValue(): ByteArray = data

    override fun onAckDataCallBack(ackValue: ByteArray?) {
        ackValue?.let {
            // A null ACK sends nothing, and a non-null one is skipped when SendData flags it for
            // suppression.
            if (!SendData.shouldSuppressProduct26CdAck(it)) {
                BleDeviceManager.sendDataToDevice(macAddress, it, sendTag = "协议ACK应答")
            }
        }
    }
}

/*
 * Sends the batch-export query to one device and suspends until that device replies with a
 * batch-export event. There is no timeout, so the caller resumes only on a matching event or on
 * cancellation.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 查询眼镜端各类媒体文件数量。
 *
 * 流程：注册 `AIGlassesBatchExportEvent` 监听器，发送媒体导出查询命令，并等待该设备的批量导出事件回复。
 */
internal class QueryMediaFileCountsBlock(
    private val macAddress: String
) {
    suspend operator fun invoke() {
        suspendCancellableCoroutine<Unit> { cont ->
            val listener = MediaExportEventListener(macAddress, cont)
            cont.invokeOnCancellation(RemoveListenerOnCancel(listener))
            // The listener is added before the command is sent, so a quick reply cannot arrive
            // unobserved.
            WatchSDK.getSDK().addOnEventListener(listener)

            BleDeviceManager.sendDataToDevice(
                macAddress,
                SendData.getQueryAiGlassesBatchExport(),
                sendTag = "回连同步-查询媒体批量导出"
            )
        }
    }
}

/*
 * Reads the function configuration from the device synchronously and posts a message to the view
 * model's function data result for each outcome: success, empty result or exception. The optional
 * callback gets true with no text on success, or false with the posted message on failure.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

/**
 * [DebugAiGlassesViewModel.readDataFunctionFromDeviceSync]：同步读取功能配置信息。
 *
 * - 返回非空 [ByteArray]：格式化为可读“读取功能配置信息成功 (N 字节)\n<UPPER_HEX>”发布到 [DebugAiGlassesViewModel.functionDataResult]。
 * - 返回 null：发布一行失败提示并（若有）触发回调。
 * - 抛异常：抓取并发布异常文案。
 */
suspend fun readDataFunctionFromDeviceSync(
    deviceAddress: String,
    viewModel: DebugAiGlassesViewModel,
    callback: ((Boolean, String?) -> Unit)?,
) {
    try {
        val data = BleDeviceManager.readDataFunctionFromDeviceSync(deviceAddress)
        if (data != null) {
            // Each byte becomes two uppercase hex digits, space separated; for example, bytes 0x0A
            // and -1 give "0A FF".
            val hexData = data.joinToString(" ") { "%02X".format(it) }
            val text = "读取功能配置信息成功 (${data.size} 字节):\n$hexData"
            viewModel.functionDataResult.postValue(text)
            callback?.invoke(true, null)
        } else {
            val text = "读取功能配置信息失败：返回数据为空"
            viewModel.functionDataResult.postValue(text)
            callback?.invoke(false, text)
        }
    } catch (e: Exception) {
        val text = "读取功能配置信息异常: ${e.message}"
        viewModel.functionDataResult.postValue(text)
        callback?.invoke(false, text)
    }
}

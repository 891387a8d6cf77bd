/*
 * Appends the current device's local cache status to the device-reported product info text.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * [DebugAiGlassesViewModel.queryProductInfo]：在设备返回的结果尾部补上本地缓存状态文本。
 */
suspend fun queryProductInfo(viewModel: DebugAiGlassesViewModel, bleText: String) {
    val mac = viewModel.getCurrentDeviceMac()
    // With no current MAC, nothing is posted and the device text is dropped.
    if (mac.isNullOrBlank()) return

    val cacheText = viewModel.buildLocalCacheStatusText(mac)
    viewModel.productInfoResult.postValue("$bleText\n\n$cacheText")
}

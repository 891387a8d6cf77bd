package com.fenrozo.mywatch.sdk.mywatchsdklib.android.model

/**
 * 广播中的设备记录信息 (BluetoothHelper.decodeRecordInfo)
 */
data class RecordInfoModel(
    val version: Int,
    val battery: Int,
    val isSmallBatchUpgrade: Boolean,
    val isNeedWatchTheme: Boolean,
    val deviceType: Int
)

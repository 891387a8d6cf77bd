/*
 * Value type that pairs an integer failure reason with an integer Wi-Fi id.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

data class AIGlassesWanDeleteFailureInfo(
    val failureReason: Int,
    val wifiId: Int
)

/*
 * Value type that pairs an ssid with an integer signal strength.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

data class AIGlassesWifiHotspot(
    val ssid: String,
    val signalStrength: Int
)

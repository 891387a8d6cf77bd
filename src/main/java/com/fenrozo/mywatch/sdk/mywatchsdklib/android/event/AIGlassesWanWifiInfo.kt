/*
 * Value type that holds an integer id with a name string and a password string.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

data class AIGlassesWanWifiInfo(
    val id: Int,
    val name: String,
    val password: String
)

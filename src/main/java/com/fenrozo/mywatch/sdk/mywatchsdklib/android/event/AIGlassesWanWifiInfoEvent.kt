/*
 * Event that carries an ssid and a password; it is not a data class, so equality is by reference.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesWanWifiInfoEvent(
    val ssid: String,
    val password: String
) : BaseEvent()

/*
 * Event that carries a list of AIGlassesWanWifiInfo entries, plus the macAddress it inherits from
 * BaseEvent.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesWanListEvent(
    val wifiList: List<AIGlassesWanWifiInfo>
) : BaseEvent()

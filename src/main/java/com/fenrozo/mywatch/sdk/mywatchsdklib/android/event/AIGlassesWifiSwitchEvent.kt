/*
 * Event with a single enabled flag; as a plain class, it compares by reference.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesWifiSwitchEvent(
    val isEnabled: Boolean
) : BaseEvent()

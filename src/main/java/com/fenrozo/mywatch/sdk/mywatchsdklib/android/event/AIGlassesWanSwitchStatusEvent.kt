/*
 * Data-class event with one enabled flag; its generated equality compares only isEnabled and
 * ignores the inherited macAddress.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

data class AIGlassesWanSwitchStatusEvent(
    val isEnabled: Boolean
) : BaseEvent()

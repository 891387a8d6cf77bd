/*
 * Event with a success flag; failureList defaults to empty, so callers may leave it out.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesWanDeleteStatusEvent(
    val isSuccess: Boolean,
    val failureList: List<AIGlassesWanDeleteFailureInfo> = emptyList()
) : BaseEvent()

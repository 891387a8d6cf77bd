/*
 * Event reporting media capture status from the glasses as phase, action and elapsed seconds;
 * reason and message are optional and default to null.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesMediaCaptureStatusEvent(val phase: Int,
                                       val action: Int,
                                       val elapsedSeconds: Int,
                                       val reason: Int? = null,
                                       val message: String? = null,
                                       val valid: Boolean):BaseEvent()

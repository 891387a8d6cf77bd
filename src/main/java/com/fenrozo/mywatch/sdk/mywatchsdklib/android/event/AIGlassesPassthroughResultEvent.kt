/*
 * Event carrying a passthrough result status and an optional message.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesPassthroughResultEvent(val status:Int,val message:String?):BaseEvent()

/*
 * Event reporting the glasses photo post-processing version, mode and target pixel count.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesPhotoPostProcessingCapabilityEvent(val ppVer: Int,val mode: Int,val targetPixels:Int):BaseEvent()

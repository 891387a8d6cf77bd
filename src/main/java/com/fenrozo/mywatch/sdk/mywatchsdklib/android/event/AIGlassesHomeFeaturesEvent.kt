/*
 * Event carrying a list of home feature ids with its version and validity flag.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

class AIGlassesHomeFeaturesEvent(val hfVer: Int,
                                 val featureIds: List<Int>,
                                 val valid: Boolean) : BaseEvent()

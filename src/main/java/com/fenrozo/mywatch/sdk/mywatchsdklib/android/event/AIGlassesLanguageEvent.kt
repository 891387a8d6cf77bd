/*
 * Event reporting the glasses language code; sourceFlag stays normal unless the change followed a
 * device factory reset.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

data class AIGlassesLanguageEvent(
    val languageCode: String,
    val sourceFlag: Int = SOURCE_FLAG_NORMAL
) : BaseEvent() {
    companion object {
        const val SOURCE_FLAG_NORMAL = 0x00
        const val SOURCE_FLAG_DEVICE_FACTORY_RESET = 0x01
    }
}

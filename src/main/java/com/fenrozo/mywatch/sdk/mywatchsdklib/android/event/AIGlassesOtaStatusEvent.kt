package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * OTA 升级状态回传 (0x17); [status] is null for a code this app does not know.
 */
class AIGlassesOtaStatusEvent(val status: OtaStatus?) : BaseEvent() {
    enum class OtaStatus(val code: Int) {
        DOWNLOADING(0x00),
        DOWNLOAD_COMPLETED(0x01),
        DOWNLOAD_FAILED(0x02),
        VERIFY_FAILED(0x03);

        companion object {
            @JvmStatic
            fun fromByte(value: Byte): OtaStatus? = values().firstOrNull { it.code == (value.toInt() and 0xFF) }
        }
    }
}

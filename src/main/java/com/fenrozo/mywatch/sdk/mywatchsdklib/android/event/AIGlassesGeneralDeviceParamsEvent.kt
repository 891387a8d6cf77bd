/*
 * Holds device parameters read from the glasses; the live flags below are recomputed from the
 * nullable live fields on each access, and a null field reads as unsupported.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 读取眼镜信息 的 事件
 */
class AIGlassesGeneralDeviceParamsEvent(val gpVer: Int,
                                        val brightnessPct: Int,
                                        val saturationPct: Int,
                                        val liveCodec: Int? = null,
                                        val otaXfer: Int = 0,
                                        val liveCap: Int? = null,
                                        val liveTrans: Int? = null,
                                        val liveProtoVer: Int? = null,
                                        val sharpnessPct: Int = 0,
                                        val contrastPct: Int = 0,
                                        val skinId: Int = 0,
                                        val valid : Boolean
                                        ):BaseEvent() {

    /**
     * Tests bit 0x02 of liveCap, so a liveCap of 3 gives true.
     */
    val isLiveAudioSupported: Boolean
        get() = liveCap != null && (liveCap and 0x02) != 0

    val isLiveTcpSignalSupported: Boolean
        get() = liveCap != null && (liveCap and 0x04) != 0

    /**
     * Only the value 1 counts; null or any other version gives false.
     */
    val isLiveProtoV2: Boolean
        get() = liveProtoVer == 1

    /**
     * Tests bit 0x01; a liveCap of 5 reports recording and TCP signal support but not audio.
     */
    val isLiveRecordingSupported: Boolean
        get() = liveCap != null && (liveCap and 0x01) != 0

    val isLiveUdpTransport: Boolean
        get() = liveTrans == 1
}

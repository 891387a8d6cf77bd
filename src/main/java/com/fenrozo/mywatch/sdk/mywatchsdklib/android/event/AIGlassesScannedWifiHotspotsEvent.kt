package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 扫描到的眼镜 WiFi 热点。
 *
 * @param wifiHotspots 扫描到的眼镜 WiFi 热点。
 */
data class AIGlassesScannedWifiHotspotsEvent(
    /** 扫描到的眼镜 WiFi 热点。*/
    val wifiHotspots: List<AIGlassesWifiHotspot>
) : BaseEvent()

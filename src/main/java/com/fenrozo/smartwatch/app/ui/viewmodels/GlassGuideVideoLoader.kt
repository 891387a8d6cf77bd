/*
 * Passes the locally stored product code and model for a MAC to the glass guide video manager. If
 * no product record exists, both are passed as null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository

/** 读取本地保存的产品信息，并据此刷新眼镜引导视频。 */
internal suspend fun HomeDeterminationViewModel.loadCachedGlassGuideVideo(mac: String) {
    val productInfo = DeviceProductInfoRepository.getInstance().getByMac(mac)
    glassGuideVideoManager.refreshFromBleEvent(
        macAddress = mac,
        productCode = productInfo?.customerCode,
        model = productInfo?.customerModel
    )
}

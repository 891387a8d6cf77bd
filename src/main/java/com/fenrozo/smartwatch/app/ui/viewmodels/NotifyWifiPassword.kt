/*
 * Extracts the password from the target WiFi record and passes only that string to onSuccess.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo

/**
 * 通知获取密码获取成功
 */
private fun notifyWifiPassword(
    onSuccess: (String) -> Unit,
    targetWiFi: AIGlassesWanWifiInfo
) {
    onSuccess(targetWiFi.password)
}

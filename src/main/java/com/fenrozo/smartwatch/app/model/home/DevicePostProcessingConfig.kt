/*
 * Holds one device's photo post-processing settings, keyed by MAC address. captureCurrent fills
 * every field from PreferenceHelper for that MAC. The values are immutable, so later preference
 * changes leave a captured config as it was. The constructor defaults apply only when it is called
 * directly.
 */
package com.fenrozo.smartwatch.app.model.home

import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils

data class DevicePostProcessingConfig(
    val deviceMac: String,
    val postProcessingMode: Int,
    val targetPixels: Int,
    val saturationRatio: Float = 1.0f,
    val brightnessRatio: Float = 1.0f,
    val contrastRatio: Float = 1.0f,
    val sharpenAmount: Double = 0.4,
    val isPhotoNoiseReductionEnabled: Boolean = true
) {
    /**
     * On only in mode 1 with a positive target pixel count, so mode 1 with a target of 0 counts as
     * off.
     */
    val isSuperResolutionEnabled: Boolean
        get() = postProcessingMode == 1 && targetPixels > 0

    companion object {
        fun captureCurrent(macAddress: String? = null): DevicePostProcessingConfig {
            // A null or blank argument falls back to the stored device MAC, and !! throws if the
            // resulting MAC is null.
            val mac = (if (macAddress.isNullOrBlank()) MySPUtils.getDeviceMac() else macAddress)!!
            return DevicePostProcessingConfig(
                deviceMac = mac,
                postProcessingMode = PreferenceHelper.getDevicePhotoPostProcessingMode(mac),
                targetPixels = PreferenceHelper.getDevicePhotoPostProcessingTargetPixels(mac),
                saturationRatio = PreferenceHelper.getEffectiveSaturationRatio(mac),
                brightnessRatio = PreferenceHelper.getEffectiveBrightnessRatio(mac),
                contrastRatio = PreferenceHelper.getEffectiveContrastRatio(mac),
                sharpenAmount = PreferenceHelper.getEffectiveSharpenAmount(mac),
                isPhotoNoiseReductionEnabled = PreferenceHelper.getDevicePhotoNoiseReduction(mac)
            )
        }
    }
}

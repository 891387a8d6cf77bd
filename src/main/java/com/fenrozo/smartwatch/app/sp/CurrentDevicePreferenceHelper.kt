/*
 * Wraps PreferenceHelper's per-device getters and setters so callers never pass a MAC address.
 * Every method looks up the current device's MAC from BluetoothManager at the moment it is called
 * and forwards it with its own arguments. Values therefore follow whichever device is current on
 * each call, and a value written while one device is current is not read back after another
 * becomes current. Most members are one-line pass-throughs. The few with logic derive a capability
 * flag from the stored mask0, pair the stored width and height, or pick one figure from the stored
 * storage triple.
 */
package com.fenrozo.smartwatch.app.sp

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.smartwatch.app.manager.BluetoothManager

/**
 * 当前连接设备的偏好设置工具类
 * 自动使用 BluetoothManager 中保存的当前设备 MAC 地址
 * 提供与 PreferenceHelper 相同的功能，但不需要手动传入 MAC 地址
 */
object CurrentDevicePreferenceHelper {

    /**
     * 获取当前设备的 MAC 地址（私有方法）
     */
    private fun getCurrentMacAddress(): String? {
        // The result is nullable, and no method in this object checks it, so a null is handed to
        // PreferenceHelper as is.
        return BluetoothManager.instance.getCurrentDeviceMacAddress()
    }

    // ========== 设置类 ==========

    /**
     * 当前设备：是否开启视频防抖
     */
    fun getVideoAntiShake(): Boolean = PreferenceHelper.getDeviceVideoAntiShake(getCurrentMacAddress())
    /**
     * The setter and getter each fetch the MAC separately, so a set followed by a get addresses
     * the same device only if the current device did not change in between.
     */
    fun setVideoAntiShake(enabled: Boolean) = PreferenceHelper.setDeviceVideoAntiShake(getCurrentMacAddress(), enabled)

    /**
     * 当前设备：是否开启拍照降噪
     */
    fun getPhotoNoiseReduction(): Boolean = PreferenceHelper.getDevicePhotoNoiseReduction(getCurrentMacAddress())
    fun setPhotoNoiseReduction(enabled: Boolean) = PreferenceHelper.setDevicePhotoNoiseReduction(getCurrentMacAddress(), enabled)

    /**
     * 当前设备：是否开启长按3s的UI显示
     */
    fun getLongPress3SUIVisible(): Boolean = PreferenceHelper.getDeviceLongPress3SUIVisible(getCurrentMacAddress())
    fun setLongPress3SUIVisible(visible: Boolean) = PreferenceHelper.setDeviceLongPress3SUIVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否优先使用蓝牙作为传输链路
     */
    fun getUseBluetoothForTransfer(): Boolean = PreferenceHelper.getDeviceUseBluetoothForTransfer(getCurrentMacAddress())
    /**
     * Only the stored preference is written here; nothing in this object acts on the value to
     * switch the actual transfer link.
     */
    fun setUseBluetoothForTransfer(useBluetooth: Boolean) = PreferenceHelper.setDeviceUseBluetoothForTransfer(getCurrentMacAddress(), useBluetooth)

    /**
     * 当前设备：语音链路优先策略：true=优先蓝牙
     */
    fun getVoiceLinkPriorityPreferBluetooth(): Boolean = PreferenceHelper.getDeviceVoiceLinkPriorityPreferBluetooth(getCurrentMacAddress())
    fun setVoiceLinkPriorityPreferBluetooth(preferBluetooth: Boolean) = PreferenceHelper.setDeviceVoiceLinkPriorityPreferBluetooth(getCurrentMacAddress(), preferBluetooth)

    /**
     * 当前设备：是否显示语音链路优先设置
     */
    fun getVoiceLinkPrioritySettingVisible(): Boolean = PreferenceHelper.getDeviceVoiceLinkPrioritySettingVisible(getCurrentMacAddress())
    fun setVoiceLinkPrioritySettingVisible(visible: Boolean) = PreferenceHelper.setDeviceVoiceLinkPrioritySettingVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否支持通用参数管理
     */
    fun getGeneralParamsSupported(): Boolean = PreferenceHelper.getDeviceGeneralParamsSupported(getCurrentMacAddress())
    fun setGeneralParamsSupported(supported: Boolean) = PreferenceHelper.setDeviceGeneralParamsSupported(getCurrentMacAddress(), supported)

    /**
     * 当前设备：设备能力 mask0
     */
    fun getDeviceCapabilityMask0(): Int = PreferenceHelper.getDeviceCapabilityMask0(getCurrentMacAddress())
    /**
     * Bit 0 of the mask stored here is what isPreviewPauseOnRemoteShutterSupported tests, and
     * clearDeviceCapabilityMask0 removes it for the current device.
     */
    fun setDeviceCapabilityMask0(mask0: Int) = PreferenceHelper.setDeviceCapabilityMask0(getCurrentMacAddress(), mask0)

    /**
     * 当前设备：清除能力 mask0
     */
    fun clearDeviceCapabilityMask0() = PreferenceHelper.clearDeviceCapabilityMask0(getCurrentMacAddress())

    /**
     * 当前设备：是否支持拍照后处理能力
     */
    fun getPhotoPostProcessingCapabilitySupported(): Boolean = PreferenceHelper.getDevicePhotoPostProcessingCapabilitySupported(getCurrentMacAddress())
    fun setPhotoPostProcessingCapabilitySupported(supported: Boolean) = PreferenceHelper.setDevicePhotoPostProcessingCapabilitySupported(getCurrentMacAddress(), supported)

    /**
     * 当前设备：是否支持从设备获取录像参数列表
     */
    fun getRecordingParamsSupported(): Boolean = PreferenceHelper.getDeviceRecordingParamsSupported(getCurrentMacAddress())

    /**
     * 当前设备：获取录像参数列表 - 分辨率列表
     */
    fun getRecordingResolutions(): List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>? = PreferenceHelper.getDeviceRecordingResolutions(getCurrentMacAddress())

    /**
     * 当前设备：获取录像参数列表 - 录像时长列表
     */
    fun getRecordingDurations(): List<Int>? = PreferenceHelper.getDeviceRecordingDurations(getCurrentMacAddress())

    /**
     * 当前设备：保存录像分辨率
     */
    fun setResolution(width: Int, height: Int) = PreferenceHelper.setDeviceResolution(getCurrentMacAddress(), width, height)

    /**
     * 当前设备：获取录像分辨率
     */
    fun getResolution(): Pair<Int, Int> {
        // Width and height are kept as separate entries and read one after the other, each with
        // its own MAC lookup. They come back as (first = width, second = height), the same order
        // setResolution takes them.
        val width = PreferenceHelper.getDeviceResolutionWidth(getCurrentMacAddress())
        val height = PreferenceHelper.getDeviceResolutionHeight(getCurrentMacAddress())
        return Pair(width, height)
    }

    /**
     * 当前设备：获取录像分辨率-宽
     */
    fun getResolutionWidth(): Int = PreferenceHelper.getDeviceResolutionWidth(getCurrentMacAddress())

    /**
     * 当前设备：获取录像分辨率-高
     */
    fun getResolutionHeight(): Int = PreferenceHelper.getDeviceResolutionHeight(getCurrentMacAddress())

    /**
     * 当前设备：保存录像质量
     */
    fun setQuality(quality: Int) = PreferenceHelper.setDeviceQuality(getCurrentMacAddress(), quality)

    /**
     * 当前设备：获取录像质量
     */
    fun getQuality(): Int = PreferenceHelper.getDeviceQuality(getCurrentMacAddress())

    /**
     * 当前设备：保存录像时长
     */
    fun setVideoDuration(duration: Int) = PreferenceHelper.setDeviceVideoDuration(getCurrentMacAddress(), duration)

    /**
     * 当前设备：获取录像时长
     */
    fun getVideoDuration(): Int = PreferenceHelper.getDeviceVideoDuration(getCurrentMacAddress())

    /**
     * 当前设备：是否支持穿戴判断功能
     */
    fun getWearDetectionSupported(): Boolean = PreferenceHelper.getDeviceWearDetectionSupported(getCurrentMacAddress())
    fun setWearDetectionSupported(supported: Boolean) = PreferenceHelper.setDeviceWearDetectionSupported(getCurrentMacAddress(), supported)

    /**
     * 当前设备：是否支持拍照/录像时遥控取景预览保持能力
     */
    fun isPreviewPauseOnRemoteShutterSupported(): Boolean {
        // Reads through this object's own getter, so the mask comes from the current device like
        // every other value here.
        val capabilityMask0 = getDeviceCapabilityMask0()
        // A negative mask gives false before any bit test, even though a negative Int has bit 0
        // set: -1 returns false here, although -1 and 1 equals 1.
        if (capabilityMask0 < 0) {
            return false
        }
        // Infix and binds tighter than !=, so this is (mask and 1) != 0: a mask of 5 (binary 101)
        // gives true, and 4 (binary 100) gives false.
        return capabilityMask0 and 0x01 != 0
    }

    // ========== 通用参数默认值 ==========

    /**
     * 当前设备：默认亮度
     */
    fun getDefaultBrightnessPct(): Int = PreferenceHelper.getDeviceDefaultBrightnessPct(getCurrentMacAddress())

    /**
     * 当前设备：默认饱和度
     */
    fun getDefaultSaturationPct(): Int = PreferenceHelper.getDeviceDefaultSaturationPct(getCurrentMacAddress())

    /**
     * 当前设备：默认对比度
     */
    fun getDefaultContrastPct(): Int = PreferenceHelper.getDeviceDefaultContrastPct(getCurrentMacAddress())

    /**
     * 当前设备：默认锐度
     */
    fun getDefaultSharpnessPct(): Int = PreferenceHelper.getDeviceDefaultSharpnessPct(getCurrentMacAddress())

    /**
     * 当前设备：获取默认目标宽度
     */
    fun getDefaultTargetWidth(): Int = PreferenceHelper.getDeviceDefaultTargetWidth(getCurrentMacAddress())

    /**
     * 当前设备：获取默认目标高度
     */
    fun getDefaultTargetHeight(): Int = PreferenceHelper.getDeviceDefaultTargetHeight(getCurrentMacAddress())

    /**
     * 当前设备：获取默认录像时长
     */
    fun getDefaultRecordingDuration(): Int = PreferenceHelper.getDeviceDefaultRecordingDuration(getCurrentMacAddress())

    // ========== 存储空间类 ==========

    /**
     * 当前设备：保存存储空间信息
     */
    fun saveStorageSpace(used: Int, total: Int, usageRate: Int) {
        // The three values are passed together in the order used, total, usageRate. That is also
        // the order of the Triple returned by getStorageSpace.
        PreferenceHelper.saveDeviceStorageSpace(getCurrentMacAddress(), used, total, usageRate)
    }

    /**
     * 当前设备：获取存储空间信息（已用、总空间、使用率）
     */
    fun getStorageSpace(): Triple<Int, Int, Int> = PreferenceHelper.getDeviceStorageSpace(getCurrentMacAddress())

    /**
     * 当前设备：获取已用空间
     */
    fun getStorageUsed(): Int {
        // Each single-value getter reads the whole triple again. When more than one figure is
        // needed, one getStorageSpace call gives all three from a single read.
        return getStorageSpace().first
    }

    /**
     * 当前设备：获取总空间
     */
    fun getStorageTotal(): Int {
        return getStorageSpace().second
    }

    /**
     * 当前设备：获取使用率
     */
    fun getStorageUsageRate(): Int {
        // usageRate is returned as stored; nothing here recomputes it from used and total, so it
        // need not match used * 100 / total.
        return getStorageSpace().third
    }

    // ========== 语音音色类 ==========

    /**
     * 当前设备：是否为纯本地音色
     */
    fun isVoiceTonePureLocal(): Boolean = PreferenceHelper.isVoiceTonePureLocal(getCurrentMacAddress())
    /**
     * These voice flags call PreferenceHelper methods that lack the Device prefix in their names,
     * but they still pass the current MAC like every other accessor here.
     */
    fun setVoiceTonePureLocal(pureLocal: Boolean) = PreferenceHelper.setVoiceTonePureLocal(getCurrentMacAddress(), pureLocal)

    /**
     * 当前设备：是否支持实时翻译免提功能
     */
    fun isSimultaneousTranslationHandsFree(): Boolean = PreferenceHelper.isSimultaneousTranslationHandsFree(getCurrentMacAddress())
    fun setSimultaneousTranslationHandsFree(handsFree: Boolean) = PreferenceHelper.setSimultaneousTranslationHandsFree(getCurrentMacAddress(), handsFree)

    /**
     * 当前设备：是否支持语音行为
     */
    fun isVoiceActionSupported(): Boolean = PreferenceHelper.isVoiceActionSupported(getCurrentMacAddress())
    fun setVoiceActionSupported(supported: Boolean) = PreferenceHelper.setVoiceActionSupported(getCurrentMacAddress(), supported)

    // ========== 支持设置类 ==========

    /**
     * 当前设备：是否显示语音唤醒设置
     */
    fun getVoiceWakeSettingVisible(): Boolean = PreferenceHelper.getVoiceWakeSettingVisible(getCurrentMacAddress())
    /**
     * Visibility flags are only stored and returned here; showing or hiding the matching setting
     * is up to the caller.
     */
    fun setVoiceWakeSettingVisible(visible: Boolean) = PreferenceHelper.setVoiceWakeSettingVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否显示视频清晰度设置
     */
    fun getVideoQualitySettingVisible(): Boolean = PreferenceHelper.getVideoQualitySettingVisible(getCurrentMacAddress())
    fun setVideoQualitySettingVisible(visible: Boolean) = PreferenceHelper.setVideoQualitySettingVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否显示视频分辨率设置
     */
    fun getVideoResolutionSettingVisible(): Boolean = PreferenceHelper.getVideoResolutionSettingVisible(getCurrentMacAddress())
    fun setVideoResolutionSettingVisible(visible: Boolean) = PreferenceHelper.setVideoResolutionSettingVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否显示视频时长设置
     */
    fun getVideoDurationSettingVisible(): Boolean = PreferenceHelper.getVideoDurationSettingVisible(getCurrentMacAddress())
    fun setVideoDurationSettingVisible(visible: Boolean) = PreferenceHelper.setVideoDurationSettingVisible(getCurrentMacAddress(), visible)

    /**
     * 当前设备：是否显示眼镜WiFi设置
     */
    fun getGlassesWifiSettingVisible(): Boolean = PreferenceHelper.getGlassesWifiSettingVisible(getCurrentMacAddress())
    fun setGlassesWifiSettingVisible(visible: Boolean) = PreferenceHelper.setGlassesWifiSettingVisible(getCurrentMacAddress(), visible)
}

/*
 * Keeps app and AI-glasses settings in two stores. One is SPManager entries, under fixed keys or
 * under per-device keys that SPKeyHelper.getDeviceKey builds from a base name and a MAC address.
 * The other is AiGlassesDeviceConfig records, read through AiGlassesDeviceConfigRepository getters
 * and written by mergeUpdateAsync lambdas that set only the named fields. For photo style, each
 * device keeps a switch and a 0–100 progress for saturation, brightness, sharpness and contrast,
 * mapped to multipliers or amounts. A per-device customized flag decides whether those local
 * values or repository defaults apply.
 */
package com.fenrozo.smartwatch.app.sp

import com.google.gson.Gson
import kotlin.math.roundToInt
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository

/**
 * 偏好设置操作类
 * 封装 SPManager，提供类型安全的偏好设置访问方法
 */
object PreferenceHelper {
    /**
     * The repository is fetched through getInstance on every call rather than held in a field, so
     * each device-config read or write below goes to whatever instance getInstance returns at that
     * moment.
     */
    private fun getRepository(): AiGlassesDeviceConfigRepository {
        return AiGlassesDeviceConfigRepository.getInstance()
    }

    /**
     * Reads the same "userProtocol" key as getUserProtocol but with default false, while
     * getUserProtocol defaults to true; on a store where the key was never written the two answer
     * differently, and they agree only once either setter has run.
     */
    fun isPrivacyPolicyAgreed(): Boolean {
        return SPManager.getBoolean("userProtocol", false)
    }

    /**
     * Writes the same key as setUserProtocol, so the two setters overwrite each other's value.
     */
    fun setPrivacyPolicyAgreed(agreed: Boolean) {
        SPManager.putBoolean("userProtocol", agreed)
    }

    /** 个人信息_性别 */
    fun getGender(): Int {
        // Returns 1 when no gender has been stored; the profile getters below likewise fall back
        // to fixed values (age 25, height 170, weight 65) until the matching setter runs.
        return SPManager.getInt("gender", 1)
    }

    /** 个人信息_性别 */
    fun setGender(gender: Int) {
        SPManager.putInt("gender", gender)
    }

    /** 个人信息_年龄 */
    fun getAge(): Int {
        return SPManager.getInt("age", 25)
    }

    /** 个人信息_年龄 */
    fun setAge(age: Int) {
        SPManager.putInt("age", age)
    }

    /** 个人信息_身高 */
    fun getHeight(): Int {
        return SPManager.getInt("height", 170)
    }

    /** 个人信息_身高 */
    fun setHeight(height: Int) {
        SPManager.putInt("height", height)
    }

    /** 个人信息_体重 */
    fun getWeight(): Int {
        return SPManager.getInt("weight", 65)
    }

    /** 个人信息_体重 */
    fun setWeight(weight: Int) {
        SPManager.putInt("weight", weight)
    }

    /** 个人信息_区域 */
    fun getArea(): Int {
        // The stored key is "phoneArea", not "area"; 0 comes back when nothing has been saved.
        return SPManager.getInt("phoneArea", 0)
    }

    /** 个人信息_区域 */
    fun setArea(area: Int) {
        SPManager.putInt("phoneArea", area)
    }

    /** 用户Token */
    fun getUserToken(): String {
        // Gives an empty string, not null, when no token has been saved, so callers test for
        // emptiness rather than null.
        return SPManager.getString("user_token", "")
    }

    /** 用户Token */
    fun setUserToken(token: String) {
        SPManager.putString("user_token", token)
    }

    /** 运动_目标步数 */
    fun getTargetSteps(): Int {
        return SPManager.getInt("target_steps", 5000)
    }

    /** 运动_目标步数 */
    fun setTargetSteps(steps: Int) {
        SPManager.putInt("target_steps", steps)
    }

    /** 设备_MAC地址 */
    fun getDeviceMac(): String {
        // MAC, name and version are each held as one global string, empty until set; they are not
        // per-device keys like the ones built with SPKeyHelper further down.
        return SPManager.getString("device_mac", "")
    }

    /** 设备_MAC地址 */
    fun setDeviceMac(mac: String) {
        SPManager.putString("device_mac", mac)
    }

    /** 设备_名称 */
    fun getDeviceName(): String {
        return SPManager.getString("device_name", "")
    }

    /** 设备_名称 */
    fun setDeviceName(name: String) {
        SPManager.putString("device_name", name)
    }

    /** 设备_版本号 */
    fun getDeviceVersion(): String {
        return SPManager.getString("device_version", "")
    }

    /** 设备_版本号 */
    fun setDeviceVersion(version: String) {
        SPManager.putString("device_version", version)
    }

    /** Classic蓝牙名称编码 */
    fun getClassicBleNameCode(): Int {
        // -1 is what callers get when no code has been stored.
        return SPManager.getInt("classic_name_code", -1)
    }

    /** Classic蓝牙名称编码 */
    fun setClassicBleNameCode(code: Int) {
        SPManager.putInt("classic_name_code", code)
    }

    /** ota升级是否使用FTP升级 */
    fun shouldUseFtpOta(mac: String?): Boolean {
        // Not a preference read: the answer comes from the per-device config held by the
        // repository for the given MAC, which may be null.
        return getRepository().shouldUseFtpOta(mac)
    }

    /** 存储空间_已使用空间 */
    fun getStorageUsed(): Int {
        // These three storage values are global; the per-device copy of the same figures lives in
        // the repository and is written by saveDeviceStorageSpace.
        return SPManager.getInt("storage_used", 0)
    }

    /** 存储空间_已使用空间 */
    fun setStorageUsed(used: Int) {
        SPManager.putInt("storage_used", used)
    }

    /** 存储空间_总空间 */
    fun getStorageTotal(): Int {
        return SPManager.getInt("storage_total", 0)
    }

    /** 存储空间_总空间 */
    fun setStorageTotal(total: Int) {
        SPManager.putInt("storage_total", total)
    }

    /** 存储空间_使用率 */
    fun getStorageUsageRate(): Int {
        return SPManager.getInt("storage_usage_rate", 0)
    }

    /** 存储空间_使用率 */
    fun setStorageUsageRate(usageRate: Int) {
        SPManager.putInt("storage_usage_rate", usageRate)
    }

    /** 保存存储空间信息 */
    fun saveStorageSpace(used: Int, total: Int, usageRate: Int) {
        // Writes used, total and usage rate through their own setters one after another; the rate
        // is stored as given and not derived from used and total, so callers pass a matching
        // triple, e.g. used 30 of total 120 with rate 25.
        setStorageUsed(used)
        setStorageTotal(total)
        setStorageUsageRate(usageRate)
    }

    /** 用户协议 */
    fun getUserProtocol(): Boolean {
        // Default true, unlike isPrivacyPolicyAgreed, which reads this same key with default
        // false.
        return SPManager.getBoolean("userProtocol", true)
    }

    /** 用户协议 */
    fun setUserProtocol(agree: Boolean) {
        SPManager.putBoolean("userProtocol", agree)
    }

    // ==================== LAN状态管理 ====================

    /** LAN状态（网络连接状态） */
    fun getLanStatus(): Boolean {
        // The network flags below are global booleans that read false until something writes them.
        return SPManager.getBoolean("lan_status", false)
    }

    /** LAN状态（网络连接状态） */
    fun setLanStatus(status: Boolean) {
        SPManager.putBoolean("lan_status", status)
    }

    // ==================== WiFi/WAN状态管理 ====================

    /** WiFi状态（智能眼镜wifi状态） */
    fun getWifiStatus(): Boolean {
        return SPManager.getBoolean("wifi_status", false)
    }

    /** WiFi状态（智能眼镜wifi状态） */
    fun setWifiStatus(status: Boolean) {
        SPManager.putBoolean("wifi_status", status)
    }

    /** WAN状态（外网连接状态） */
    fun getWanStatus(): Boolean {
        return SPManager.getBoolean("wan_status", false)
    }

    /** WAN状态（外网连接状态） */
    fun setWanStatus(status: Boolean) {
        SPManager.putBoolean("wan_status", status)
    }

    // ==================== 自动保存和保存模式设置 ====================

    /** 自动保存设置 */
    fun getAutoSave(): Boolean {
        // Reads the entry named plainly "auto_save", while getDeviceAutoSave goes through
        // SPKeyHelper.getDeviceKey with a MAC address.
        return SPManager.getBoolean("auto_save", false)
    }

    /** 自动保存设置 */
    fun setAutoSave(autoSave: Boolean) {
        SPManager.putBoolean("auto_save", autoSave)
    }

    /** 获取指定设备的自动保存设置 */
    fun getDeviceAutoSave(macAddress: String?): Boolean {
        // The key is built from the base name and the MAC, so each pair of glasses keeps its own
        // flag; false until set for that device.
        val key = SPKeyHelper.getDeviceKey("auto_save", macAddress)
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的自动保存
     * @param macAddress 设备MAC地址
     * @param autoSave 是否开启自动保存
     */
    fun setDeviceAutoSave(macAddress: String?, autoSave: Boolean) {
        val key = SPKeyHelper.getDeviceKey("auto_save", macAddress)
        SPManager.putBoolean(key, autoSave)
    }

    /** 是否首次启动 */
    fun getFirstLaunch(): Boolean {
        // Defaults to true, so a store with no "first_launch" entry counts as a first launch until
        // setFirstLaunch(false) is called.
        return SPManager.getBoolean("first_launch", true)
    }

    /** 设置是否首次启动 */
    fun setFirstLaunch(isFirst: Boolean) {
        SPManager.putBoolean("first_launch", isFirst)
    }

    /** 本地存储 */
    fun getDeviceBlackList(): String {
        // The blacklist is one opaque string whose format is whatever callers write with
        // setDeviceBlackList; an empty string comes back when none was saved.
        return SPManager.getString("device_black_list", "")
    }

    /** 本地存储 */
    fun setDeviceBlackList(blackList: String) {
        SPManager.putString("device_black_list", blackList)
    }

    /**
     * Stores the cache verbatim under one global key; the getter below returns an empty string
     * when nothing is stored.
     */
    fun setAiVoiceAccessCache(cache: String) {
        SPManager.putString("ai_voice_access_cache", cache)
    }

    fun getAiVoiceAccessCache(): String {
        return SPManager.getString("ai_voice_access_cache", "")
    }

    // ==================== AI眼镜首页功能列表管理 ====================

    fun getDeviceHomeFeaturesSupported(macAddress: String?): Boolean {
        // The home-feature data lives in the repository's device config, not in SPManager.
        return getRepository().getDeviceHomeFeaturesSupported(macAddress)
    }

    fun getDeviceHomeFeatureIds(macAddress: String?): List<Int>? {
        return getRepository().getDeviceHomeFeatureIds(macAddress)
    }

    fun saveDeviceHomeFeatures(macAddress: String?, featureIds: List<Int>, hfVer: Int? = null) {
        // Serializes the id list to JSON with a fresh Gson, e.g. listOf(3, 1, 2) becomes "[3,1,2]"
        // with order kept. Because hfVer defaults to null and is assigned unconditionally, a call
        // without it also sets the stored version to null in the same update.
        getRepository().mergeUpdateAsync(macAddress) { it.homeFeaturesJson = Gson().toJson(featureIds); it.homeFeaturesHfVer = hfVer }
    }

    fun getDeviceHomeFeaturesHfVer(macAddress: String?): Int {
        return getRepository().getDeviceHomeFeaturesHfVer(macAddress)
    }

    /**
     * capabilityMask0 is nullable in the config: the setter below stores a value and the clearer
     * sets it back to null through the same merge path.
     */
    fun getDeviceCapabilityMask0(macAddress: String?): Int {
        return getRepository().getDeviceCapabilityMask0(macAddress)
    }

    fun setDeviceCapabilityMask0(macAddress: String?, mask0: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.capabilityMask0 = mask0 }
    }

    fun clearDeviceCapabilityMask0(macAddress: String?) {
        getRepository().mergeUpdateAsync(macAddress) { it.capabilityMask0 = null }
    }

    /**
     * Global debug switch stored under "KEY_DEBUG_MODE"; false until set.
     */
    var debugMode: Boolean
        get() = SPManager.getBoolean("KEY_DEBUG_MODE", false)
        set(enabled) {
            SPManager.putBoolean("KEY_DEBUG_MODE", enabled)
        }

    /**
     * 获取设备默认录制时长。
     */
    fun getDeviceDefaultRecordingDuration(macAddress: String?): Int {
        // The default recording and image-parameter getters below only forward the MAC to the
        // repository; this object neither clamps nor converts what they return.
        return getRepository().getDeviceDefaultRecordingDuration(macAddress)
    }

    /**
     * 获取设备默认目标宽度（像素）。
     */
    fun getDeviceDefaultTargetWidth(macAddress: String?): Int {
        return getRepository().getDeviceDefaultTargetWidth(macAddress)
    }

    /**
     * 获取设备默认目标高度（像素）。
     */
    fun getDeviceDefaultTargetHeight(macAddress: String?): Int {
        return getRepository().getDeviceDefaultTargetHeight(macAddress)
    }

    /**
     * 获取设备默认对比度百分比（0–100）。
     */
    fun getDeviceDefaultContrastPct(macAddress: String?): Int {
        return getRepository().getDeviceDefaultContrastPct(macAddress)
    }

    /**
     * 获取设备默认亮度百分比（0–100）。
     */
    fun getDeviceDefaultBrightnessPct(macAddress: String?): Int {
        return getRepository().getDeviceDefaultBrightnessPct(macAddress)
    }

    /**
     * 获取设备默认饱和度百分比（0–100）。
     */
    fun getDeviceDefaultSaturationPct(macAddress: String?): Int {
        return getRepository().getDeviceDefaultSaturationPct(macAddress)
    }

    /**
     * 获取设备默认锐度百分比（0–100）。
     */
    fun getDeviceDefaultSharpnessPct(macAddress: String?): Int {
        return getRepository().getDeviceDefaultSharpnessPct(macAddress)
    }

    /**
     * This flag and the default percentages feed applyGeneralDeviceParamsToPhotoStyleIfNeeded,
     * which copies the percentages into the local photo-style keys only when this returns true.
     */
    fun getDeviceGeneralParamsSupported(macAddress: String?): Boolean {
        return getRepository().getDeviceGeneralParamsSupported(macAddress)
    }

    /**
     * The percentage setters pass the value through unchanged, so out-of-range numbers are stored
     * as given; the readers in this object clamp repository percentages to 0–100 when they use
     * them.
     */
    fun setDeviceDefaultBrightnessPct(macAddress: String?, value: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.defaultBrightnessPct = value }
    }

    fun setDeviceDefaultContrastPct(macAddress: String?, value: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.defaultContrastPct = value }
    }

    fun setDeviceDefaultSaturationPct(macAddress: String?, value: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.defaultSaturationPct = value }
    }

    fun setDeviceDefaultSharpnessPct(macAddress: String?, value: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.defaultSharpnessPct = value }
    }

    fun setDeviceGeneralParamsSupported(macAddress: String?, supported: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.generalParamsSupported = supported }
    }

    // ==================== AI眼镜各项支持能力按设备隔离存储 ====================

    fun getDeviceMediaCaptureSupported(macAddress: String?): Boolean {
        // Capability values from here on are per device in the repository; each getter forwards
        // the MAC and each setter changes one field of that device's config.
        return getRepository().getDeviceMediaCaptureSupported(macAddress)
    }

    fun setDeviceMediaCaptureSupported(macAddress: String?, supported: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.mediaCaptureSupported = supported }
    }

    /**
     * Both OTA answers come from the repository, like shouldUseFtpOta above.
     */
    fun shouldUseJlBluetoothOta(macAddress: String?): Boolean {
        return getRepository().shouldUseJlBluetoothOta(macAddress)
    }

    fun getDeviceOtaXfer(macAddress: String?): Int {
        return getRepository().getDeviceOtaXfer(macAddress)
    }

    fun isVoiceTonePureLocal(macAddress: String?): Boolean {
        return getRepository().isVoiceTonePureLocal(macAddress)
    }

    fun setVoiceTonePureLocal(macAddress: String?, pureLocal: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.voiceTonePureLocal = pureLocal }
    }

    fun isVoiceActionSupported(macAddress: String?): Boolean {
        return getRepository().isVoiceActionSupported(macAddress)
    }

    fun setVoiceActionSupported(macAddress: String?, supported: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.voiceActionSupported = supported }
    }

    fun isSimultaneousTranslationHandsFree(macAddress: String?): Boolean {
        return getRepository().isSimultaneousTranslationHandsFree(macAddress)
    }

    fun setSimultaneousTranslationHandsFree(macAddress: String?, handsFree: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.simultaneousTranslationHandsFree = handsFree }
    }

    fun getDeviceLongPress3SUIVisible(macAddress: String?): Boolean {
        return getRepository().getDeviceLongPress3SUIVisible(macAddress)
    }

    fun setDeviceLongPress3SUIVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.longPress3SUIVisible = visible }
    }

    fun getDeviceWearDetectionSupported(macAddress: String?): Boolean {
        return getRepository().getDeviceWearDetectionSupported(macAddress)
    }

    fun setDeviceWearDetectionSupported(macAddress: String?, supported: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.wearDetectionSupported = supported }
    }

    fun getDeviceRecordingParamsSupported(macAddress: String?): Boolean {
        return getRepository().getDeviceRecordingParamsSupported(macAddress)
    }

    fun getDeviceRecordingDurations(macAddress: String?): List<Int>? {
        return getRepository().getDeviceRecordingDurations(macAddress)
    }

    fun getDeviceRecordingResolutions(
        macAddress: String?
    ): List<AIGlassesRecordingParamsCapabilityEvent.ResolutionEntry>? {
        return getRepository().getDeviceRecordingResolutions(macAddress)
    }

    fun getDevicePhotoPostProcessingCapabilitySupported(macAddress: String?): Boolean {
        return getRepository().getDevicePhotoPostProcessingCapabilitySupported(macAddress)
    }

    fun getDevicePhotoPostProcessingMode(macAddress: String?): Int {
        return getRepository().getDevicePhotoPostProcessingMode(macAddress)
    }

    fun getDevicePhotoPostProcessingTargetPixels(macAddress: String?): Int {
        return getRepository().getDevicePhotoPostProcessingTargetPixels(macAddress)
    }

    /**
     * The nullable codec is passed through exactly as the repository returns it.
     */
    fun getDeviceLiveCodec(macAddress: String?): Int? {
        return getRepository().getDeviceLiveCodec(macAddress)
    }

    fun getDeviceUseBluetoothForTransfer(macAddress: String?): Boolean {
        return getRepository().getDeviceUseBluetoothForTransfer(macAddress)
    }

    fun getDeviceVoiceLinkPriorityPreferBluetooth(macAddress: String?): Boolean {
        // Unlike most per-device capability values, this priority choice is kept in SPManager
        // under a per-device key, not in the repository; false until set. The visibility of its
        // setting is held in the repository instead (getDeviceVoiceLinkPrioritySettingVisible).
        val key = SPKeyHelper.getDeviceKey("ai_glasses_voice_link_priority_prefer_bluetooth", macAddress)
        return SPManager.getBoolean(key, false)
    }

    fun setDeviceVoiceLinkPriorityPreferBluetooth(
        macAddress: String?,
        preferBluetooth: Boolean
    ) {
        val key = SPKeyHelper.getDeviceKey("ai_glasses_voice_link_priority_prefer_bluetooth", macAddress)
        SPManager.putBoolean(key, preferBluetooth)
    }

    fun setDeviceUseBluetoothForTransfer(macAddress: String?, useBluetooth: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.useBluetoothForTransfer = useBluetooth }
    }

    fun getDeviceQuality(macAddress: String?): Int {
        return getRepository().getDeviceQuality(macAddress)
    }

    fun setDeviceQuality(macAddress: String?, quality: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.quality = quality }
    }

    fun getDeviceResolutionWidth(macAddress: String?): Int {
        return getRepository().getDeviceResolutionWidth(macAddress)
    }

    fun getDeviceResolutionHeight(macAddress: String?): Int {
        return getRepository().getDeviceResolutionHeight(macAddress)
    }

    fun setDeviceResolution(macAddress: String?, width: Int, height: Int) {
        // Width and height are set in one lambda, so both go into the same merge call rather than
        // two separate updates.
        getRepository().mergeUpdateAsync(macAddress) { it.resolutionWidth = width; it.resolutionHeight = height }
    }

    fun getDeviceVideoDuration(macAddress: String?): Int {
        return getRepository().getDeviceVideoDuration(macAddress)
    }

    fun setDeviceVideoDuration(macAddress: String?, duration: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.videoDuration = duration }
    }

    /**
     * AI眼镜视频时长
     */
    var videoDuration: Int
        get() = SPManager.getInt("ai_glasses_video_duration", 30)
        set(medium) {
            // This property is one global value defaulting to 30, separate from the per-device
            // duration that getDeviceVideoDuration and setDeviceVideoDuration keep in the
            // repository.
            SPManager.putInt("ai_glasses_video_duration", medium)
        }

    /**
     * Comes back as a Triple from the repository; saveDeviceStorageSpace below writes used, total
     * and usage rate in one merge.
     */
    fun getDeviceStorageSpace(macAddress: String?): Triple<Int, Int, Int> {
        return getRepository().getDeviceStorageSpace(macAddress)
    }

    fun saveDeviceStorageSpace(macAddress: String?, used: Int, total: Int, usageRate: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.storageUsed = used; it.storageTotal = total; it.storageUsageRate = usageRate }
    }

    // ==================== 按设备隔离：智能连接视频眼镜Wifi设置 ====================

    /**
     * 获取视频分辨率设置是否应该显示（按设备隔离）
     */
    fun getVideoResolutionSettingVisible(macAddress: String?): Boolean {
        // Each visibility pair below reads and writes one boolean field of the device config, so a
        // settings entry can be shown or hidden per pair of glasses.
        return getRepository().getVideoResolutionSettingVisible(macAddress)
    }

    fun setVideoResolutionSettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.videoResolutionSettingVisible = visible }
    }

    /**
     * 获取视频画质设置是否应该显示（按设备隔离）
     */
    fun getVideoQualitySettingVisible(macAddress: String?): Boolean {
        return getRepository().getVideoQualitySettingVisible(macAddress)
    }

    fun setVideoQualitySettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.videoQualitySettingVisible = visible }
    }

    /**
     * 获取视频时长设置是否应该显示（按设备隔离）
     */
    fun getVideoDurationSettingVisible(macAddress: String?): Boolean {
        return getRepository().getVideoDurationSettingVisible(macAddress)
    }

    fun setVideoDurationSettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.videoDurationSettingVisible = visible }
    }

    /**
     * 获取眼镜Wifi设置是否应该显示（按设备隔离）
     */
    fun getGlassesWifiSettingVisible(macAddress: String?): Boolean {
        return getRepository().getGlassesWifiSettingVisible(macAddress)
    }

    fun setGlassesWifiSettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.glassesWifiSettingVisible = visible }
    }

    // ==================== 按设备隔离：智能连接视频眼镜Wifi设置结束 ====================

    /**
     * 获取语音唤醒开关是否应该显示（按设备隔离）
     */
    fun getVoiceWakeSettingVisible(macAddress: String?): Boolean {
        return getRepository().getVoiceWakeSettingVisible(macAddress)
    }

    fun setVoiceWakeSettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.voiceWakeSettingVisible = visible }
    }

    /**
     * 获取智能场景语音连接优先设置是否应该显示（按设备隔离）
     */
    fun getDeviceVoiceLinkPrioritySettingVisible(macAddress: String?): Boolean {
        return getRepository().getDeviceVoiceLinkPrioritySettingVisible(macAddress)
    }

    fun setDeviceVoiceLinkPrioritySettingVisible(macAddress: String?, visible: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.voiceLinkPrioritySettingVisible = visible }
    }

    // ==================== 首页引导卡片管理 ====================

    /** 首页引导是否已全部查看完毕 */
    fun getHomeGuideAllShown(): Boolean {
        // false until set; resetHomeGuide clears only this flag and leaves homeBtGuideShown
        // untouched.
        return SPManager.getBoolean("home_guide_all_shown", false)
    }

    fun setHomeGuideAllShown(shown: Boolean) {
        SPManager.putBoolean("home_guide_all_shown", shown)
    }

    /** 重置引导状态 */
    fun resetHomeGuide() {
        setHomeGuideAllShown(false)
    }

    var homeBtGuideShown: Boolean
        get() = SPManager.getBoolean("home_bt_guide_shown", false)
        set(shown) {
            // Separate global flag for the Bluetooth guide; resetHomeGuide does not reset it.
            SPManager.putBoolean("home_bt_guide_shown", shown)
        }

    /**
     * 获取指定设备的图像超分开关状态
     *
     * @param macAddress 眼镜MAC地址
     * @return 是否启用图像超分
     */
    fun getDeviceImageSuperResolutionEnabled(macAddress: String?): Boolean {
        // Per-device switch, off until set for that MAC.
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_enabled", macAddress)
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的图像超分开关状态
     *
     * @param macAddress 眼镜MAC地址
     * @param enabled 是否启用图像超分
     */
    fun setDeviceImageSuperResolutionEnabled(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_enabled", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的饱和度强度
     *
     * @param macAddress 设备MAC地址
     * @return 饱和度强度 (1.0-1.3)
     */
    fun getDeviceSuperResolutionSaturation(macAddress: String?): Float {
        // With the vivid switch off the multiplier is a neutral 1.0, whatever progress is stored.
        if (!getDeviceVividEnabled(macAddress)) {
            return 1.0f
        }
        // Maps progress linearly onto 1.0–1.3: progress 50 gives 50/100*0.3+1 = 1.15, and 100
        // gives 1.3. Progress is not clamped here, so a stored 150 would give 1.45.
        return getDeviceVividProgress(macAddress) / 100.0f * 0.3f + 1.0f
    }

    /**
     * 设置指定设备的饱和度强度
     *
     * @param macAddress 设备MAC地址
     * @param saturation 饱和度强度 (1.0-1.3)
     */
    fun setDeviceSuperResolutionSaturation(macAddress: String?, saturation: Float) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_saturation", macAddress)
        // The float is kept under its own key, but getDeviceSuperResolutionSaturation does not
        // read it; it rebuilds the multiplier from the vivid switch and progress written on the
        // next two lines.
        SPManager.putFloat(key, saturation)
        setDeviceVividEnabled(macAddress, true)
        // Inverse of the getter's mapping, e.g. 1.15 gives (0.15/0.3)*100 = 50. roundToInt matters
        // because float arithmetic lands slightly below 50, which truncation would turn into 49.
        // Inputs outside 1.0–1.3 give progress outside 0–100, e.g. 1.45 gives 150.
        setDeviceVividProgress(macAddress, ((saturation - 1.0f) / 0.3f * 100f).roundToInt())
    }

    /**
     * 获取指定设备的亮度强度
     *
     * @param macAddress 设备MAC地址
     * @return 亮度强度 (1.0-1.2)
     */
    fun getDeviceSuperResolutionBrightness(macAddress: String?): Float {
        // With the bright switch off the multiplier is a neutral 1.0.
        if (!getDeviceBrightEnabled(macAddress)) {
            return 1.0f
        }
        // Linear onto 1.0–1.2: progress 50 gives 0.5*0.2+1 = 1.1, and 100 gives 1.2; no clamping
        // on this path either.
        return getDeviceBrightProgress(macAddress) / 100.0f * 0.2f + 1.0f
    }

    /**
     * 设置指定设备的亮度强度
     *
     * @param macAddress 设备MAC地址
     * @param brightness 亮度强度 (1.0-1.2)
     */
    fun setDeviceSuperResolutionBrightness(macAddress: String?, brightness: Float) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_brightness", macAddress)
        // As with saturation, the getter does not read this stored float back; turning the switch
        // on and writing progress is what changes later reads.
        SPManager.putFloat(key, brightness)
        setDeviceBrightEnabled(macAddress, true)
        // e.g. 1.1 maps to (0.1/0.2)*100 = 50 after rounding; 1.0 gives 0, which leaves the switch
        // on but still yields the neutral multiplier.
        setDeviceBrightProgress(macAddress, ((brightness - 1.0f) / 0.2f * 100f).roundToInt())
    }

    /**
     * 获取指定设备的[活力]开关状态
     *
     * @param macAddress 设备MAC地址
     * @return 是否启用[活力]
     */
    fun getDeviceVividEnabled(macAddress: String?): Boolean {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_vivid_enabled", macAddress)
        // false until set here or written by applyGeneralDeviceParamsToPhotoStyleIfNeeded.
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的[活力]开关状态
     *
     * @param macAddress 设备MAC地址
     * @param enabled 是否启用[活力]
     */
    fun setDeviceVividEnabled(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_vivid_enabled", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的[活力]进度
     *
     * @param macAddress 设备MAC地址
     * @return [活力]进度 (0-100)
     */
    fun getDeviceVividProgress(macAddress: String?): Int {
        // 默认进度 20
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_vivid_progress", macAddress)
        // With this default, the saturation multiplier once enabled is 20/100*0.3+1 = 1.06.
        return SPManager.getInt(key, 20)
    }

    /**
     * 设置指定设备的[活力]进度
     *
     * @param macAddress 设备MAC地址
     * @param progress [活力]进度 (0-100)
     */
    fun setDeviceVividProgress(macAddress: String?, progress: Int) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_vivid_progress", macAddress)
        // No range check: of the photo-style readers, the sharpness and contrast ones clamp
        // progress on read, while the saturation and brightness ones do not.
        SPManager.putInt(key, progress)
    }

    /**
     * 获取指定设备的[亮度]开关状态
     *
     * @param macAddress 设备MAC地址
     * @return 是否启用[亮度]
     */
    fun getDeviceBrightEnabled(macAddress: String?): Boolean {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_bright_enabled", macAddress)
        // false by default, so getDeviceSuperResolutionBrightness returns 1.0 until the switch is
        // turned on.
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的[亮度]开关状态
     *
     * @param macAddress 设备MAC地址
     * @param enabled 是否启用[亮度]
     */
    fun setDeviceBrightEnabled(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_bright_enabled", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的[亮度]进度
     *
     * @param macAddress 设备MAC地址
     * @return [亮度]进度 (0-100)
     */
    fun getDeviceBrightProgress(macAddress: String?): Int {
        // 默认进度 20，对应亮度倍率约 1.04
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_bright_progress", macAddress)
        return SPManager.getInt(key, 20)
    }

    /**
     * 设置指定设备的[亮度]进度
     *
     * @param macAddress 设备MAC地址
     * @param progress [亮度]进度 (0-100)
     */
    fun setDeviceBrightProgress(macAddress: String?, progress: Int) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_bright_progress", macAddress)
        // Stored as given, without clamping.
        SPManager.putInt(key, progress)
    }

    // ==================== 图像超分：照片风格（参数拆分） ====================

    /**
     * 用户是否手动自定义过照片风格四个参数。
     * - false：applyGeneralDeviceParamsToPhotoStyleIfNeeded 会以设备默认值覆盖。
     * - true：不再被设备默认值覆盖。
     */
    fun isPhotoStyleUserCustomized(macAddress: String?): Boolean {
        // In this object only setPhotoStyleUserCustomized writes this flag; the switch and
        // progress setters, including the setDeviceSuperResolution* ones, leave it unchanged, so
        // callers recording a user edit set it themselves. resetPhotoStyleForDevice removes it,
        // after which it reads false again.
        val key = SPKeyHelper.getDeviceKey("ai_glasses_photo_style_user_customized", macAddress)
        return SPManager.getBoolean(key, false)
    }

    /** @see [isPhotoStyleUserCustomized] */
    fun setPhotoStyleUserCustomized(macAddress: String?, customized: Boolean) {
        val key = SPKeyHelper.getDeviceKey("ai_glasses_photo_style_user_customized", macAddress)
        SPManager.putBoolean(key, customized)
    }

    /**
     * 仅当设备支持通用参数且未自定义过照片风格四参数时，用设备默认百分比写入 SP。
     */
    fun applyGeneralDeviceParamsToPhotoStyleIfNeeded(macAddress: String?) {
        // Both guards must pass, general params supported for this MAC and no user customization;
        // otherwise nothing is written.
        if (!getDeviceGeneralParamsSupported(macAddress)) return
        if (isPhotoStyleUserCustomized(macAddress)) return
        // All four defaults are read before any write, then each parameter gets a switch and a
        // progress.
        val saturationPct = getDeviceDefaultSaturationPct(macAddress)
        val brightnessPct = getDeviceDefaultBrightnessPct(macAddress)
        val sharpnessPct = getDeviceDefaultSharpnessPct(macAddress)
        val contrastPct = getDeviceDefaultContrastPct(macAddress)
        // A switch is on for any non-zero percentage and its progress is clamped: saturation 0
        // gives off/0, contrast 150 gives on/100, and -5 gives on/0, a neutral result. The
        // customized flag is not set, so a later call overwrites these keys with the then-current
        // defaults.
        setDeviceVividEnabled(macAddress, saturationPct != 0)
        setDeviceVividProgress(macAddress, saturationPct.coerceIn(0, 100))
        setDeviceBrightEnabled(macAddress, brightnessPct != 0)
        setDeviceBrightProgress(macAddress, brightnessPct.coerceIn(0, 100))
        setDeviceSharpnessEnabled(macAddress, sharpnessPct != 0)
        setDeviceSharpnessProgress(macAddress, sharpnessPct.coerceIn(0, 100))
        setDeviceContrastEnabled(macAddress, contrastPct != 0)
        setDeviceContrastProgress(macAddress, contrastPct.coerceIn(0, 100))
    }

    /**
     * 删除本设备照片风格四参数 SP key，回到“未自定义参数”状态。
     */
    fun resetPhotoStyleForDevice(macAddress: String?) {
        // Nine per-device keys: switch and progress for each of the four parameters, plus the
        // customized flag. After removal the getters fall back to their defaults: switches off,
        // progress 20, 20, 40 and 20, customized false.
        val keys =
            listOf(
                "image_super_resolution_vivid_enabled",
                "image_super_resolution_vivid_progress",
                "image_super_resolution_bright_enabled",
                "image_super_resolution_bright_progress",
                "image_super_resolution_sharpness_enabled",
                "image_super_resolution_sharpness_progress",
                "image_super_resolution_contrast_enabled",
                "image_super_resolution_contrast_progress",
                "ai_glasses_photo_style_user_customized"
            )
        for (k in keys) {
            // Each base name becomes the same per-device key that the getters and setters use, so
            // only this MAC's entries are removed.
            SPManager.remove(SPKeyHelper.getDeviceKey(k, macAddress))
        }
    }

    /**
     * 获取指定设备的锐化后效强度
     *
     * @param macAddress 设备MAC地址
     * @return 锐化后效强度 (0.0-1.0)
     */
    fun getDeviceSuperResolutionSharpen(macAddress: String?): Double {
        // With the switch off the amount is 0.0.
        if (!getDeviceSharpnessEnabled(macAddress)) {
            return 0.0
        }

        // Clamped to 0–100 before dividing, so a stored 150 gives 1.0 and -10 gives 0.0.
        val progress = getDeviceSharpnessProgress(macAddress).coerceIn(0, 100)
        return progress / 100.0
    }

    /**
     * 获取设备有效生效锐化强度（运行时回退）：
     * - 已自定义：沿用本地锐化开关与进度
     * - 未自定义：优先按原始默认百分比映射，没有时回退到默认锐度百分比
     */
    fun getEffectiveSharpenAmount(macAddress: String?): Double {
        // When the user has customized, the local switch and progress decide; otherwise the local
        // keys are ignored, even if applyGeneralDeviceParamsToPhotoStyleIfNeeded wrote them.
        if (isPhotoStyleUserCustomized(macAddress)) {
            return getDeviceSuperResolutionSharpen(macAddress)
        }
        // The raw default is nullable, and only when it is null does the other default stand in.
        // For example, raw null with default 60 gives 0.6, raw 120 gives 1.0 after clamping, and
        // raw 0 gives 0.0 without the fallback being used.
        val rawSharpnessPct = getRepository().getDeviceRawDefaultSharpnessPct(macAddress)
        val effectiveSharpnessPct = rawSharpnessPct ?: getRepository().getDeviceDefaultSharpnessPct(macAddress)
        return effectiveSharpnessPct.coerceIn(0, 100) / 100.0
    }

    /**
     * 获取设备有效生效对比度倍率（运行时回退）：
     * - 已自定义：沿用本地对比度开关与进度
     * - 未自定义：仅按默认对比度百分比生效（<=0 视为关闭）
     */
    fun getEffectiveContrastRatio(macAddress: String?): Float {
        // The same customized split as getEffectiveSharpenAmount, with local values read through
        // getDeviceSuperResolutionContrast.
        if (isPhotoStyleUserCustomized(macAddress)) {
            return getDeviceSuperResolutionContrast(macAddress)
        }
        val contrastPct = getRepository().getDeviceDefaultContrastPct(macAddress)
        // Percentages of zero or below count as off and give exactly 1.0; positive values map onto
        // 1.0–1.2, e.g. 50 gives 1.1 and 250 clamps to 1.2.
        return if (contrastPct <= 0) {
            1.0f
        } else {
            1.0f + (0.2f * (contrastPct.coerceIn(0, 100) / 100.0f))
        }
    }

    /**
     * 获取设备有效生效饱和度倍率（运行时回退）：
     * - 已自定义：沿用本地活力开关与进度
     * - 未自定义：按默认饱和度百分比生效（0 也按强度映射）
     */
    fun getEffectiveSaturationRatio(macAddress: String?): Float {
        if (isPhotoStyleUserCustomized(macAddress)) {
            return getDeviceSuperResolutionSaturation(macAddress)
        }
        // Unlike contrast there is no off case: 0 gives 1.0 through the formula itself, 50 gives
        // 1.15, 100 gives 1.3, and negatives clamp to 0.
        val saturationPct = getRepository().getDeviceDefaultSaturationPct(macAddress)
        return 1.0f + (0.3f * (saturationPct.coerceIn(0, 100) / 100.0f))
    }

    /**
     * 获取设备有效生效亮度倍率（运行时回退）：
     * - 已自定义：沿用本地亮度开关与进度
     * - 未自定义：按默认亮度百分比生效（0 也按强度映射）
     */
    fun getEffectiveBrightnessRatio(macAddress: String?): Float {
        if (isPhotoStyleUserCustomized(macAddress)) {
            return getDeviceSuperResolutionBrightness(macAddress)
        }
        // Same shape as saturation with a 0.2 span: 0 gives 1.0, 50 gives 1.1, 100 gives 1.2.
        val brightnessPct = getRepository().getDeviceDefaultBrightnessPct(macAddress)
        return 1.0f + (0.2f * (brightnessPct.coerceIn(0, 100) / 100.0f))
    }

    /**
     * 获取指定设备的[锐化后效]开关状态
     *
     * @param macAddress 设备MAC地址
     * @return 是否启用[锐化后效]
     */
    fun getDeviceSharpnessEnabled(macAddress: String?): Boolean {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_sharpness_enabled", macAddress)
        // false until set, so getDeviceSuperResolutionSharpen returns 0.0 by default.
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的[锐化后效]开关状态
     *
     * @param macAddress 设备MAC地址
     * @param enabled 是否启用[锐化后效]
     */
    fun setDeviceSharpnessEnabled(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_sharpness_enabled", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的[锐化后效]进度
     *
     * @param macAddress 设备MAC地址
     * @return [锐化后效]进度 (0-100)
     */
    fun getDeviceSharpnessProgress(macAddress: String?): Int {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_sharpness_progress", macAddress)
        // 默认进度 40，对应 sharpAmount≈0.4
        val defaultProgress = 40
        return SPManager.getInt(key, defaultProgress)
    }

    /**
     * 设置指定设备的[锐化后效]进度
     *
     * @param macAddress 设备MAC地址
     * @param progress [锐化后效]进度 (0-100)
     */
    fun setDeviceSharpnessProgress(macAddress: String?, progress: Int) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_sharpness_progress", macAddress)
        // Stored unclamped; getDeviceSuperResolutionSharpen clamps on read.
        SPManager.putInt(key, progress)
    }

    /**
     * 获取指定设备的[对比度]开关状态
     */
    fun getDeviceContrastEnabled(macAddress: String?): Boolean {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_contrast_enabled", macAddress)
        // false by default, so getDeviceSuperResolutionContrast returns 1.0 until the switch is
        // turned on.
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的[对比度]开关状态
     */
    fun setDeviceContrastEnabled(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_contrast_enabled", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的[对比度]进度
     */
    fun getDeviceContrastProgress(macAddress: String?): Int {
        // 默认进度 20
        val defaultProgress = 20
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_contrast_progress", macAddress)
        // With this default, the enabled contrast multiplier is 20/100*0.2+1 = 1.04.
        return SPManager.getInt(key, defaultProgress)
    }

    /**
     * 设置指定设备的[对比度]进度
     */
    fun setDeviceContrastProgress(macAddress: String?, progress: Int) {
        val key = SPKeyHelper.getDeviceKey("image_super_resolution_contrast_progress", macAddress)
        SPManager.putInt(key, progress)
    }

    /**
     * 获取指定设备的对比度强度
     *
     * @param macAddress 设备MAC地址
     * @return 对比度强度 (1.0-1.2)
     */
    fun getDeviceSuperResolutionContrast(macAddress: String?): Float {
        // With the switch off the multiplier is a neutral 1.0.
        if (!getDeviceContrastEnabled(macAddress)) {
            return 1.0f
        }

        // Clamped before mapping onto 1.0–1.2, so 100 and anything above give 1.2, and anything
        // below 0 gives 1.0.
        val progress = getDeviceContrastProgress(macAddress).coerceIn(0, 100)
        return progress / 100f * 0.2f + 1.0f
    }

    // ==================== 按设备隔离：智能连接视频眼镜深度反馈视频智能防抖 ====================

    /**
     * 获取指定设备的视频智能防抖开关状态
     * 默认值为 false
     * 数据按设备隔离存储，不同设备有独立的视频智能防抖设置
     *
     * @param macAddress 眼镜MAC地址
     * @return 是否开启视频智能防抖
     */
    fun getDeviceVideoAntiShake(macAddress: String?): Boolean {
        // Per-device, off until set for that MAC.
        val key = SPKeyHelper.getDeviceKey("video_anti_shake", macAddress)
        return SPManager.getBoolean(key, false)
    }

    /**
     * 设置指定设备的视频智能防抖开关状态
     * 数据按设备隔离存储，不同设备有独立的视频智能防抖设置
     *
     * @param macAddress 眼镜MAC地址
     * @param enabled 是否开启视频智能防抖
     */
    fun setDeviceVideoAntiShake(macAddress: String?, enabled: Boolean) {
        val key = SPKeyHelper.getDeviceKey("video_anti_shake", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    /**
     * 获取指定设备的照片降噪开关状态
     * 默认值为 true
     * 数据按设备隔离存储，不同设备有独立的照片降噪设置
     *
     * @param macAddress 眼镜MAC地址
     * @return 是否开启照片降噪
     */
    fun getDevicePhotoNoiseReduction(macAddress: String?): Boolean {
        val key = SPKeyHelper.getDeviceKey("photo_noise_reduction", macAddress)
        // Default true, so noise reduction counts as on for a device whose key was never written,
        // unlike the other per-device switches in this object, which default to false.
        return SPManager.getBoolean(key, true)
    }

    /**
     * The photo post-processing setters each write one field of the repository config; the
     * matching getDevicePhotoPostProcessing* getters above read them back.
     */
    fun setDevicePhotoPostProcessingCapabilitySupported(macAddress: String?, supported: Boolean) {
        getRepository().mergeUpdateAsync(macAddress) { it.photoPostProcessingSupported = supported }
    }

    fun setDevicePhotoPostProcessingMode(macAddress: String?, mode: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.photoPostProcessingMode = mode }
    }

    fun setDevicePhotoPostProcessingTargetPixels(macAddress: String?, targetPixels: Int) {
        getRepository().mergeUpdateAsync(macAddress) { it.photoPostProcessingTargetPixels = targetPixels }
    }

    /**
     * 设置指定设备的照片降噪开关状态
     * 数据按设备隔离存储，不同设备有独立的照片降噪设置
     *
     * @param macAddress 眼镜MAC地址
     * @param enabled 是否开启照片降噪
     */
    fun setDevicePhotoNoiseReduction(macAddress: String?, enabled: Boolean) {
        // Writes the same per-device key that getDevicePhotoNoiseReduction reads.
        val key = SPKeyHelper.getDeviceKey("photo_noise_reduction", macAddress)
        SPManager.putBoolean(key, enabled)
    }

    // ==================== 本地存储 ====================

    /**
     * 默认开启通话
     */
    var defaultOpenCall: Boolean
        get() = SPManager.getBoolean("default_open_call", false)
        set(open) {
            // Global flag, false until set.
            SPManager.putBoolean("default_open_call", open)
        }
}

/*
 * Keeps every debug switch and its extra value in memory, backed by the "debug_settings"
 * preference file, and publishes copies of both maps through LiveData. init must run first: it
 * reads each switch from preferences and then the stored extras, which are the map transfer mode
 * int, the preview base URL and the mock-foreign target. Setters follow one order: update the
 * in-memory map, write to preferences, post a fresh copy, then run the application and logging
 * hooks. MAP_TRANSFER_MODE is the exception to the Boolean model, because its on state is derived
 * from the int stored under "map_transfer_mode" being non-zero.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.logging.GadgetsLoggingBootstrap

/**
 * 调试管理器
 * 统一管理各种调试功能的状态
 */
object DebugManager {
    
    /**
     * AI-GUIDE 预览：基础地址持久化 key。
     * 空字符串表示使用默认远端地址。
     */
    const val AI_GUIDE_PREVIEW_BASE_URL_KEY = "ai_guide_preview_base_url"

    /** 默认远端 AI-GUIDE 预览根地址 */
    const val DEFAULT_AI_GUIDE_PREVIEW_BASE_URL = "https://docs.example/ai-guide/"
    /**
     * Stays null until init runs; until then getPreferences looks up the same file on every call.
     */
    private var preferences: SPUtils? = null
    /**
     * Empty before init, so every switch reads as false until loadDebugStates or a setter fills
     * it.
     */
    private val featureStates = mutableMapOf<DebugFeature, Boolean>()
    /**
     * Values differ by feature: an Int mode for MAP_TRANSFER_MODE, a normalized String for
     * AI_GUIDE_PREVIEW, a Boolean target for MOCK_FOREIGN_VERSION, otherwise whatever setDebugData
     * was given.
     */
    private val featureData = mutableMapOf<DebugFeature, Any>()
    /**
     * Observers receive toMap copies, so later changes to the backing maps do not alter a value
     * they already hold; postValue delivers on the main thread and may merge rapid posts into the
     * latest one.
     */
    private val mutableStatesLiveData = MutableLiveData<Map<DebugFeature, Boolean>>()
    val debugStatesLiveData: LiveData<Map<DebugFeature, Boolean>> = mutableStatesLiveData
    private val mutableDataLiveData = MutableLiveData<Map<DebugFeature, Any>>()
    val debugDataLiveData: LiveData<Map<DebugFeature, Any>> = mutableDataLiveData
    
    /**
     * 调试功能枚举
     */
    enum class DebugFeature(val key: String, val displayName: String) {
        BATTERY_DEBUG("battery_debug", "电量调试"),
        NETWORK_DEBUG("network_debug", "网络调试"),
        BLUETOOTH_DEBUG("bluetooth_debug", "蓝牙调试"),
        UI_DEBUG("ui_debug", "UI调试"),
        LOG_DEBUG("log_debug", "日志调试"),
        PERFORMANCE_DEBUG("performance_debug", "性能调试"),
        SENSOR_DEBUG("sensor_debug", "传感器调试"),
        CAMERA_DEBUG("camera_debug", "相机调试"),
        AUDIO_DEBUG("audio_debug", "音频调试"),
        STORAGE_DEBUG("storage_debug", "存储调试"),
        /**
         * 已废弃：原 Opus `.lgop` 上行落盘。
         */
        OPUS_UPLINK_RAW_DUMP("opus_uplink_raw_dump", "（已废弃）原 Opus .lgop 落盘，现无独立文件"),
        VOICE_SESSION_BLOCKING_DIALOG("voice_session_blocking_dialog", "AI语音对话阻塞弹窗（调试用）"),
        /** 超分前备份原图（文件名带 _org），便于画质对比 */
        IMAGE_SR_ORIGINAL_BACKUP("image_sr_original_backup", "超分前备份原图（保留_org后缀对比）"),
        /**
         * 导入图片时保持原图，跳过降噪与超分。
         */
        SKIP_IMAGE_POST_PROCESSING("skip_image_post_processing", "导入图片保持原图（跳过降噪/超分）"),
        MAP_TRANSFER_MODE("map_transfer_mode_enabled", "强制导图连接方式"),
        OTA_TEST_MODE("ota_test_mode", "OTA测试模式"),
        AI_GUIDE_PREVIEW("ai_guide_preview", "H5操作说明预览"),
        ALWAYS_SHOW_HOME_GUIDE("always_show_home_guide", "每次启动强制显示首页引导"),
        MOCK_FOREIGN_VERSION("mock_foreign_version", "模拟国外/国内版本环境"),

        /**
         * 为 true 时跳过本地功能前的设备已连接校验。
         */
        BYPASS_LOCAL_FEATURE_DEVICE_CHECK("bypass_local_feature_device_check", "跳过本地功能设备连接检查"),

        /**
         * 直播：仅音频，禁用视频通道。
         */
        LIVE_AUDIO_ONLY_MODE("live_audio_only_mode", "直播仅音频（禁用视频通道）"),
    }

    private fun getPreferences(): SPUtils {
        return preferences ?: SPUtils.getInstance("debug_settings")
    }

    /**
     * 初始化调试管理器
     */
    fun init() {
        // Assigned before loadDebugStates so that the load and all later calls share one instance.
        preferences = SPUtils.getInstance("debug_settings")
        loadDebugStates()
        val sp = getPreferences()
        // 加载 MAP_TRANSFER_MODE 的值（0 表示自动）
        val mapTransferMode = sp.getInt("map_transfer_mode", 0)
        featureData[DebugFeature.MAP_TRANSFER_MODE] = mapTransferMode
        val savedPreviewUrl = sp.getString(AI_GUIDE_PREVIEW_BASE_URL_KEY, "")
        // A blank saved URL adds no entry, so the getter falls back to preferences and then to the
        // default.
        if (!savedPreviewUrl.isNullOrBlank()) {
            featureData[DebugFeature.AI_GUIDE_PREVIEW] = savedPreviewUrl
        }
        // 加载模拟国外/国内版本环境的目标值（key 为 mock_foreign_value）
        val mockForeign = sp.getBoolean("mock_foreign_value", false)
        // Always stored as a Boolean, which lets the cast in isMockForeignVersion succeed after
        // init.
        featureData[DebugFeature.MOCK_FOREIGN_VERSION] = mockForeign
        AppLog.d("DebugManager", "DebugManager initialized, mapTransferMode: $mapTransferMode, mockForeign: $mockForeign")
    }

    /**
     * AI-GUIDE 基础地址：去空白、末尾补 `/`；空串返回空串。
     */
    fun normalizeAiGuidePreviewBaseUrl(url: String): String {
        // Example: " base " becomes "base/", "base/" is kept as is, and "   " returns "".
        val t = url.trim()
        if (t.isEmpty()) return ""
        return if (t.endsWith("/")) t else "$t/"
    }

    /**
     * 当前生效的 AI-GUIDE 基础地址：先内存 [featureData]，再 SP，末尾带 `/`。
     */
    val aiGuidePreviewBaseUrl: String
        get() {
            // Memory is checked first; after clearDebugData removes the entry, the value still
            // saved in preferences is returned.
            val fromMem = featureData[DebugFeature.AI_GUIDE_PREVIEW] as? String
            if (!fromMem.isNullOrBlank()) {
                return normalizeAiGuidePreviewBaseUrl(fromMem)
            }
            val fromSp = getPreferences().getString(AI_GUIDE_PREVIEW_BASE_URL_KEY, "") ?: ""
            return normalizeAiGuidePreviewBaseUrl(fromSp)
        }

    /**
     * 基础地址为空时返回默认地址。
     */
    fun getAiGuidePreviewBaseUrlOrDefault(): String {
        val raw = aiGuidePreviewBaseUrl
        // An empty result from the getter, such as after a reset, yields the default constant.
        return raw.ifBlank { DEFAULT_AI_GUIDE_PREVIEW_BASE_URL }
    }

    /**
     * 加载调试状态
     */
    private fun loadDebugStates() {
        val sp = getPreferences()
        DebugFeature.values().forEach { feature ->
            val value = when (feature) {
                DebugFeature.MAP_TRANSFER_MODE -> {
                    // 处理 Int 类型的 MAP_TRANSFER_MODE
                    val mode = sp.getInt("map_transfer_mode", 0)
                    // Any non-zero mode counts as on: a stored 2 gives true and 0 (automatic)
                    // gives false.
                    mode != 0
                }
                else -> sp.getBoolean(feature.key, false)
            }
            featureStates[feature] = value
        }
        mutableStatesLiveData.postValue(featureStates.toMap())
        AppLog.d("DebugManager", "Debug states loaded: $featureStates")
    }

    /**
     * 若修改了 Opus .lgop 上行落盘开关，立即同步到 Application。
     */
    private fun refreshOpusUplinkRawDumpIfNeeded(feature: DebugFeature) {
        // Only this feature reaches the application; any Throwable from the lookup or the call is
        // logged as a warning and not rethrown.
        if (feature != DebugFeature.OPUS_UPLINK_RAW_DUMP) return
        try {
            val app = Utils.getApp()
            if (app is AiGadgetsApp) {
                app.applyOpusUplinkRawDumpFromDebugPreferences()
            }
        } catch (e: Throwable) {
            AppLog.w("DebugManager", "refreshOpusUplinkRawDumpIfNeeded: ${e.message}")
        }
    }

    /**
     * 设置调试功能状态
     */
    fun setDebugFeature(feature: DebugFeature, enabled: Boolean) {
        // The in-memory state changes first, so isDebugFeatureEnabled reflects the new value
        // before the preference write.
        featureStates[feature] = enabled
        
        // 特殊处理 MAP_TRANSFER_MODE
        if (feature == DebugFeature.MAP_TRANSFER_MODE) {
            if (!enabled) {
                // 关闭强制模式，恢复自动
                getPreferences().put("map_transfer_mode", 0)
                featureData[DebugFeature.MAP_TRANSFER_MODE] = 0
                mutableDataLiveData.postValue(featureData.toMap())
            } else {
                // 开启强制模式，未设置模式时使用 1
                val currentMode = getPreferences().getInt("map_transfer_mode", 0)
                // Example: a stored 3 is kept when switching on, while a stored 0 becomes 1 so the
                // state stays consistent with mode != 0.
                val newMode = if (currentMode == 0) 1 else currentMode
                getPreferences().put("map_transfer_mode", newMode)
                featureData[DebugFeature.MAP_TRANSFER_MODE] = newMode
                mutableDataLiveData.postValue(featureData.toMap())
            }
        } else {
            // Every other feature is persisted as a Boolean under its enum key, matching what
            // loadDebugStates reads.
            getPreferences().put(feature.key, enabled)
        }
        
        mutableStatesLiveData.postValue(featureStates.toMap())
        AppLog.d("DebugManager", "Debug feature ${feature.displayName} set to $enabled")
        // Both hooks run only after the preference write above has completed.
        refreshOpusUplinkRawDumpIfNeeded(feature)
        GadgetsLoggingBootstrap.syncLoggingAfterDebugPreferenceChange()
    }
    
    /**
     * 获取调试功能状态
     */
    fun isDebugFeatureEnabled(feature: DebugFeature): Boolean {
        // An absent entry, for example before init, reads as false.
        return featureStates[feature] ?: false
    }
    
    /**
     * 获取所有调试功能状态
     */
    fun getAllDebugStates(): Map<DebugFeature, Boolean> {
        return featureStates.toMap()
    }
    
    /**
     * 切换调试功能
     */
    fun toggleDebugFeature(feature: DebugFeature) {
        val current = isDebugFeatureEnabled(feature)
        // Goes through setDebugFeature so that persistence, LiveData and the hooks all apply.
        setDebugFeature(feature, !current)
    }

    /**
     * 批量更新调试功能状态。
     */
    fun setDebugFeatures(features: Map<DebugFeature, Boolean>) {
        // The state LiveData and the logging sync fire once per batch, even for an empty map; the
        // data LiveData is posted only when the map includes MAP_TRANSFER_MODE.
        val sp = getPreferences()
        features.forEach { (feature, enabled) ->
            featureStates[feature] = enabled
            // MAP_TRANSFER_MODE is stored as the int "map_transfer_mode" (0 = automatic, kept mode
            // or 1 when on); every other feature is written as a Boolean under its enum key.
            if (feature == DebugFeature.MAP_TRANSFER_MODE) {
                val currentMode = sp.getInt("map_transfer_mode", 0)
                // Example: off gives 0; on with a stored 0 gives 1; on with a stored 4 keeps 4.
                val newMode = if (!enabled) 0 else if (currentMode == 0) 1 else currentMode
                sp.put("map_transfer_mode", newMode)
                featureData[feature] = newMode
                mutableDataLiveData.postValue(featureData.toMap())
            } else {
                sp.put(feature.key, enabled)
            }
        }
        mutableStatesLiveData.postValue(featureStates.toMap())
        AppLog.d("DebugManager", "Debug features set: $features")
        // The Opus refresh runs only when the batch includes that feature.
        if (features.containsKey(DebugFeature.OPUS_UPLINK_RAW_DUMP)) {
            refreshOpusUplinkRawDumpIfNeeded(DebugFeature.OPUS_UPLINK_RAW_DUMP)
        }
        GadgetsLoggingBootstrap.syncLoggingAfterDebugPreferenceChange()
    }
    
    /**
     * 重置所有调试设置
     */
    fun resetAllDebugSettings() {
        val sp = getPreferences()
        // Entries are set to false rather than removed, so the states map still lists every
        // feature after a reset.
        DebugFeature.values().forEach { feature ->
            sp.remove(feature.key)
            featureStates[feature] = false
        }
        // 重置 MAP_TRANSFER_MODE (恢复自动)
        sp.remove("map_transfer_mode")
        sp.remove(AI_GUIDE_PREVIEW_BASE_URL_KEY)
        // clear wipes the whole file, including "mock_foreign_value", which is not removed by name
        // above.
        sp.clear() // 清除 debug_settings 中的全部数据
        
        // With the data gone, the preview URL getter returns "" and
        // getAiGuidePreviewBaseUrlOrDefault returns the default.
        featureData.clear() // 清空内存中的调试数据
        
        mutableStatesLiveData.postValue(featureStates.toMap())
        mutableDataLiveData.postValue(featureData.toMap())
        AppLog.d("DebugManager", "All debug settings reset")
        // Called unconditionally because the reset also turns off the Opus switch.
        refreshOpusUplinkRawDumpIfNeeded(DebugFeature.OPUS_UPLINK_RAW_DUMP)
        GadgetsLoggingBootstrap.syncLoggingAfterDebugPreferenceChange()
    }
    
    /**
     * 获取启用的调试功能列表
     */
    fun getEnabledDebugFeatures(): List<DebugFeature> {
        // mutableMapOf preserves insertion order, so after init the result follows enum
        // declaration order.
        return featureStates.filter { it.value }.keys.toList()
    }
    
    /**
     * 检查是否有任何调试功能启用
     */
    fun isAnyDebugEnabled(): Boolean {
        return featureStates.values.any { it }
    }

    /**
     * 是否跳过本地功能设备连接检查（默认关闭）。
     */
    fun isLocalFeatureDeviceCheckBypassed(): Boolean {
        return isDebugFeatureEnabled(DebugFeature.BYPASS_LOCAL_FEATURE_DEVICE_CHECK)
    }
    
    /**
     * 是否开启模拟国外版本
     */
    fun isMockForeignEnabled(): Boolean {
        return isDebugFeatureEnabled(DebugFeature.MOCK_FOREIGN_VERSION)
    }

    /**
     * 是否开启了“模拟国外版本环境”的调试开关，且当前开关目标为国外版本。
     */
    fun isMockForeignVersion(): Boolean {
        // Both conditions must hold: the switch on with a stored false target returns false, as
        // does a missing target.
        if (!isMockForeignEnabled()) return false
        return (getDebugData(DebugFeature.MOCK_FOREIGN_VERSION) as? Boolean) ?: false
    }

    /**
     * 设置模拟国外/国内版本，并开启该调试开关。
     */
    fun setMockForeignVersion(isForeign: Boolean) {
        val feature = DebugFeature.MOCK_FOREIGN_VERSION
        // The target is stored first, so by the time the switch turns on the data map already
        // holds isForeign.
        setDebugData(feature, isForeign)
        setDebugFeature(feature, true)
    }

    /**
     * 设置调试功能数据
     */
    fun setDebugData(feature: DebugFeature, data: Any) {
        // The raw value is stored and posted first; the branches below may then persist it,
        // replace it or derive the switch state from it.
        featureData[feature] = data
        mutableDataLiveData.postValue(featureData.toMap())
        AppLog.d("DebugManager", "Debug data set for ${feature.displayName}: $data")
        
        // 特殊处理：MAP_TRANSFER_MODE 数据同步到 SharedPreferences
        if (feature == DebugFeature.MAP_TRANSFER_MODE && data is Int) {
            getPreferences().put("map_transfer_mode", data)
            // Setting mode 0 this way also turns the switch off, for example mode 2 gives on and
            // mode 0 gives off.
            featureStates[feature] = data != 0
            mutableStatesLiveData.postValue(featureStates.toMap())
        } else if (feature == DebugFeature.AI_GUIDE_PREVIEW && data is String) {
            // An empty or blank input is saved as "", which the getters treat as falling back to
            // the default.
            val normalized = normalizeAiGuidePreviewBaseUrl(data)
            featureData[feature] = normalized
            getPreferences().put(AI_GUIDE_PREVIEW_BASE_URL_KEY, normalized)
            mutableDataLiveData.postValue(featureData.toMap())
        } else if (feature == DebugFeature.MOCK_FOREIGN_VERSION && data is Boolean) {
            getPreferences().put("mock_foreign_value", data)
        }
    }
    
    /**
     * 获取调试功能数据
     */
    fun getDebugData(feature: DebugFeature): Any? {
        return featureData[feature]
    }
    
    /**
     * 获取所有调试功能数据
     */
    fun getAllDebugData(): Map<DebugFeature, Any> {
        return featureData.toMap()
    }
    
    /**
     * 清除调试功能数据
     */
    fun clearDebugData(feature: DebugFeature) {
        // Only memory is cleared; preferences are left untouched, so init reloads the saved values
        // on the next start.
        featureData.remove(feature)
        mutableDataLiveData.postValue(featureData.toMap())
        AppLog.d("DebugManager", "Debug data cleared for ${feature.displayName}")
    }
}

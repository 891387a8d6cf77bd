/*
 * Connects the debug settings screen to the shared DebugSettingsRepository. The repository's
 * LiveData streams are exposed unchanged, and every feature read or write is passed straight
 * through to the repository. On top of that, the ViewModel keeps UI-only state: the reset dialog
 * flag, the feature shown in the details panel, and the enabled and total counts. In init it sets
 * the counts and registers a forever observer on debugStates, so each state change recomputes the
 * enabled count; onCleared removes that observer. It also maps each DebugFeature to an icon and a
 * description, and turns language codes into a Locale that it applies through LanguageUtils.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LanguageUtils
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.ui.repositories.DebugSettingsRepository
import java.util.Locale

/**
 * Debug设置视图模型
 * 负责UI状态管理和用户交互处理
 */
class DebugSettingsViewModel : BaseViewModel() {
    
    /**
     * Obtained through getInstance(), so this ViewModel works on the repository's state and does
     * not keep its own copy of feature states.
     */
    private val repository = DebugSettingsRepository.getInstance()
    
    // 暴露LiveData给UI层
    val debugStates: LiveData<Map<DebugManager.DebugFeature, Boolean>> = repository.debugStates
    /**
     * These are the repository's own LiveData objects, so UI observers receive repository updates
     * directly, with no mapping in between.
     */
    val debugData: LiveData<Map<DebugManager.DebugFeature, Any>> = repository.debugData
    val operationResult: LiveData<DebugSettingsRepository.OperationResult> = repository.operationResult
    val isLoading: LiveData<Boolean> = repository.isLoading
    
    // UI特有的状态
    private val _showResetDialog = MutableLiveData<Boolean>()
    /**
     * Set to true by showResetConfirmation and to false by hideResetDialog or
     * confirmResetAllSettings; it holds no value until one of them runs.
     */
    val showResetDialog: LiveData<Boolean> = _showResetDialog
    
    /**
     * Holds the feature whose details should be shown; null means the details view is closed.
     */
    private val _showFeatureDetails = MutableLiveData<DebugManager.DebugFeature?>()
    val showFeatureDetails: LiveData<DebugManager.DebugFeature?> = _showFeatureDetails
    
    /**
     * Recomputed from repository.getEnabledDebugFeatures() each time debugStates emits, instead of
     * counting the true entries in the emitted map.
     */
    private val _enabledCount = MutableLiveData<Int>()
    val enabledCount: LiveData<Int> = _enabledCount
    
    /**
     * Set once in init to the number of DebugFeature constants and never updated afterwards.
     */
    private val _totalCount = MutableLiveData<Int>()
    val totalCount: LiveData<Int> = _totalCount
    
    /**
     * Kept in a field so that onCleared can remove this exact instance. observeForever is not tied
     * to a lifecycle, and this lambda captures the ViewModel.
     */
    private val debugStatesObserver = Observer<Map<DebugManager.DebugFeature, Boolean>> {
        updateEnabledCount()
    }
    
    /**
     * setValue is used here and in the dialog and details methods, so the ViewModel must be
     * created and called on the main thread. updateEnabledCount runs once before the observer is
     * registered; observeForever then delivers the current value if one is set, which recomputes
     * the count again.
     */
    init {
        // 初始化总数
        _totalCount.value = DebugManager.DebugFeature.values().size
        
        // 监听启用数量的变化
        updateEnabledCount()
        debugStates.observeForever(debugStatesObserver)
    }
    
    /**
     * 获取所有调试功能
     */
    fun getAllDebugFeatures(): Array<DebugManager.DebugFeature> {
        // Returns a new array in declaration order on each call.
        return DebugManager.DebugFeature.values()
    }
    
    /**
     * 获取调试功能数据
     */
    fun getDebugData(feature: DebugManager.DebugFeature): Any? {
        // The result is typed Any?, so the caller must know what type each feature stores.
        return repository.getDebugData(feature)
    }
    
    /**
     * 设置调试功能数据
     */
    fun setDebugData(feature: DebugManager.DebugFeature, data: Any) {
        repository.setDebugData(feature, data)
    }
    
    /**
     * 获取已启用的调试功能列表
     */
    fun getEnabledDebugFeatures(): List<DebugManager.DebugFeature> {
        return repository.getEnabledDebugFeatures()
    }
    
    /**
     * 检查特定功能是否启用
     */
    fun isDebugFeatureEnabled(feature: DebugManager.DebugFeature): Boolean {
        return repository.isDebugFeatureEnabled(feature)
    }
    
    /**
     * 检查是否有任何调试功能启用
     */
    fun isAnyDebugEnabled(): Boolean {
        return repository.isAnyDebugEnabled()
    }
    
    /**
     * 设置调试功能状态
     */
    fun setDebugFeature(feature: DebugManager.DebugFeature, enabled: Boolean) {
        // Both setting and toggling go through the repository. enabledCount only changes when the
        // repository's debugStates emits afterwards.
        repository.setDebugFeature(feature, enabled)
    }
    
    /**
     * 切换调试功能状态
     */
    fun toggleDebugFeature(feature: DebugManager.DebugFeature) {
        repository.toggleDebugFeature(feature)
    }
    
    /**
     * 清除调试功能数据
     */
    fun clearDebugData(feature: DebugManager.DebugFeature) {
        repository.clearDebugData(feature)
    }
    
    /**
     * 显示重置确认对话框
     */
    fun showResetConfirmation() {
        _showResetDialog.value = true
    }
    
    /**
     * 隐藏重置确认对话框
     */
    fun hideResetDialog() {
        _showResetDialog.value = false
    }
    
    /**
     * 确认重置所有设置
     */
    fun confirmResetAllSettings() {
        // The dialog flag is cleared right after the reset is requested; this does not wait on
        // operationResult.
        repository.resetAllDebugSettings()
        hideResetDialog()
    }
    
    /**
     * 显示功能详情
     */
    fun showFeatureDetails(feature: DebugManager.DebugFeature) {
        _showFeatureDetails.value = feature
    }
    
    /**
     * 隐藏功能详情
     */
    fun hideFeatureDetails() {
        _showFeatureDetails.value = null
    }
    
    /**
     * 更新启用数量
     */
    private fun updateEnabledCount() {
        // Called by the debugStates observer and from init; it writes with setValue.
        val enabledFeatures = repository.getEnabledDebugFeatures()
        _enabledCount.value = enabledFeatures.size
    }
    
    /**
     * 获取功能图标资源ID
     */
    fun getFeatureIconResId(feature: DebugManager.DebugFeature): Int {
        // Because this when is an exhaustive expression, adding a DebugFeature constant fails to
        // compile until it has an icon here and a description below. Icons are framework android.R
        // drawables, and some features share the same one.
        return when (feature) {
            DebugManager.DebugFeature.BATTERY_DEBUG -> android.R.drawable.ic_lock_idle_low_battery
            DebugManager.DebugFeature.NETWORK_DEBUG -> android.R.drawable.ic_menu_share
            DebugManager.DebugFeature.UI_DEBUG -> android.R.drawable.ic_menu_edit
            DebugManager.DebugFeature.LOG_DEBUG -> android.R.drawable.ic_menu_info_details
            DebugManager.DebugFeature.PERFORMANCE_DEBUG -> android.R.drawable.ic_menu_manage
            DebugManager.DebugFeature.SENSOR_DEBUG -> android.R.drawable.ic_menu_compass
            DebugManager.DebugFeature.CAMERA_DEBUG -> android.R.drawable.ic_menu_camera
            DebugManager.DebugFeature.AUDIO_DEBUG -> android.R.drawable.ic_menu_myplaces
            DebugManager.DebugFeature.STORAGE_DEBUG -> android.R.drawable.ic_menu_save
            DebugManager.DebugFeature.BLUETOOTH_DEBUG -> android.R.drawable.ic_menu_myplaces
            DebugManager.DebugFeature.OPUS_UPLINK_RAW_DUMP -> android.R.drawable.ic_btn_speak_now
            DebugManager.DebugFeature.VOICE_SESSION_BLOCKING_DIALOG -> android.R.drawable.ic_menu_info_details
            DebugManager.DebugFeature.ALWAYS_SHOW_HOME_GUIDE -> android.R.drawable.ic_menu_help
            DebugManager.DebugFeature.IMAGE_SR_ORIGINAL_BACKUP -> android.R.drawable.ic_menu_gallery
            DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING -> android.R.drawable.ic_menu_gallery
            DebugManager.DebugFeature.MAP_TRANSFER_MODE -> android.R.drawable.ic_menu_directions
            DebugManager.DebugFeature.OTA_TEST_MODE -> android.R.drawable.ic_menu_upload

            DebugManager.DebugFeature.AI_GUIDE_PREVIEW -> android.R.drawable.ic_menu_view
            DebugManager.DebugFeature.MOCK_FOREIGN_VERSION -> android.R.drawable.ic_menu_mapmode
            DebugManager.DebugFeature.BYPASS_LOCAL_FEATURE_DEVICE_CHECK -> android.R.drawable.ic_menu_upload
            DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE -> android.R.drawable.ic_btn_speak_now
        }
    }
    
    /**
     * 获取功能描述
     */
    fun getFeatureDescription(feature: DebugManager.DebugFeature): String {
        // These descriptions are hard-coded strings rather than string resources, so they do not
        // change when switchLanguage applies a new locale.
        return when (feature) {
            DebugManager.DebugFeature.BATTERY_DEBUG -> "监控设备电量状态，记录电量变化历史"
            DebugManager.DebugFeature.NETWORK_DEBUG -> "监控网络连接状态，记录网络请求日志"
            DebugManager.DebugFeature.UI_DEBUG -> "监控UI渲染性能，记录界面操作日志"
            DebugManager.DebugFeature.LOG_DEBUG ->
                "Release 下将全局日志降到 VERBOSE（含 d/v 落盘）；体积与敏感信息风险增加，用完请关。"
            DebugManager.DebugFeature.PERFORMANCE_DEBUG -> "监控应用性能指标，记录内存和CPU使用情况"
            DebugManager.DebugFeature.SENSOR_DEBUG -> "监控传感器数据，记录传感器状态变化"
            DebugManager.DebugFeature.CAMERA_DEBUG -> "监控相机功能，记录相机操作日志"
            DebugManager.DebugFeature.AUDIO_DEBUG -> "监控音频功能，记录音频播放状态"
            DebugManager.DebugFeature.STORAGE_DEBUG -> "监控存储空间，记录文件操作日志"
            DebugManager.DebugFeature.BLUETOOTH_DEBUG ->
                "Release 下打开线级协议 hex 与 WatchSDK 事件全量 JSON；落盘与 Logcat 量显著增加，可能含协议敏感信息。"
            DebugManager.DebugFeature.OPUS_UPLINK_RAW_DUMP ->
                "（已废弃）原 .lgop 外置落盘已移除；语音诊断请用主机日志 gadgets_host.log"
            DebugManager.DebugFeature.VOICE_SESSION_BLOCKING_DIALOG ->
                "开启后，AI语音对话进行中会弹出阻塞弹窗，防止误触其他界面。默认关闭。"
            DebugManager.DebugFeature.ALWAYS_SHOW_HOME_GUIDE -> "开启后，每次进入首页均强制播放新手引导，无需反复卸载 App 即可测试引导流程"
            DebugManager.DebugFeature.IMAGE_SR_ORIGINAL_BACKUP ->
                "超分前自动备份一份未处理的低清原图（文件名带 _org 后缀），方便进行效果对比"
            DebugManager.DebugFeature.SKIP_IMAGE_POST_PROCESSING ->
                "开启后，导入的照片不做云端降噪、本地超分和色彩调节；点大图、保存系统相册都直接使用设备原图，便于设备端画质调试"
            DebugManager.DebugFeature.MAP_TRANSFER_MODE -> "指定导图时所使用的连接方式：默认自适应、仅热点、仅WiFi"
            DebugManager.DebugFeature.OTA_TEST_MODE -> "开启后，OTA 检测升级时会在固件版本号后拼接“TEST”（如 2.2.13TEST），用于在测试环境隔离验证"

            DebugManager.DebugFeature.AI_GUIDE_PREVIEW -> "Debug 下将操作说明 WebView 指向 GitHub Pages 预览地址（需以 / 结尾），关闭则回正式域名"
            DebugManager.DebugFeature.MOCK_FOREIGN_VERSION -> "开启后，可强制模拟国外或国内版本环境（网络域名、登录组件及全局配置），设置后提示重启 App 生效"
            DebugManager.DebugFeature.BYPASS_LOCAL_FEATURE_DEVICE_CHECK ->
                "开启后，首页本地功能入口在设备未连接时也允许进入页面，用于调试同声翻译、对话翻译等本机侧流程；关闭后恢复必须连接设备的正式流程"
            DebugManager.DebugFeature.LIVE_AUDIO_ONLY_MODE ->
                "开启后，进入视频直播时不建立视频通道（画面将无内容），仅启动音频通道；用于排查双通道网络兼容性问题"
        }
    }

    // ===== 语言相关功能 =====

    /**
     * 获取当前语言代码
     */
    fun getCurrentLanguageCode(): String {
        // Returns only the language part of the locale, so Locale.TRADITIONAL_CHINESE and
        // Locale("zh", "HK") both give "zh". It cannot tell apart the regional variants that
        // switchLanguage accepts.
        return com.blankj.utilcode.util.LanguageUtils.getAppContextLanguage().language
    }

    /**
     * 切换语言
     */
    fun switchLanguage(languageCode: String) {
        // Empty input returns early and leaves the current language unchanged.
        if (languageCode.isEmpty()) return

        // Both the resource-style form ("zh-rTW") and the hyphenated form ("zh-TW") are accepted,
        // and plain "zh" maps to simplified Chinese, the same as "zh-CN".
        val locale = when (languageCode) {
            "zh-CN" -> Locale.SIMPLIFIED_CHINESE
            "zh-rTW", "zh-TW" -> Locale.TRADITIONAL_CHINESE
            "zh-rHK", "zh-HK" -> Locale("zh", "HK")
            "en" -> Locale.ENGLISH
            "ja" -> Locale.JAPANESE
            "fr" -> Locale.FRANCE
            "de" -> Locale.GERMANY
            "ko" -> Locale.KOREAN
            "it" -> Locale.ITALY
            "ru" -> Locale("ru")
            "ar" -> Locale("ar")
            "es" -> Locale("es")
            "hi" -> Locale("hi")
            "id" -> Locale("id")
            "th" -> Locale("th")
            "vi" -> Locale("vi")
            "zh" -> Locale.SIMPLIFIED_CHINESE
            else -> {
                // Any other hyphenated code is split on the hyphen: "pt-BR" becomes Locale("pt",
                // "BR"), and any segment after the second is dropped. A code without a hyphen,
                // such as "nl", becomes a Locale with a language only.
                if (languageCode.contains("-")) {
                    val parts = languageCode.split("-")
                    Locale(parts[0], parts[1])
                } else {
                    Locale(languageCode)
                }
            }
        }

        com.blankj.utilcode.util.LanguageUtils.applyLanguage(locale)
    }

    /**
     * 刷新调试状态
     */
    fun refreshDebugStates() {
        // Nothing is returned to the caller; the UI sees refreshed states only through the
        // observed debugStates.
        repository.getAllDebugStates()
    }

    override fun onCleared() {
        // This removal must run; otherwise the repository's LiveData keeps the observer, and the
        // ViewModel it captures, after the ViewModel is cleared.
        debugStates.removeObserver(debugStatesObserver)
        super.onCleared()
    }
}

/*
 * Keeps per-device glass URLs and feature switches and exposes each one as LiveData.
 * refreshFromBleEvent first republishes the JSON cached under the device's key. It then fills a
 * missing product code or model from DeviceProductInfoRepository and, on the main thread, starts a
 * ConfigFetchLambda unless a query is still pending. Server results reach applyGlassUrlConfig,
 * which stores the config as JSON in SPManager and publishes it. Both paths share publish, so
 * pages see cached values first and fresher ones after the server answers.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.network.model.device.GlassUrlConfigResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 眼镜 URL 配置（引导视频、静默搜索、通话、导航、按键、唤醒、快捷方式、AI 指南页与功能开关）。
 * 设备上报产品编码/型号后向服务端查询，结果按 mac 缓存，并以 LiveData 提供给页面。
 */
class GlassGuideVideoManager private constructor() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later refreshes still
     * run.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 进行中的查询（Disposable），结束后由 [ConfigFetchLambda] 置空 */
    @Volatile
    internal var pendingConfigRequest: Any? = null

    private val gson = Gson()

    private val _guideUrl = MutableLiveData<String?>()
    val guideUrl: LiveData<String?> = _guideUrl
    private val _silentSearchUrl = MutableLiveData<String?>()
    val silentSearchUrl: LiveData<String?> = _silentSearchUrl
    private val _callUrl = MutableLiveData<String?>()
    val callUrl: LiveData<String?> = _callUrl
    private val _navigationUrl = MutableLiveData<String?>()
    val navigationUrl: LiveData<String?> = _navigationUrl
    private val _buttonTouchUrl = MutableLiveData<String?>()
    val buttonTouchUrl: LiveData<String?> = _buttonTouchUrl
    private val _wakeupVoiceAssistantUrl = MutableLiveData<String?>()
    val wakeupVoiceAssistantUrl: LiveData<String?> = _wakeupVoiceAssistantUrl
    private val _mobileShortcutUrl = MutableLiveData<String?>()
    val mobileShortcutUrl: LiveData<String?> = _mobileShortcutUrl
    private val _aiGuideUrl = MutableLiveData<String?>()
    val aiGuideUrl: LiveData<String?> = _aiGuideUrl
    private val _enableVisualQa = MutableLiveData(true)
    val enableVisualQa: LiveData<Boolean> = _enableVisualQa
    private val _enableLiveVideo = MutableLiveData(false)
    val enableLiveVideo: LiveData<Boolean> = _enableLiveVideo
    private val _enableAvCall = MutableLiveData(true)
    val enableAvCall: LiveData<Boolean> = _enableAvCall
    private val _enablePayment = MutableLiveData(true)
    val enablePayment: LiveData<Boolean> = _enablePayment

    /**
     * 设备上报产品信息（或页面用本地保存的产品信息）时调用：先发布缓存配置，再向服务端查询。
     * 编码/型号为空时取数据库中保存的值，仍为空则只用缓存。
     */
    fun refreshFromBleEvent(macAddress: String?, productCode: String?, model: String?) {
        // A null or blank mac ends the call before anything is launched. The trimmed mac is used
        // for the cache key and all lookups.
        val mac = macAddress?.trim().orEmpty()
        if (mac.isEmpty()) return
        scope.launch {
            // Runs before any network step, so a cached config is shown even when codes are
            // missing or a query is already pending.
            loadCachedConfig(mac)
            // The database row is read only when at least one argument is blank; with both given,
            // saved stays null.
            val saved = if (productCode.isNullOrBlank() || model.isNullOrBlank()) {
                DeviceProductInfoRepository.getInstance().getByMac(mac)
            } else {
                null
            }
            // Each value prefers the trimmed argument, else the saved one. For example, code " "
            // with a saved customerCode "C1" gives "C1", and with no row it gives an empty string.
            val code = productCode?.trim()?.takeIf { it.isNotEmpty() } ?: saved?.customerCode?.trim().orEmpty()
            val customerModel = model?.trim()?.takeIf { it.isNotEmpty() } ?: saved?.customerModel?.trim().orEmpty()
            if (code.isEmpty() || customerModel.isEmpty()) {
                AppLog.d(TAG, "无产品编码/型号，仅使用缓存配置 mac=$mac")
                return@launch
            }
            // The version is empty when the current device is another one or unknown; the query is
            // still sent with it.
            val version = firmwareVersionOf(mac)
            // The pending check and the assignment both run on the main thread, so two refreshes
            // cannot both start a query. The single pending slot is shared by all macs, so a
            // second device is skipped while one query runs.
            withContext(Dispatchers.Main) {
                if (pendingConfigRequest != null) {
                    AppLog.d(TAG, "视频引导页请求进行中，跳过 mac=$mac")
                    return@withContext
                }
                // The Authorization argument stays empty: NetworkManager adds the user's token.
                val request = ConfigFetchLambda("", code, customerModel, version, this@GlassGuideVideoManager, mac)
                // If run() returns Unit, pending stays null and the next refresh is not blocked.
                pendingConfigRequest = request.run().takeIf { it !is Unit }
            }
        }
    }

    /** 保存并发布服务端返回的配置（[ApplyConfigLambda] 在 [scope] 中调用） */
    suspend fun applyGlassUrlConfig(
        mac: String,
        customerCode: String,
        customerModel: String,
        version: String,
        videoUrl: String,
        silentSearchUrl: String,
        callUrl: String,
        navigationUrl: String,
        buttonTouchUrl: String,
        wakeupVoiceAssistantUrl: String,
        mobileShortcutUrl: String,
        aiGuideUrl: String,
        enableVisualQa: Boolean,
        enableLiveVideo: Boolean,
        enableAvCall: Boolean,
        enablePayment: Boolean,
    ) {
        // Arguments are positional, so their order must match the response constructor; here
        // silentSearchUrl is passed before videoUrl.
        val config = GlassUrlConfigResponse(
            silentSearchUrl, videoUrl, callUrl, navigationUrl, buttonTouchUrl, wakeupVoiceAssistantUrl,
            mobileShortcutUrl, aiGuideUrl, enableVisualQa, enableLiveVideo, enableAvCall, enablePayment
        )
        withContext(Dispatchers.IO) {
            // Saved before publishing, so the next loadCachedConfig for this mac returns these
            // values.
            SPManager.putString(cacheKey(mac), gson.toJson(config))
        }
        AppLog.i(TAG, "视频引导页配置已更新 mac=$mac code=$customerCode model=$customerModel version=$version")
        publish(config)
    }

    private fun loadCachedConfig(mac: String) {
        val json = SPManager.getString(cacheKey(mac), "")
        if (json.isEmpty()) return
        try {
            publish(gson.fromJson(json, GlassUrlConfigResponse::class.java))
        } catch (e: Exception) {
            AppLog.e(TAG, "缓存配置解析失败 mac=$mac: ${e.message}")
        }
    }

    private fun publish(config: GlassUrlConfigResponse) {
        _guideUrl.postValue(config.videoUrl)
        _silentSearchUrl.postValue(config.silentSearchUrl)
        _callUrl.postValue(config.callUrl)
        _navigationUrl.postValue(config.navigationUrl)
        _buttonTouchUrl.postValue(config.buttonTouchUrl)
        _wakeupVoiceAssistantUrl.postValue(config.wakeupVoiceAssistantUrl)
        _mobileShortcutUrl.postValue(config.mobileShortcutUrl)
        _aiGuideUrl.postValue(config.aiGuideUrl)
        // Null switches fall back to true, false, true, true in this order, which equals the
        // LiveData starting values.
        _enableVisualQa.postValue(config.enableVisualQa ?: true)
        _enableLiveVideo.postValue(config.enableLiveVideo ?: false)
        _enableAvCall.postValue(config.enableAvCall ?: true)
        _enablePayment.postValue(config.enablePayment ?: true)
    }

    /**
     * Normalizes the mac so that colon and case variants share one entry: "aa:bb:cc:dd:ee:ff"
     * becomes "glass_url_config_AA_BB_CC_DD_EE_FF".
     */
    private fun cacheKey(mac: String) = "glass_url_config_" + mac.replace(":", "_").uppercase()

    companion object {
        private const val TAG = "GlassGuideVideoManager"

        @JvmField
        val instance = GlassGuideVideoManager()

        @JvmStatic
        fun getInstance(): GlassGuideVideoManager = instance

        /** 查询所带的版本号：设备记录中的固件版本，未知（或蓝牙库未初始化）时为空 */
        internal suspend fun firmwareVersionOf(mac: String): String {
            // Any exception from getCurrentDevice becomes null. The device's mac must then equal
            // the requested one ignoring case; otherwise the result is an empty string.
            val device = runCatching { GadgetsBleManager.getCurrentDevice() }.getOrNull()
            return device?.takeIf { it.macAddress.equals(mac, ignoreCase = true) }?.firmwareVersion?.toString().orEmpty()
        }
    }
}

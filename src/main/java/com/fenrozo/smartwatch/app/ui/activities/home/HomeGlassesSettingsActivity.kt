/*
 * Shows and edits the settings of one pair of glasses, chosen by a MAC read from the launching
 * intent or from stored preferences. initData resolves the device and binds the first state.
 * onResume then re-reads the WiFi, sleep, OTA, voice and switch state, because other screens can
 * change it. Clicks on most cards go through runIfDeviceConnected before a dialog or screen opens.
 * The assistant language list is cached as JSON under "glass_languages", fetched from AuthManager
 * when the cache is empty, and fetched again in onDestroy. The per-device methods read deviceMac,
 * so initData must run before them.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGlassesSettingsBinding
import com.fenrozo.smartwatch.app.eum.VoiceTone
import com.fenrozo.smartwatch.app.event.AssistantLanguageUiRefreshEvent
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.service.GlassLanguageDisplayFormatter
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantTimbreActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.VoiceAssistantViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.OtaUpgradeUiHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Uses WiFiViewModel as mViewModel for WiFi, sleep, OTA and data clearing. A
 * VoiceAssistantViewModel, built by a direct constructor call on first use, handles the assistant
 * language and timbre.
 */
class HomeGlassesSettingsActivity : BaseMvvmActivity<ActivityHomeGlassesSettingsBinding, WiFiViewModel>(
        R.layout.activity_home_glasses_settings
) {
    // 设备信息
    lateinit var deviceMac: String
    /**
     * Holds an empty string when the intent carries no name. It is passed to the OTA check, and
     * the unbind dialog swaps a blank value for a generic label.
     */
    private lateinit var deviceName: String
    // 当前选中的语音助手语言
    lateinit var appLanguage: String

    // 懒初始化语音助手 ViewModel
    private val voiceAssistantViewModelLazy = lazy { createVoiceAssistantViewModel() }

    // OTA 红点状态管理
    private val otaUpdateBadgeManager = GlobalStateManager.instance.otaUpdateBadgeManager
    /**
     * Created in initData. onDestroy checks isInitialized so that it never touches a helper that
     * was not built.
     */
    private lateinit var otaUpgradeUiHelper: OtaUpgradeUiHelper

    /**
     * Gives the OTA helper its Context, a liveness check and a styled toast, all backed by this
     * activity.
     */
    private val otaHost = object : OtaUpgradeUiHelper.OtaHost {
        override fun getOtaContext(): Context = this@HomeGlassesSettingsActivity

        // Reports the host as usable only while the activity is neither finishing nor destroyed.
        override fun isHostActive(): Boolean = !isFinishing && !isDestroyed

        override fun showToast(message: String) {
            CommonUtils.setToastTextColorAndBackgroundColor(message, this@HomeGlassesSettingsActivity)
        }
    }


    /**
     * Runs at construction, before initData, and sets a default of "en" for foreign builds or "zh"
     * otherwise. formatAiVoiceLanguage later overwrites it, and showLanguageDialog uses it to
     * preselect a row.
     */
    init {
        appLanguage = if (CommonUtils.isForeign()) {
            "en"
        } else {
            "zh"
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 获取设备信息
        val deviceName = intent.getStringExtra("deviceName")
        // The intent's deviceMac is read only when a deviceName extra is present; without a name,
        // the stored MAC is used. For example, an intent with name "X" but no MAC also falls back
        // to MySPUtils.getDeviceMac().
        val deviceMac = if (deviceName != null) {
            intent.getStringExtra("deviceMac")?.toString() ?: MySPUtils.getDeviceMac()
        } else {
            MySPUtils.getDeviceMac()
        }

        // The local vals shadow the fields. The fields are assigned here, before the refresh calls
        // below, because those calls and every listener read this.deviceMac.
        this.deviceMac = deviceMac
        // A missing name becomes "", so later ifBlank checks can replace it.
        this.deviceName = deviceName ?: ""
        if (deviceName != null) {
            this.deviceName = deviceName
        }

        // 优先使用本地缓存更新语言显示
        getVoiceAssistantViewModel().refreshAssistantLanguageUi(deviceMac)

        // 获取当前语音助手状态
        refreshVoiceAssistantStatus()
        // The language card is forced visible here whatever visibility the layout gives it.
        mBinding.cardVoiceAssistantLanguage.visibility = View.VISIBLE

        refreshWifiAndSleepStatus()

        // 初始化开关状态
        mBinding.glassesSettingSwitchPhotoNoiseReduction.isChecked = PreferenceHelper.getDevicePhotoNoiseReduction(deviceMac)
        //视频防抖
        mBinding.glassesSettingSwitchAntiShake.isChecked = PreferenceHelper.getDeviceVideoAntiShake(deviceMac)

        // Built after mViewModel exists, and given the host adapter, the WiFiViewModel and the
        // activity itself.
        otaUpgradeUiHelper = OtaUpgradeUiHelper(otaHost, mViewModel, this)
        // Marks this MAC as the observed device and shows the cached availability at once. The
        // LiveData observer below then updates the dot whenever a check finishes.
        otaUpdateBadgeManager.setObservedDevice(deviceMac)
        setOtaDotVisible(otaUpdateBadgeManager.getCachedAvailability(deviceMac))
        otaUpdateBadgeManager.otaUpdateAvailable.observe(this) { available ->
            setOtaDotVisible(available)
        }

        // 观察系统语言同步结果
        getVoiceAssistantViewModel().isSystemLanguageSynced.observe(this) { languageCode ->
            mBinding.voiceAssistantLanguageSelect.text = formatAiVoiceLanguage(languageCode)
        }
    }

    /**
     * 刷新 OTA 红点状态，并检查是否有可用更新
     */
    private fun refreshOtaBadge() {
        // For a blank MAC, the observed device is cleared and the dot hidden. Otherwise the cached
        // state is shown first, and checkOtaUpdateAvailability starts a fresh check whose result
        // arrives through the otaUpdateAvailable observer registered in initData.
        if (deviceMac.isNotBlank()) {
            otaUpdateBadgeManager.setObservedDevice(deviceMac)
            setOtaDotVisible(otaUpdateBadgeManager.getCachedAvailability(deviceMac))
            mViewModel.checkOtaUpdateAvailability(deviceMac, deviceName)
        } else {
            otaUpdateBadgeManager.setObservedDevice("")
            setOtaDotVisible(false)
        }
    }

    /**
     * Only the screen title is set here. The device-dependent views are filled in initData and
     * onResume.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 设置标题
        title = getString(R.string.glasses_settings)
    }

    /**
     * Binds every card. Most device actions go through runIfDeviceConnected. Unbind needs only a
     * non-empty MAC, and the language card has its own connection and debounce checks.
     */
    override fun initListener() {
        super.initListener()

        mBinding.run {
            // 语音助手音色卡片点击
            glassesSettingCardVoiceAssistantTimbre.setOnClickListener { 
                onVoiceTimbreClick()
            }

            // WiFi 卡片点击
            glassesSettingCardWifi.setOnClickListener {
                onWifiCardClick()
            }

            // 产品信息卡片点击 - 跳转到产品信息页面
            glassesSettingCardProductInfo.setOnClickListener {
                onProductInfoClick()
            }

            // 摘下休眠开关
            glassesSettingSwitchSleepMode.setOnClickListener { 
                onSleepSwitchClick()
            }

            // 图片降噪开关状态变化监听
            glassesSettingSwitchPhotoNoiseReduction.setOnCheckedChangeListener { _, isChecked ->
                PreferenceHelper.setDevicePhotoNoiseReduction(deviceMac, isChecked)
                // Setting isChecked in code, as onResume does, also fires this listener when the
                // value changes. That only writes the same stored value back.
                AppLog.i(TAG, "设置设备(${deviceMac})图片降噪状态: $isChecked")
            }

            //防抖处理开关状态变化监听
            glassesSettingSwitchAntiShake.setOnCheckedChangeListener { _, isChecked ->
                PreferenceHelper.setDeviceVideoAntiShake(deviceMac, isChecked)
                AppLog.i(TAG, "设置设备(${deviceMac})防抖处理状态: $isChecked")
            }

            // 语音助手语言卡片点击
            cardVoiceAssistantLanguage.setOnClickListener { 
                onVoiceLanguageClick()
            }

            // 恢复出厂设置
            glassesSettingCardFactoryReset.setOnClickListener {
                onFactoryResetClick()
            }

            // 清除数据
            glassesSettingCardClearData.setOnClickListener { 
                onClearDataClick()
            }

            // 同步通讯录
            glassesSettingCardSyncContacts.setOnClickListener { 
                onSyncContactsClick()
            }

            // One lambda is shared by the arrow and the whole row, so both start the same
            // connection-gated update check.
            val onSystemUpdateClick = {
                runIfDeviceConnected(
                    connected = { startSystemUpdateCheck() }
                )
            }

            // 系统更新（箭头区域）
            glassesSettingSystemUpdate.setOnClickListener { onSystemUpdateClick() }
            // 系统更新（整行卡片）
            glassesSettingCardSystemUpdate.setOnClickListener { onSystemUpdateClick() }

            // 取消绑定按钮
            btnUnbind.setOnClickListener { 
                onUnbindClick()
            }
        }
    }

    /**
     * 设备已连接时执行 [connected]，否则提示连接设备并执行 [notConnected]
     */
    private fun runIfDeviceConnected(
            connected: () -> Unit,
            notConnected: (() -> Unit)? = null
    ) {
        // Only connection state for deviceMac is checked. A disconnected device gets a "please
        // connect" toast, then the optional notConnected callback, which the sleep switch uses to
        // undo its toggle.
        val isConnected = GadgetsBleManager.isDeviceConnected(deviceMac)
        if (isConnected) {
            connected()
        } else {
            ToastUtils.showShort(getString(R.string.please_connect_device))
            notConnected?.invoke()
        }
    }

    /** 仅在 FTP 升级模式时才需要手机开 WiFi */
    private fun startSystemUpdateCheck() {
        // When the device uses FTP OTA and phone WiFi is off, a dialog offers the system WiFi
        // settings and cancelling does nothing. In that case the check is not started, so the user
        // must tap again after returning. In every other case the OTA check starts at once.
        val useFtpOta = PreferenceHelper.shouldUseFtpOta(deviceMac)
        val wifiManagerHelper = WifiManagerHelper(this)
        if (useFtpOta && !wifiManagerHelper.isWifiEnabled()) {
            DialogHelper.showConfirmCancelDialog(
                    context = this,
                    title = getString(R.string.system_update),
                    message = getString(R.string.live_video_phone_wifi_not_open),
                    confirmText = getString(R.string.go_to_settings),
                    cancelText = getString(R.string.cancel),
                    listener = object : DialogHelper.OnDialogActionListener {
                        override fun onConfirm() {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        }

                        override fun onCancel() {}
                    },
            )
        } else {
            startOtaCheck()
        }
    }

    /**
     * Re-reads state on every return to the screen, because sub-screens such as WiFi, timbre or
     * product info may have changed it.
     */
    override fun onResume() {
        super.onResume()
        // 刷新墨镜摘下休眠开关可见性
        refreshSleepCardVisibility()
        // 刷新 WiFi 与摘下休眠状态
        refreshWifiAndSleepStatus()
        // OTA 状态
        refreshOtaBadge()
        // 刷新语音助手状态
        refreshVoiceAssistantStatus()
        // 重新绑定开关状态（从 SP 读取，而非 XML 默认值）
        mBinding.glassesSettingSwitchPhotoNoiseReduction.isChecked = PreferenceHelper.getDevicePhotoNoiseReduction(deviceMac)
        mBinding.glassesSettingSwitchAntiShake.isChecked = PreferenceHelper.getDeviceVideoAntiShake(deviceMac)
    }

    override fun onStop() {
        super.onStop()
        // Drops any pending toast once the screen is hidden.
        ToastUtils.cancel()
    }

    /**
     * 刷新墨镜 WiFi 卡片的显示状态
     */
    private fun refreshWifiCardVisibility() {
        // Visibility comes from a per-device preference. The card and its tip text are shown or
        // hidden together.
        val supported = PreferenceHelper.getGlassesWifiSettingVisible(deviceMac)
        val visibility = if (supported) View.VISIBLE else View.GONE
        mBinding.glassesSettingCardWifi.visibility = visibility
        mBinding.tvWifiTip.visibility = visibility
    }

    /**
     * 刷新墨镜摘下休眠卡片的显示状态
     */
    private fun refreshSleepCardVisibility() {
        // Wear-detection support is read from the current-device preferences, not keyed by
        // deviceMac.
        val visibility = if (CurrentDevicePreferenceHelper.getWearDetectionSupported()) View.VISIBLE else View.GONE
        mBinding.glassesSettingCardSleepMode.visibility = visibility
        mBinding.tvSleepModeTip.visibility = visibility
    }

    /**
     * 刷新 WiFi 开关与摘下休眠开关状态
     */
    private fun refreshWifiAndSleepStatus() {
        refreshWifiCardVisibility()
        // The callback sets the sleep switch and the WiFi label text from the loaded status.
        mViewModel.loadWifiAndSleepStatus(deviceMac) { status ->
            setSleepModeChecked(status.sleepEnabled!!)
            mBinding.glassesSettingWifiStatus.text = getString(
                if (status.wifiEnabled!!) R.string.wifi_switch_enabled else R.string.wifi_switch_disabled
            )
        }
        // This method runs from both initData and every onResume. Removing earlier observers first
        // keeps only one sleep-status observer attached; without it, each resume would add
        // another.
        mViewModel.getSleepSwitchStatus().removeObservers(this)
        mViewModel.getSleepSwitchStatus().observe(this) { enable ->
            AppLog.i(TAG, "摘下休眠开关状态变化: $enable")
            setSleepModeChecked(enable)
        }
    }

    // 刷新语音助手音色显示
    private fun refreshVoiceAssistantStatus() {
        // Also reached from the EventBus handler, so a call before initData must not read the
        // unset lateinit field.
        if (!::deviceMac.isInitialized || deviceMac.isBlank()) return

        val voiceAssistantViewModel= getVoiceAssistantViewModel()
        // The device's tone is shown as a name looked up for the device's language. See
        // getAiVoiceTone.
        voiceAssistantViewModel.loadVoiceAssistantStatus(deviceMac) { deviceStatus ->
            mBinding.voiceAssistantTimbreSelect.text = getAiVoiceTone(
                deviceStatus.aiVoiceTone,
                deviceStatus.aiVoiceLanguage
            )
        }
    }

    /**
     * 从接口获取语言列表并保存到SP中
     */
    private fun fetchGlassLanguages() {
        // Refreshes the cached language list only on a successful, non-empty response. An empty
        // list leaves the cache untouched, and failures are just logged.
        AuthManager.instance.getGlassLanguages(
            onSuccess = { response ->
                if (response.isSuccess()) {
                    // 保存语言列表到SP
                    val languageList = response.data ?: emptyList()
                    if (languageList.isNotEmpty()) {
                        saveLanguageList(languageList)
                        AppLog.i(TAG, "refreshLanguageList: 语言列表已刷新，共${languageList.size}项")
                    }
                } else {
                    AppLog.i(TAG, "refreshLanguageList: 获取语言列表失败:${response.error}")
                }
            },
            onError = { error ->
                AppLog.i(TAG, "refreshLanguageList: 获取语言列表失败:${error.errorMessage}")
            }
        )
    }

    /**
     * 保存语言列表到SharedPreferences
     */
    private fun saveLanguageList(languageList: List<GlassLanguageResponse>) {
        // Serialized with Gson under the same "glass_languages" key that getCachedLanguageList
        // parses.
        try {
            val gson = Gson()
            val languageListJson = gson.toJson(languageList)
            SPManager.putString("glass_languages", languageListJson)
            AppLog.i(TAG, "saveLanguageList: 语言列表已保存，共${languageList.size}项")
        } catch (e: Exception) {
            AppLog.e(TAG, "saveLanguageList: 保存语言列表失败", e)
        }
    }

    /**
     * 设置摘下休眠开关的状态
     */
    internal fun setSleepModeChecked(isChecked: Boolean) {
        // The sleep switch reacts to clicks, not to checked-state changes, so setting it from code
        // here does not send a command to the glasses.
        mBinding.glassesSettingSwitchSleepMode.isChecked = isChecked
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::otaUpgradeUiHelper.isInitialized) {
            otaUpgradeUiHelper.destroy()
        }
        // Runs after super.onDestroy. The callbacks only write preferences and log, so the next
        // visit can use a fresh list without touching the destroyed views.
        fetchGlassLanguages()
    }



    private fun startOtaCheck() {
        // silent = false asks for a visible check, unlike the background availability check in
        // refreshOtaBadge.
        otaUpgradeUiHelper.checkOtaUpdate(deviceMac, deviceName, silent = false)
    }

    /** 控制系统更新红点显隐 */
    private fun setOtaDotVisible(visible: Boolean) {
        mBinding.glassesSettingSystemUpdateDot.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 创建语音助手ViewModel
     */
    private fun createVoiceAssistantViewModel(): VoiceAssistantViewModel {
        return VoiceAssistantViewModel()
    }

    /**
     * 获取语音助手ViewModel实例（懒加载）
     */
    fun getVoiceAssistantViewModel(): VoiceAssistantViewModel {
        // The first call builds the model through createVoiceAssistantViewModel; later calls
        // return that same instance.
        return voiceAssistantViewModelLazy.value
    }


    /**
     * 根据语言code获取对应的语言名称
     * @param languageCode 语言代码
     * @return 格式化后的语言名称（如："中文（简体）"）
     */
    fun formatAiVoiceLanguage(languageCode: String?): String {
        AppLog.i(TAG, "getAiVoiceLanguage: $languageCode")
        // Also updates appLanguage as a side effect. A null or blank code falls back to the locale
        // default; for example, null on a foreign build gives "en".
        appLanguage = languageCode?.takeIf { it.isNotBlank() } ?: if (CommonUtils.isForeign() ) "en" else "zh"
        // Uses the cached server list when one parses, else the formatter's built-in default list.
        return GlassLanguageDisplayFormatter.formatByCode(
            appLanguage,
            getCachedLanguageList() ?: GlassLanguageDisplayFormatter.defaultLanguageList()
        )
    }

    /**
     * Uses requestedLanguage when it is non-blank, else the app language from
     * GlassesAppLanguageCoordinator. For "en" the tone cache key is "glass_tones_en".
     */
    private fun getAiVoiceTone(toneIdentifier: String?, requestedLanguage: String?): String {
        val effectiveLanguage = requestedLanguage?.takeIf { it.isNotBlank() }
            ?: GlassesAppLanguageCoordinator.resolveAppLangCode(this)
        val cacheKey = "glass_tones_$effectiveLanguage"
        val toneListJson = SPManager.getString(cacheKey, "")
        if (toneListJson.isNotEmpty()) {
            try {
                val type = object : TypeToken<List<GlassTone>>() {}.type
                val gson = Gson()
                // A parse failure is swallowed by the empty catch below and leads to the resource
                // fallback.
                val toneList = gson.fromJson<List<GlassTone>?>(toneListJson, type)
                // code 忽略大小写匹配，value 精确匹配
                val matchedTone = toneList?.find { tone ->
                    val code = tone.code
                    // A tone matches when its trimmed code equals the identifier ignoring case, or
                    // its trimmed value equals it exactly. For example, " Female " matches code
                    // "female".
                    val value = tone.value
                    (!code.isNullOrBlank() && code.trim().equals(toneIdentifier?.trim(), ignoreCase = true)) ||
                        (!value.isNullOrBlank() && value.trim() == toneIdentifier?.trim())
                }
                if (matchedTone != null) {
                    // Picks the first non-blank name in this order: nameLocale, then nameEn, then
                    // name. If all are blank, it falls through to the fallback.
                    val localizedName = matchedTone.nameLocale?.takeIf { it.isNotBlank() }
                        ?: matchedTone.nameEn?.takeIf { it.isNotBlank() }
                        ?: matchedTone.name?.takeIf { it.isNotBlank() }
                    if (!localizedName.isNullOrBlank()) {
                        return localizedName
                    }
                }
            } catch (e: Exception) { }
        }

        // Reached when the cache is empty, unparsable or has no match. The display name then comes
        // from the VoiceTone enum's resource for the identifier.
        val fallbackResId = VoiceTone.fromCode(toneIdentifier).displayNameResId
        return getString(fallbackResId)
    }


    private fun onVoiceTimbreClick() {
        runIfDeviceConnected(connected = {
            ActivityUtils.startActivity(HomeVoiceAssistantTimbreActivity::class.java)
        })
    }
    
    private fun onWifiCardClick() {
        runIfDeviceConnected(connected = {
            // 打开WiFi设置界面
            ActivityUtils.startActivity(HomeGlassesSettingsGlassesWifiActivity::class.java)
        })
    }
    
    private fun onProductInfoClick() {
        runIfDeviceConnected(connected = {
            // 跳转到产品信息页面
            ActivityUtils.startActivity(HomeProductInformationActivity::class.java)
        })
    }
    
    /**
     * By the time the click listener runs, the switch has already toggled, so isChecked is the
     * state the user wants. When disconnected, notConnected flips it back.
     */
    private fun onSleepSwitchClick() {
        runIfDeviceConnected(
                connected = { setAiGlassesRemoveSleepSwitch(mBinding.glassesSettingSwitchSleepMode.isChecked) },
                notConnected = { setSleepModeChecked(!mBinding.glassesSettingSwitchSleepMode.isChecked) }
        )
    }

    /**
     * A waiting dialog covers the device round trip. On success the switch shows the isEnable
     * value the device reports, and updateSleepStatus records it for deviceMac. On failure the
     * switch goes back to !isChecked.
     */
    private fun setAiGlassesRemoveSleepSwitch(isChecked: Boolean) {
        showWaitingDialog(getString(R.string.set_sleep_switch))
        // 调用view model里面的接口
        mViewModel.setAiGlassesRemoveSleepSwitch(isChecked) { isSuccess, isEnable, errorMessage ->
            hideWaitingDialog()
            if (isSuccess) {

                AppLog.i(TAG, "initListener: 眼镜摘下休眠开关设置成功")

                // 更新按钮状态
                setSleepModeChecked(isEnable)
                // 更新 mSleepModeEnabled 状态
                mViewModel.updateSleepStatus(deviceMac, isEnable)
            } else {
                val msg = errorMessage ?: getString(R.string.unknown_error)
                AppLog.i(TAG, "initListener: 眼镜摘下休眠开关失败: $msg")
                // 恢复开关状态
                setSleepModeChecked(!isChecked)
            }
        }
    }

    private fun onVoiceLanguageClick() {
        // Changing the language is refused while an AI voice session is running, whatever the
        // connection state.
        if (AiVoiceManager.isVoiceSessionActive()) {
            ToastUtils.showShort(getString(R.string.ai_voice_session_language_change_blocked))
            return
        }
        if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
            val currentTime = System.currentTimeMillis()
            // Clicks less than 1000 ms apart are ignored. With clicks at 5000 and 5600 ms, the
            // second is dropped. lastClickTime lives in the companion, so it is shared by all
            // instances of this screen.
            if (currentTime - lastClickTime < 1000) {
                // 1秒内重复点击，忽略
                AppLog.d(TAG, "setVoiceAssistantLanguageDialog: 点击过于频繁，忽略此次点击")
                return
            }
            lastClickTime = currentTime

            selectVoiceLanguage()
        } else {
            ToastUtils.showShort(getString(R.string.please_connect_device))
        }
    }
    
    private fun onFactoryResetClick() {
        runIfDeviceConnected(connected = { showFactoryResetDialog() })
    }

    /**
     * 同步设备语言后执行恢复出厂流程
     */
    private fun performFactoryReset() {
        // The progress dialog opens before the coroutine starts. The language sync runs on the IO
        // dispatcher, and its result is only logged.
        DialogHelper.showProgressDialog(this, getString(R.string.factory_reset2))
        lifecycleScope.launch {
            val targetLang = GlassesAppLanguageCoordinator.resolveAppLangCode(this@HomeGlassesSettingsActivity)
            val syncOk = withContext(Dispatchers.IO) {
                DeviceLanguageSyncCheck.check(this@HomeGlassesSettingsActivity)
            }
            AppLog.i(TAG, "factory reset: language sync appLang=$targetLang success=$syncOk")
            // FactoryResetFlow starts on the main thread whether or not the language sync
            // succeeded. Being tied to lifecycleScope, it does not run if the activity is
            // destroyed first.
            withContext(Dispatchers.Main) {
                FactoryResetFlow.start(this@HomeGlassesSettingsActivity)
            }
        }
    }

    private fun onClearDataClick() {
        runIfDeviceConnected(connected = { showDeleteDataDialog() })
    }

    private fun onSyncContactsClick() {
        runIfDeviceConnected(connected = { showSyncContactsDialog() })
    }
    
    private fun onUnbindClick() {
        // Unbinding needs no live connection, only a known MAC.
        if (deviceMac.isNotEmpty()) {
            showUnbindDialog()
        } else {
            ToastUtils.showShort(getString(R.string.device_connection_failed))
        }
    }
    
    private fun showFactoryResetDialog() {
        DialogHelper.showConfirmCancelDialog(
                context = this,
                title = getString(R.string.factory_reset),
                message = getString(R.string.factory_reset_tip),
                confirmText = getString(R.string.confirm),
                cancelText = getString(R.string.cancel2),
                listener = object : DialogHelper.OnDialogActionListener {
                    override fun onConfirm() {
                        performFactoryReset()
                    }
                    
                    override fun onCancel() {
                        // 取消操作
                    }
                }
        )
    }
    
    // 防连点：记录上次点击语音助手语言的时间（使用伴生对象确保全局唯一）
    companion object {
        /**
         * Shared across instances and kept only in memory, so it starts at 0 whenever the process
         * starts.
         */
        private var lastClickTime = 0L
    }

    /**
     * 获取缓存的语言列表
     */
    private fun getCachedLanguageList(): List<GlassLanguageResponse>? {
        // Returns null both when nothing is cached and when the JSON fails to parse. Callers treat
        // null and an empty list alike.
        val cachedLanguages = SPManager.getString("glass_languages", "")
        if (cachedLanguages.isEmpty()) {
            return null
        }
        
        return try {
            val type = object : TypeToken<List<GlassLanguageResponse>>() {}.type
            val gson = Gson()
            val languageList = gson.fromJson<List<GlassLanguageResponse>>(cachedLanguages, type)
            languageList
        } catch (e: Exception) {
            AppLog.e(TAG, "getCachedLanguageList: 解析语言列表失败", e)
            null
        }
    }

    /**
     * 显示语音语言选择弹框
     */
    private fun selectVoiceLanguage() {
        // A non-empty cache is shown without a network call. Otherwise the list is fetched, saved
        // and shown. If the fetch fails, the cache is read again, and a toast appears when there
        // is still nothing.
        val cachedLanguageList = getCachedLanguageList()

        if (!cachedLanguageList.isNullOrEmpty()) {
            // 如果有缓存数据，直接显示
            showLanguageDialog(cachedLanguageList)
            return
        }

        // 如果没有缓存数据，从接口获取
        AuthManager.instance.getGlassLanguages(
            onSuccess = { response ->
                if (response.isSuccess()) {
                    // 保存语言列表到SharedPreferences
                    val languageList = response.data ?: emptyList()
                    if (languageList.isNotEmpty()) {
                        saveLanguageList(languageList)
                        showLanguageDialog(languageList)
                    } else {
                        ToastUtils.showShort(getString(R.string.no_network_available))
                    }
                } else {
                    AppLog.i(TAG, "setVoiceAssistantLanguageDialog: 获取语言列表失败:${response.error}")
                    // 获取失败时尝试使用缓存数据
                    val fallbackList = getCachedLanguageList()
                    if (!fallbackList.isNullOrEmpty()) {
                        showLanguageDialog(fallbackList)
                    } else {
                        ToastUtils.showShort(getString(R.string.no_network_available))
                    }
                }
            },
            onError = { error ->
                AppLog.i(TAG, "setVoiceAssistantLanguageDialog: 获取语言列表失败:${error.errorMessage}")
                // 获取失败时尝试使用缓存数据
                val fallbackList = getCachedLanguageList()
                if (!fallbackList.isNullOrEmpty()) {
                    showLanguageDialog(fallbackList)
                } else {
                    ToastUtils.showShort(getString(R.string.no_network_available))
                }
            }
        )
    }

    /**
     * 显示语言选择弹框
     * @param languageList 语言列表
     */
    private fun showLanguageDialog(languageList: List<GlassLanguageResponse>) {
        if (languageList.isEmpty()) {
            ToastUtils.showShort(getString(R.string.no_network_available))
            return
        }

        // The names keep the list's order, so the index the dialog reports maps straight back into
        // languageList.
        val languageNames = languageList.map { GlassLanguageDisplayFormatter.format(it) }.toTypedArray()

        // 查找当前语言对应的索引
        val currentIndex = languageList.indexOfFirst {
            // A row is preselected by matching its value to appLanguage. When nothing matches, -1
            // becomes 0 and the first row is selected.
            it.value == appLanguage
        }.coerceAtLeast(0)


        // LanguageChoiceListener receives the same list and this activity to act on the chosen
        // index.
        DialogHelper.showSingleChoiceDialog(
            context = this,
            title = getString(R.string.language_settings),
            items = languageNames,
            selectedIndex = currentIndex,
            confirmText = getString(R.string.confirm),
            cancelText = getString(R.string.cancel),
            listener = LanguageChoiceListener(languageList, this)
        )
    }
    
    private fun showDeleteDataDialog() {
        // 检查Activity状态，避免在Activity被销毁后显示Dialog导致Window泄露
        if (isFinishing || isDestroyed) {
            return
        }
        
        try {
            DialogHelper.showConfirmCancelDialog(
                context = this,
                title = getString(R.string.delete_ai_gadgets_data),
                message = getString(R.string.delete_ai_gadgets_data2),
                confirmText = getString(R.string.confirm_txt),
                cancelText = getString(R.string.cancel_txt),
                listener = object : DialogHelper.OnDialogActionListener {
                    override fun onConfirm() {
                        // 再次检查Activity状态，避免在回调时Activity已被销毁
                        if (isFinishing || isDestroyed) {
                            return
                        }
                        
                        // 确认删除
                        val progressMessage = getString(R.string.clear_ai_gadgets_data)
                        DialogHelper.showProgressDialog(this@HomeGlassesSettingsActivity, progressMessage)
                        // The clearData callback may arrive off the main thread, so its UI work is
                        // posted through runOnUiThread.
                        mViewModel.aiGlassesService.clearData { isSuccess ->
                            // 检查Activity状态，避免在回调中访问可能已销毁的Activity
                            runOnUiThread {
                                // The progress dialog is still dismissed when the activity is
                                // going away, so it is not left open.
                                if (isFinishing || isDestroyed) {
                                    DialogHelper.dismissProgressDialog()
                                    return@runOnUiThread
                                }
                                
                                if (isSuccess) {
                                    // 清除数据成功后，同时重置本地缓存的文件个数
                                    try {
                                        // The local file-count cache is reset only after the
                                        // device reports success. If the reset throws, the error
                                        // is logged and the success toast still shows.
                                        GlobalStateManager.instance.clearAllFileCounts()
                                        AppLog.d(TAG, "已重置本地文件个数缓存")
                                    } catch (e: Exception) {
                                        AppLog.e(TAG, "重置文件个数缓存失败: ${e.message}")
                                    }
                                    ToastUtils.showShort(getString(R.string.clear_data_success))
                                } else {
                                    ToastUtils.showShort(getString(R.string.clear_data_failed))
                                }
                                DialogHelper.dismissProgressDialog()
                            }
                        }
                    }
                    
                    override fun onCancel() {
                        // 取消删除，什么都不做
                    }
                }
            )
        } catch (e: Exception) {
            AppLog.e(TAG, "showDeleteDataDialog error: ${e.message}")
        }
    }
    
    /**
     * 显示确认取消绑定对话框
     */
    private fun showUnbindDialog() {
        // A blank stored name is replaced by the generic device-name string in the message.
        val deviceName = this.deviceName.ifBlank { getString(R.string.device_name) }
        DialogHelper.showConfirmCancelDialog(
                context = this,
                title = getString(R.string.unbind),
                message = getString(R.string.confirm_unbind_with_device, deviceName),
                confirmText = getString(R.string.confirm),
                cancelText = getString(R.string.cancel2),
                listener = object : DialogHelper.OnDialogActionListener {
                    override fun onConfirm() {
                        showWaitingDialog(getString(R.string.unbinding_device))
                        // UnbindDeviceCoroutine runs in lifecycleScope and is cancelled if the
                        // activity is destroyed while it runs.
                        lifecycleScope.launch {
                            UnbindDeviceCoroutine(this@HomeGlassesSettingsActivity).run()
                        }
                    }

                    override fun onCancel() {
                        // 取消解绑，什么都不做
                    }
                }
        )
    }
    
    private fun showSyncContactsDialog() {
        // SyncContactsDialogListener is a shared object, so this dialog keeps no reference to the
        // activity.
        DialogHelper.showConfirmCancelDialog(
                context = this,
                title = getString(R.string.sync_contacts),
                message = getString(R.string.sync_contacts_tip),
                confirmText = getString(R.string.go_to_settings),
                cancelText = getString(R.string.cancel2),
                listener = SyncContactsDialogListener
        )
    }

    /** 助手语言变化时刷新当前设备的语言与音色显示 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAssistantLanguageUiRefresh(event: AssistantLanguageUiRefreshEvent) {
        // Events for other MACs are ignored. The isInitialized check covers events that arrive
        // before initData.
        if (::deviceMac.isInitialized && event.macAddress == deviceMac) {
            getVoiceAssistantViewModel().refreshAssistantLanguageUi(deviceMac)
            refreshVoiceAssistantStatus()
        }
    }

    override fun onBackPressed() {
        // Leaving is blocked while an OTA upgrade is running, and a toast explains why.
        if (OtaUpgradeSessionManager.isUpgrading()) {
            CommonUtils.setToastTextColorAndBackgroundColor(getString(R.string.ota_device_upgrading), this)
            return
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled here and never reaches onBackPressed. During OTA it is consumed with a
        // toast; otherwise the activity finishes. Other keys return false without going to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (OtaUpgradeSessionManager.isUpgrading()) {
                CommonUtils.setToastTextColorAndBackgroundColor(getString(R.string.ota_device_upgrading), this)
                return true
            }
            finish()
            return true
        }
        return false
    }

    /**
     * Only AIGlassesDeviceConfigEvent is handled, and it re-checks the sleep and WiFi card
     * visibility. Other messages go only to the base class.
     */
    override fun onMessageEvent(message: Any?) {
        super.onMessageEvent(message)
        when (message) {
            is AIGlassesDeviceConfigEvent -> {
                // 设备配置变更时刷新摘下休眠可见性
                refreshSleepCardVisibility()
                // 刷新 WiFi 设置可见性
                refreshWifiCardVisibility()
            }
        }
    }
}

/*
 * The process-wide Application. onCreate first stores itself in the companion so the static
 * getters can return a Context. It then initialises utilities, logging, debug flags, skins and the
 * device managers in a fixed order, and runs initThirdSDK only if privacy consent is already
 * saved. initThirdSDK is public so it can also run after onCreate. clearDeviceInfoCache is a
 * suspend call into the Bluetooth library's Room repository.
 */
package com.fenrozo.smartwatch.app.application

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.logging.GadgetsLoggingBootstrap
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.utils.FtpManager
import com.fenrozo.smartwatch.thirdpartylogin.manager.ThirdPartyLoginManager
import com.fenrozo.smartwatch.thirdpartylogin.manager.ThirdPartyLoginManagerImpl

/**
 * 应用入口：冷启动时装好日志、工具库、调试开关、皮肤、蓝牙/语音/FTP 管理器；用户同意隐私协议后（[initThirdSDK]）
 * 再启用文件日志与第三方 SDK。
 */
class AiGadgetsApp : Application() {

    /**
     * A getter that returns the login-manager singleton on each access instead of keeping a
     * reference.
     */
    val thirdPartyLoginManager: ThirdPartyLoginManager
        get() = ThirdPartyLoginManagerImpl.getInstance()

    override fun onCreate() {
        super.onCreate()
        // Assigned first so context and getContext work for the init calls that follow. app is
        // lateinit, so reading them before this point throws.
        app = this
        // Comes before the other setup so Utils.getApp, which HttpHelper and
        // ClassicBluetoothBondListener use, already has an application.
        Utils.init(this)
        GadgetsLoggingBootstrap.installColdStart()
        DebugManager.init()
        GadgetsLoggingBootstrap.applyWatchSdkProtocolFromDebugFlags()
        SkinManager.init(this)
        BluetoothManager.getInstance().init(this)
        AiVoiceManager.init(this)
        FtpManager.getInstance().init(this)
        AppLog.i(TAG, "application start")
        // Without saved consent the third-party SDKs stay off until initThirdSDK is called
        // explicitly.
        if (PreferenceHelper.isPrivacyPolicyAgreed()) initThirdSDK()
    }

    /** 隐私协议同意后调用：主机环形文件日志、调试日志级别与第三方登录。 */
    fun initThirdSDK() {
        GadgetsLoggingBootstrap.installAfterPrivacyAgreed()
        val loginManager = ThirdPartyLoginManagerImpl.getInstance()
        // The manager is initialised before the app id and the Google login are set on it.
        loginManager.init(this)
        // 未配置微信 AppId（R.string.wx_appid 为空）时不初始化微信 SDK，微信登录走“AppId 未设置”的失败分支。
        getString(R.string.wx_appid).takeIf { it.isNotEmpty() }?.let { loginManager.setWeChatAppId(it) }
        loginManager.initGoogleLogin()
        AppLog.i(TAG, "third-party SDKs initialised")
    }

    /** 调试开关「Opus 上行落盘」已废弃（语音诊断写入主机日志），这里只记录开关状态。 */
    fun applyOpusUplinkRawDumpFromDebugPreferences() {
        // Only reads and logs the switch; nothing else depends on it here.
        val enabled = DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.OPUS_UPLINK_RAW_DUMP)
        AppLog.i(TAG, "opus uplink raw dump switch: $enabled (no separate file, see host log)")
    }

    /** 清除缓存：蓝牙库数据库中按设备缓存的设备信息（版本、功能、电量、经典蓝牙名称等），下次连接时重新同步。 */
    suspend fun clearDeviceInfoCache() {
        // A suspend call, so it must run inside a coroutine. deleteAll removes the cached info of
        // every device, not just the current one.
        DeviceInfoRepository.getInstance(BluetoothLibDatabase.getInstance(this).deviceInfoDao()).deleteAll()
        AppLog.i(TAG, "device info cache cleared")
    }

    companion object {
        private const val TAG = "AiGadgetsApp"
        /**
         * lateinit: throws UninitializedPropertyAccessException if read before onCreate sets it.
         */
        private lateinit var app: AiGadgetsApp

        /**
         * The JvmName makes the property getter compile to context(). This frees the JVM name
         * getContext for the explicit JvmStatic function below, avoiding a signature clash.
         */
        @get:JvmName("context")
        val context: Context
            get() = app

        @JvmStatic
        fun getContext(): Context = app

        @JvmStatic
        fun logDebug(tag: String, msg: String) = AppLog.d(tag, msg)
    }
}

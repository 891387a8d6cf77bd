/*
 * Turns the DebugManager toggles into logging settings, reading them fresh on each call and
 * caching nothing, so callers must rerun it after a toggle changes. LOG_DEBUG picks the GadgetsLog
 * config, and BLUETOOTH_DEBUG switches the SDK's wire-hex and full-JSON event logging together;
 * syncLoggingAfterDebugPreferenceChange applies both.
 */
package com.fenrozo.smartwatch.app.logging

import android.util.Log
import com.fenrozo.gadgets.log.GadgetsLog
import com.fenrozo.gadgets.log.GadgetsLogConfig
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import com.fenrozo.smartwatch.app.manager.DebugManager
import kotlin.jvm.JvmStatic

/**
 * 将「开发者 → 蓝牙 Debug / 日志 Debug」映射为：
 * - [GadgetsLog] 的日志级别配置（受「日志 Debug」控制）
 * - Protocol wire 十六进制 + SDK 整包 JSON（均受「蓝牙 Debug」控制）
 */
object DebugAwareGadgetsLogConfig {

    /** 须在 [DebugManager] 偏好已变更后调用。 */
    @JvmStatic
    fun syncLoggingAfterDebugPreferenceChange() {
        refreshGadgetsLogConfig()
        applyWatchSdkProtocolFromDebugFlags()
    }

    @JvmStatic
    fun refreshGadgetsLogConfig() {
        GadgetsLog.updateConfig(effectiveGadgetsLogConfig())
    }

    /** 写入 SDK 配置，须在 [DebugManager.DebugFeature.BLUETOOTH_DEBUG] 变化后调用。 */
    @JvmStatic
    fun applyWatchSdkProtocolFromDebugFlags() {
        // Any exception from reading the flag or from the SDK config is swallowed and never
        // reaches the caller; if the first setter throws, the second is skipped.
        runCatching {
            val enabled = DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BLUETOOTH_DEBUG)
            WatchSDK.SDK.config.setProtocolWireHexEnabled(enabled)
            WatchSDK.SDK.config.setSdkEventLogFullJsonEnabled(enabled)
        }
    }

    @JvmStatic
    fun effectiveGadgetsLogConfig(): GadgetsLogConfig {
        val verbose = DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.LOG_DEBUG)
        // host 侧固定为 INFO，不随「日志 Debug」变化。
        val hostMinPriority = Log.INFO
        // Example: with LOG_DEBUG on, the second argument is VERBOSE and the third INFO; with it
        // off, both are INFO.
        return GadgetsLogConfig(
            true,
            if (verbose) Log.VERBOSE else Log.INFO,
            hostMinPriority,
        )
    }
}

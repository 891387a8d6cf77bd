/*
 * Installs GadgetsLog and the host logger registry in two stages. installColdStart binds an
 * AndroidLogSink with a fixed INFO/INFO config. installAfterPrivacyAgreed installs again with
 * AppBlankjLogSink, the debug-derived config and a FileTransferLog logger. The other public
 * functions only forward to DebugAwareGadgetsLogConfig, and hostLogFile resolves the host log file
 * name inside the PathUtils log directory.
 */
package com.fenrozo.smartwatch.app.logging

import android.util.Log
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.gadgets.log.AndroidLogSink
import com.fenrozo.gadgets.log.GadgetsLog
import com.fenrozo.gadgets.log.GadgetsLogConfig
import com.fenrozo.gadgets.log.GadgetsLogHostLogger
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.app.utils.PathUtils
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 安装 [GadgetsLog] 与 [HostLoggerRegistry]。
 * 首次安装（[installColdStart]）使用 [AndroidLogSink]；隐私同意后 [installAfterPrivacyAgreed] 改为 [AppBlankjLogSink]。
 */
object GadgetsLoggingBootstrap {
    const val HOST_RING_LOG_FILE_NAME: String = "gadgets_host.log"

    @JvmStatic
    fun hostLogFile(): File = File(PathUtils.getLogDir(), HOST_RING_LOG_FILE_NAME)

    @JvmStatic
    fun syncLoggingAfterDebugPreferenceChange() {
        DebugAwareGadgetsLogConfig.syncLoggingAfterDebugPreferenceChange()
    }

    @JvmStatic
    fun applyWatchSdkProtocolFromDebugFlags() {
        DebugAwareGadgetsLogConfig.applyWatchSdkProtocolFromDebugFlags()
    }

    @JvmStatic
    fun refreshGadgetsLogConfig() {
        DebugAwareGadgetsLogConfig.refreshGadgetsLogConfig()
    }

    /**
     * 冷启动：用 [AndroidLogSink] 与默认配置绑 GadgetsLog。
     */
    fun installColdStart() {
        GadgetsLog.install(AndroidLogSink(), defaultLogConfig())
        HostLoggerRegistry.install(GadgetsLogHostLogger())
        // FileTransferLog 在 installAfterPrivacyAgreed 绑定 AppFileTransferLogger
    }

    /** 隐私同意后：改用 [AppBlankjLogSink] 与按 Debug 开关计算的配置，并绑定 [FileTransferLog] 的 logger。 */
    fun installAfterPrivacyAgreed() {
        // Unlike cold start, the levels here follow LOG_DEBUG, so a verbose setting that is
        // already on takes effect at this point.
        GadgetsLog.install(AppBlankjLogSink(), DebugAwareGadgetsLogConfig.effectiveGadgetsLogConfig())
        HostLoggerRegistry.install(GadgetsLogHostLogger())
        FileTransferLog.setLogger(AppFileTransferLogger())
    }

    private fun defaultLogConfig(): GadgetsLogConfig = GadgetsLogConfig(
        true,
        Log.INFO,
        Log.INFO,
    )
}

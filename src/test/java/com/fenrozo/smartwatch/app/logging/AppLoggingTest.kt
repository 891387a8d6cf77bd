package com.fenrozo.smartwatch.app.logging

import android.util.Log
import com.fenrozo.filetransfer.log.FileTransferLog
import com.fenrozo.gadgets.log.GadgetsLog
import com.fenrozo.gadgets.log.GadgetsLogConfig
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The app's logging as the Application sets it up: logcat only at cold start, the host ring file after consent. */
@RunWith(RobolectricTestRunner::class)
class AppLoggingTest {

    private val hostLog: File get() = GadgetsLoggingBootstrap.hostLogFile()

    /** The ring writer appends on its own thread: wait until [text] shows up (or give up after 3 s). */
    private fun fileHas(text: String): Boolean {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            if (hostLog.isFile && hostLog.readText().contains(text)) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun afterConsentAppAndLibraryLinesReachTheHostRingFile() {
        AppLog.i("ColdStart", "before consent")
        val app = RuntimeEnvironment.getApplication() as AiGadgetsApp
        app.initThirdSDK()

        AppLog.i("AppLoggingTest", "info line")
        AppLog.e("AppLoggingTest", "error line", IllegalStateException("boom"))
        AppLog.file("VoiceMM", "[ASR_END]")
        HostLoggerRegistry.get().w("FtpLib.Test", "library line")
        FileTransferLog.logger.i("FtpLib.Transfer", "transfer line")

        assertTrue(fileHas("AppLoggingTest: I info line"))
        assertTrue(fileHas("E error line") && fileHas("IllegalStateException: boom"))
        assertTrue(fileHas("VoiceMM: [ASR_END]"))
        assertTrue(fileHas("FtpLib.Test: W library line"))
        assertTrue(fileHas("FtpLib.Transfer: I transfer line"))
        assertFalse(hostLog.readText().contains("before consent"))
    }

    @Test
    fun levelsFollowTheConfig() {
        (RuntimeEnvironment.getApplication() as AiGadgetsApp).initThirdSDK()
        // host file threshold is INFO: debug lines stay in logcat only
        AppLog.d("Levels", "debug line")
        AppLog.w("Levels", "warn line")
        assertTrue(fileHas("warn line"))
        assertFalse(hostLog.readText().contains("debug line"))

        // switched off: nothing is written any more, even explicit file lines
        GadgetsLog.updateConfig(GadgetsLogConfig(false, Log.VERBOSE, Log.VERBOSE))
        AppLog.e("Levels", "silenced")
        AppLog.file("Levels", "silenced file line")
        Thread.sleep(300)
        assertFalse(hostLog.readText().contains("silenced"))
    }
}

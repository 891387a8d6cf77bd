/*
 * Drives the debug hub through Robolectric activities. Counted clicks on About's version text or
 * the device guide's logo must start DebugMainActivity, and each hub button click is matched
 * against the next started intent. The gated consoles are built directly to show that they finish
 * at once. The gate dialog gets a passcode while DebugSecurityManager's current challenge is read
 * back. The other tests run DebugCacheClearManager on the hub's lifecycle scope, toggle a
 * DebugSettingsActivity row through its confirm dialog, and export and clear the log file named by
 * GadgetsLoggingBootstrap, with idle() pumping the main looper before each check.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.manager.DebugCacheClearManager
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.ui.activities.AboutActivity
import com.fenrozo.smartwatch.app.ui.activities.home.DeviceGuideActivity
import com.fenrozo.smartwatch.app.ui.activities.scan.BluetoothScanActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.logging.GadgetsLoggingBootstrap
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.DebugManager.DebugFeature
import com.fenrozo.smartwatch.app.utils.PathUtils
import java.io.File
import java.util.zip.ZipFile

/**
 * The debug hub: seven taps on About (or the device guide's logo) open it; in normal mode its ungated consoles open,
 * the gated ones are hidden and refuse, and the gate refuses a wrong passcode; then clear cache, the debug settings
 * toggles and the log screen.
 */
@RunWith(RobolectricTestRunner::class)
class DebugHubTest {
    /**
     * Read on every access, not cached, so each test gets the Application that Robolectric set up
     * for that test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the paused main looper; clicks that post work or show dialogs need
     * this before their effects can be asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks the tap threshold exactly: six clicks must start nothing and the seventh must start
     * the hub.
     */
    @Test
    fun sevenTapsOnAboutOpenTheHubWhoseGateRefusesAWrongPasscode() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val version = about.findViewById<View>(R.id.tv_version)
        // After six taps nextStartedActivity must be null, so a threshold lower than seven fails
        // here.
        repeat(6) { version.performClick() }
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        version.performClick()
        idle()
        // The intent the seventh tap started is reused to build the hub, so the hub gets the same
        // extras it would get in the app.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DebugMainActivity::class.java.name, intent.component?.className)

        val hub = Robolectric.buildActivity(DebugMainActivity::class.java, intent).setup().get()
        val advanced = hub.findViewById<View>(R.id.layoutAdvancedFeatures)
        // The advanced section starts hidden because no passcode has been accepted yet.
        assertEquals(View.GONE, advanced.visibility)
        // normal mode: the consoles that don't check the gate are shown and open
        mapOf(R.id.btnAiGlassesDebug to DebugAiGlassesActivity::class.java,
            R.id.btnSuperResolutionDebug to DebugSuperResolutionActivity::class.java,
            R.id.btnBatteryDebug to DebugBatteryActivity::class.java, R.id.btnBluetoothScan to BluetoothScanActivity::class.java,
            R.id.btnWifiDebug to DebugWifiActivity::class.java, R.id.btnFtpDebug to DebugFtpActivity::class.java,
            R.id.btnFileTransferDebug to DebugFileTransferActivity::class.java, R.id.btnServerDebug to DebugServerActivity::class.java,
            R.id.btnProductImageDebug to DebugProductImageActivity::class.java, R.id.btnLogDebug to DebugLogActivity::class.java,
            R.id.btnDebugSettings to DebugSettingsActivity::class.java).forEach { (button, screen) ->
            assertTrue(hub.findViewById<View>(button).isShown)
            hub.findViewById<View>(button).performClick()
            // nextStartedActivity pops the oldest recorded intent, so reading it right after each
            // click pairs each button with the screen it opened; a button that starts nothing
            // gives null and the assertion fails.
            assertEquals(screen.name, shadowOf(hub).nextStartedActivity?.component?.className)
        }
        // Clear cache is only checked for visibility here; what it runs is covered by
        // clearCacheEmptiesTheCacheFoldersOnly.
        assertTrue(hub.findViewById<View>(R.id.btnClearAppCache).isShown)
        // the gated ones are hidden, and refuse when started without the gate
        listOf(R.id.btnDashScopeAsrDebug, R.id.btnDashScopeVoiceChatDebug, R.id.btnDashScopeVisionDebug,
            R.id.btnDashScopeTranslateDebug, R.id.btnDashScopeWanxEditDebug, R.id.btnMultimodalLiteDebug)
            .forEach { assertFalse(hub.findViewById<View>(it).isShown) }
        // Each gated activity is built with no gate state; isFinishing being true right after
        // setup shows it closed itself on creation, and the simple name labels a failing case.
        listOf(DebugDashScopeAsrActivity::class.java, DebugDashScopeVoiceChatActivity::class.java,
            DebugDashScopeVisionActivity::class.java, DebugDashScopeTranslateActivity::class.java,
            DebugWanxEditActivity::class.java, DebugMultimodalLiteActivity::class.java)
            .forEach { assertTrue(it.simpleName, Robolectric.buildActivity(it).setup().get().isFinishing) }
        // Asking for advanced mode shows the gate dialog, whose message must contain the challenge
        // DebugSecurityManager holds at that moment.
        hub.findViewById<View>(R.id.btnToggleAdvancedMode).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The !! fails the test if opening the dialog left no active challenge.
        val challenge = DebugSecurityManager.getCurrentActiveChallenge()!!
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_message).text.contains(challenge))
        // The gate must refuse this passcode: advanced mode stays off, the section stays hidden
        // and the title stays the customer one.
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText("123456")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        assertFalse(DebugSecurityManager.isAdvancedModeEnabled())
        assertEquals(View.GONE, advanced.visibility)
        assertEquals(hub.getString(R.string.debug_mode_customer_title),
            hub.findViewById<TextView>(R.id.tvDebugModeTitle).text.toString())
    }

    /**
     * Same threshold on the device guide: seven clicks on the logo must start DebugMainActivity,
     * read from the application's queue of started activities.
     */
    @Test
    fun sevenTapsOnTheDeviceGuideLogoOpenTheHub() {
        val guide = Robolectric.buildActivity(DeviceGuideActivity::class.java).setup().get()
        val logo = guide.findViewById<View>(R.id.ivLogo)
        repeat(7) { logo.performClick() }
        idle()
        assertEquals(DebugMainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** What the hub's "clear cache" runs empties the cache folders and keeps the settings. */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun clearCacheEmptiesTheCacheFoldersOnly() {
        // The hub is built only to supply a lifecycle scope and a context for the clear call.
        val hub = Robolectric.buildActivity(DebugMainActivity::class.java).setup().get()
        // A 2048-byte file under cacheDir/img gives a known lower bound for clearedBytes;
        // parentFile is not null because the path has a folder.
        File(app.cacheDir, "img/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        // commit() writes synchronously, so the preference is on disk before the clear runs, and
        // it must survive it.
        app.getSharedPreferences("kept", 0).edit().putString("k", "v").commit()
        // The lifecycle scope dispatches on the main thread, which Robolectric keeps paused, so
        // the job only progresses while the loop below idles the looper.
        val job = hub.lifecycleScope.async { DebugCacheClearManager.clearAppCache(hub) }
        // Up to 15 s, idling the looper and sleeping 20 ms per turn, so work on background threads
        // can post its results back to the main thread.
        val end = System.currentTimeMillis() + 15_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // getCompleted throws if the job is still running, so a timeout shows up here as a failure
        // rather than a hang.
        val result = job.getCompleted()
        // The check is at least 2048 because other files already in the cache may be counted too.
        assertTrue(result.clearedBytes >= 2048)
        // The img folder itself must be gone, not just emptied.
        assertFalse(File(app.cacheDir, "img").exists())
        assertEquals("v", app.getSharedPreferences("kept", 0).getString("k", null))
    }

    @Test
    fun aSettingsToggleIsConfirmedSavedAndShown() {
        // Precondition: the battery feature starts off, so the true read later can only come from
        // the toggle.
        assertFalse(DebugManager.isDebugFeatureEnabled(DebugFeature.BATTERY_DEBUG))
        val screen = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewDebugFeatures)
        // RecyclerView makes no view holders until it is measured and laid out; an exact 1080x1920
        // size lays out enough rows for the battery row to get a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The adapter position is the enum ordinal, which relies on the list showing DebugFeature
        // entries in declaration order; the !! fails the test if that row is not laid out.
        val row = list.findViewHolderForAdapterPosition(DebugFeature.BATTERY_DEBUG.ordinal)!!.itemView
        row.findViewById<View>(R.id.switchFeatureToggle).performClick()
        idle()
        // The switch click only opens a confirm dialog; the setting is saved when confirm is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        assertTrue(DebugManager.isDebugFeatureEnabled(DebugFeature.BATTERY_DEBUG))
        // A second layout rebinds the rows, so the switch is checked against the saved state
        // rather than against the click alone.
        list.layout(0, 0, 1080, 1920)
        val shown = list.findViewHolderForAdapterPosition(DebugFeature.BATTERY_DEBUG.ordinal)!!.itemView
        assertTrue(shown.findViewById<android.widget.Switch>(R.id.switchFeatureToggle).isChecked)
    }

    /**
     * initThirdSDK starts the app's logging so that AppLog writes to the host log file.
     */
    @Test
    fun logScreenListsExportsSharesAndClearsTheRingFile() {
        (app as AiGadgetsApp).initThirdSDK()
        val host = GadgetsLoggingBootstrap.hostLogFile()
        AppLog.i("DebugHubTest", "marker line")
        val end = System.currentTimeMillis() + 3000
        // Log writes reach the file asynchronously, so this polls up to 3 s for the marker; the
        // loop never fails by itself and the later checks do.
        while (!(host.isFile && host.readText().contains("marker line")) && System.currentTimeMillis() < end) Thread.sleep(20)

        val screen = Robolectric.buildActivity(DebugLogActivity::class.java).setup().get()
        val info = screen.findViewById<TextView>(R.id.tvLogInfo)
        assertTrue(info.text.toString(), info.text.contains(host.name) && info.text.contains(host.absolutePath))

        screen.findViewById<View>(R.id.btnExportCurrent).performClick()
        // The chooser may be recorded on the application or on the activity, so both queues are
        // tried.
        val chooser = shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // single() requires exactly one zip in the log_export cache folder; none or several fail
        // the test.
        val zip = File(PathUtils.getCacheDir(), "log_export").listFiles()!!.single()
        // An entry ending in the host log file's name shows that the ring file was packed into the
        // export.
        ZipFile(zip).use { z -> assertTrue(z.entries().toList().any { it.name.endsWith(host.name) }) }

        screen.findViewById<View>(R.id.btnClearLogs).performClick()
        idle()
        // Clearing logs also goes through a confirm dialog, and nothing is cleared before confirm
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
        // Clearing removes the exported zip as well as the log contents.
        assertFalse(zip.exists())
        // Passes if the host file is gone or no longer holds the marker line.
        assertFalse(host.isFile && host.readText().contains("marker line"))
    }
}

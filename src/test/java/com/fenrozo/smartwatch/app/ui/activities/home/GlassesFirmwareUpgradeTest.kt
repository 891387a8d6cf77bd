/*
 * Walks a firmware upgrade from HomeGlassesSettingsActivity. A release for the glasses' name is
 * published on the ServerJobs server, and the glasses connect and sync their upgrade path. Then
 * the system update card is clicked and the prompt is confirmed, while every otaUpgradeResult type
 * is recorded in order. Finally the software version is read over the link until the reconnected
 * glasses report the published one.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.account.ServerJobs
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel.OTAUpgradeResult.ResultType
import com.fenrozo.smartwatch.app.ui.viewmodels.readCurrentDeviceSoftwareVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.glasses.GlassesStandIn
import java.util.concurrent.CopyOnWriteArrayList

/** Firmware upgrade from the glasses settings hub: check, download, JieLi upgrade with progress, reconnect. */
@RunWith(RobolectricTestRunner::class)
class GlassesFirmwareUpgradeTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Picks the most recent dialog that is still showing and whose message equals the text; the
     * release notes "New" are the update prompt's message.
     */
    private fun dialogWithMessage(message: String) = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && it.findViewById<TextView>(R.id.dialog_message)?.text?.toString() == message
    }

    @Test
    fun newFirmwareIsCheckedDownloadedUpgradedAndShownAfterReconnect() {
        val server = ServerJobs.start()
        // The payload starts with "V1.3.0" and a zero byte, followed by 4000 counting bytes.
        server.publishRelease(GlassesStandIn.NAME, "V1.3.0", "V1.3.0\u0000".toByteArray() + ByteArray(4000) { it.toByte() }, "New", false)
        connectGlasses()
        // the link's start-up sync stores the glasses' upgrade path (general parameters: JieLi Bluetooth OTA)
        waitFor("upgrade path synced", 30) { PreferenceHelper.shouldUseJlBluetoothOta(GlassesStandIn.MAC) }

        val intent = Intent(app, HomeGlassesSettingsActivity::class.java)
            .putExtra("deviceName", GlassesStandIn.NAME).putExtra("deviceMac", GlassesStandIn.MAC)
        val activity = Robolectric.buildActivity(HomeGlassesSettingsActivity::class.java, intent).setup().get()
        val results = CopyOnWriteArrayList<ResultType>()
        // observeForever needs no lifecycle owner, and keeping the types in order lets the test
        // check what came before success.
        activity.mViewModel.otaUpgradeResult.observeForever { results.add(it.type) }

        activity.mBinding.glassesSettingCardSystemUpdate.performClick()
        waitFor("new version prompt", 30) { dialogWithMessage("New") != null }
        dialogWithMessage("New")!!.findViewById<TextView>(R.id.dialog_confirm).performClick()

        waitFor("upgrade success", 60) { ResultType.UPGRADE_SUCCESS in results }
        // indexOf gives -1 when a type is absent, so this range requires UPGRADING to be present
        // and to come before UPGRADE_SUCCESS.
        assertTrue(results.indexOf(ResultType.UPGRADING) in 0 until results.indexOf(ResultType.UPGRADE_SUCCESS))
        // the link may still be the old one for a moment: read until the reconnected glasses answer with the new version
        var version = ""
        waitFor("new version after reconnect", 60) {
            if (GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC)) {
                // The read runs on the IO dispatcher and is only awaited once it has completed, so
                // runBlocking returns at once.
                val read = CoroutineScope(Dispatchers.IO).async { activity.mViewModel.readCurrentDeviceSoftwareVersion() }
                waitFor("version read", 30) { read.isCompleted }
                // orEmpty turns a null read into an empty string, so the loop keeps waiting
                // instead of failing.
                version = runBlocking { read.await() }.orEmpty()
            }
            version == "V1.3.0"
        }
        assertEquals("V1.3.0", version)
    }
}

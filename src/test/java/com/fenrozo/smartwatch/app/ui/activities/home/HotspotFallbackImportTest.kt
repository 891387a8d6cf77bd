package com.fenrozo.smartwatch.app.ui.activities.home

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Import from the recordings screen with the glasses on no external Wi-Fi: the app asks the glasses for their own
 * hotspot over BLE and asks the system to join it; the system refuses, and the hotspot-fallback dialog offers its
 * choices.
 */
@RunWith(RobolectricTestRunner::class)
class HotspotFallbackImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun refusedHotspotJoinOffersTheFallbackChoices() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES)
        val glasses = connectGlasses()
        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val activity = controller.get()
        assertFalse(activity.mViewModel.glassesHaveExternalWifi())

        activity.findViewById<View>(R.id.recording_btn_import)!!.performClick()
        // the app asks the system to join the hotspot the glasses reported; the system (or the user) refuses
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        waitFor("hotspot join request", 60) { connectivity.networkCallbacks.isNotEmpty() }
        connectivity.networkCallbacks.toList().forEach { it.onUnavailable() }

        waitFor("fallback dialog", 30) { ShadowDialog.getLatestDialog() is HotspotFallbackChoiceDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.ftp_hotspot_connect_failed_message, "AG26-Pro-AP"),
            dialog.findViewById<TextView>(R.id.dialog_message)!!.text.toString())
        for (choice in listOf(R.id.btn_retry_hotspot, R.id.btn_switch_wifi, R.id.btn_cancel)) {
            assertEquals(View.VISIBLE, dialog.findViewById<View>(choice)!!.visibility)
        }
        // the import let go of the glasses before asking, so the user may start another one
        assertFalse(ImportStateCoordinator.snapshot().running)
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)

        // The glasses join the home Wi-Fi. A hotspot flow that took them off it is started again: its release still
        // puts them back on.
        val vm = activity.mViewModel
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi") { vm.glassesHaveExternalWifi() }
        // the glasses' Wi-Fi switch (2 off, 3 on) leaves or joins the network; 0 and 1 switch their hotspot
        val wifiSwitch = CopyOnWriteArrayList<Boolean>()
        glasses.frames().onSet(0x02) { v ->
            val on = (v[1].toInt() and 1).toByte()
            if (v[1] < 2) glasses.frames().report(0x06, on) else {
                wifiSwitch.add(on.toInt() == 1)
                glasses.frames().report(0x0E, on)
                glasses.frames().report(0x05, on)
            }
        }
        val hotspot = GlassesHotspotController(app, vm.aiGlassesService)
        hotspot.startConnectionFlow()
        waitFor("glasses off their Wi-Fi") { wifiSwitch == listOf(false) && !vm.glassesHaveExternalWifi() }
        hotspot.startConnectionFlow()
        shadowOf(Looper.getMainLooper()).idle()
        hotspot.release()
        waitFor("glasses' Wi-Fi back on") { wifiSwitch.lastOrNull() == true }
        assertEquals(listOf(false, true), wifiSwitch)
        controller.pause().stop().destroy()
    }
}

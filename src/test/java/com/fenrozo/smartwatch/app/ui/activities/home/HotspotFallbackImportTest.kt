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
        connectGlasses()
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
        controller.pause().stop().destroy()
    }
}

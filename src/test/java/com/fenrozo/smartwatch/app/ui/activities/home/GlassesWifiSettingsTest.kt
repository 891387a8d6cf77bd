/*
 * Checks the glasses' Wi-Fi settings screen against connected glasses. Scanned networks fill the
 * available list, and "Home" is added by hand in ManualAddWifiActivity, which is started for a
 * result. Handing that result back moves "Home" into the known and connected sections and out of
 * the available list. ssids reads the adapter's data rather than drawn rows, so no layout is
 * needed.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.model.home.WiFiNetwork
import com.fenrozo.smartwatch.app.ui.adapter.WiFiNetworkAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The glasses' Wi-Fi settings: networks the glasses scan and know, and a network added by hand. */
@RunWith(RobolectricTestRunner::class)
class GlassesWifiSettingsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun ssids(list: RecyclerView) = (list.adapter as WiFiNetworkAdapter).getData().map(WiFiNetwork::ssid)

    @Test
    fun glassesScanAndKnownNetworksAreListedAndAManualAddJoinsTheGlasses() {
        connectGlasses()
        val settings = Robolectric.buildActivity(HomeGlassesSettingsGlassesWifiActivity::class.java).setup()
        val screen = settings.get()
        waitFor("scanned networks") { ssids(screen.mBinding.availableNetworksRecycleView).isNotEmpty() }
        // Order matters: the scan must list "Office-5G" before "Home", and nothing else.
        assertEquals(listOf("Office-5G", "Home"), ssids(screen.mBinding.availableNetworksRecycleView))

        screen.mBinding.manualAddWifiCard.performClick()
        // The recorded intent is used both to build the manual add screen and to route its result
        // back to the settings screen.
        val add = shadowOf(screen).nextStartedActivityForResult
        val manual = Robolectric.buildActivity(ManualAddWifiActivity::class.java, add.intent).setup().get()
        manual.mBinding.wifiNameEditText.setText("Home")
        manual.mBinding.passwordEditText.setText("home-pass-1")
        // Join only becomes enabled once the name and password have been taken in.
        waitFor("join enabled") { manual.mBinding.joinButton.isEnabled }
        manual.mBinding.joinButton.performClick()
        waitFor("manual add done") { manual.isFinishing }
        // The manual add screen must close itself with RESULT_OK after joining.
        assertEquals(Activity.RESULT_OK, shadowOf(manual).resultCode)

        // The two activities are built separately, so the result is delivered to the settings
        // screen by hand, and the screen refreshes its lists from it.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null)
        waitFor("known network listed") { ssids(screen.mBinding.previouslyConnectedNetworksRecyclerView) == listOf("Home") }
        assertEquals(View.VISIBLE, screen.mBinding.previouslyConnectedNetworksCard.visibility)
        waitFor("connected card") { screen.mBinding.connectedNetworkCard.visibility == View.VISIBLE }
        assertEquals("Home", (screen.mBinding.connectedNetworkName as TextView).text.toString())
        // Once "Home" is known it must no longer appear among the scanned networks, leaving only
        // "Office-5G".
        waitFor("known network left out of the scanned ones") { ssids(screen.mBinding.availableNetworksRecycleView) == listOf("Office-5G") }
    }
}

/*
 * Tests binding the glasses. The first walks the scan screen to a bound device, then follows a
 * battery change from GlassesStandIn to the dashboard and to the device management adapter. The
 * second submits one item to DeviceScanAdapter and counts the observer's insert and remove events.
 * The third clears BluetoothPairingManager's BR address after it is stored and checks that a wait
 * for the BR link can still begin. Permissions and the GPS provider are granted through
 * Robolectric shadows first, and each asynchronous step is awaited with waitFor.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.bluetooth.BluetoothDeviceItem
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.ui.adapter.DeviceManagementAdapter
import com.fenrozo.smartwatch.app.ui.adapter.DeviceScanAdapter
import com.fenrozo.smartwatch.app.utils.MySPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIns
import standin.glasses.GlassesStandIn

/**
 * Find the glasses on the scan screen, bind them, and the home dashboard follows their battery.
 * The scan screen shows the bound state as the link becomes ready (not at its 30 s connect timeout), and the
 * device management page follows the battery too.
 */
@RunWith(RobolectricTestRunner::class)
class BindGlassesTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun scanBindAndTheDashboardShowsTheBattery() {
        StandIns.startGlasses(app)
        StandIns.startAppServer(app)
        val glasses = GlassesStandIn.get()
        // Runtime permissions and an enabled GPS provider are set up before the scan screen is
        // built, so its checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val controller = Robolectric.buildActivity(HomeScanningDevicesActivity::class.java).setup()
        val scan = controller.get()
        // The prep step's next button moves the screen on to scanning.
        scan.findViewById<View>(R.id.btn_prep_next).performClick()
        val list = scan.findViewById<RecyclerView>(R.id.recycler_devices)
        waitFor("glasses listed") { (list.adapter?.itemCount ?: 0) > 0 }
        // measure(0, 0) passes unspecified specs; the layout that follows attaches rows, so
        // getChildAt(0) exists.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(GlassesStandIn.NAME, list.getChildAt(0).findViewById<TextView>(R.id.tv_device_name).text.toString())
        val connectAt = SystemClock.uptimeMillis()
        list.getChildAt(0).findViewById<View>(R.id.btn_connect).performClick()
        waitFor("bound") { scan.findViewById<View>(R.id.btn_start_journey).isShown }
        // The bound state must appear within 10 s of the connect click.
        assertTrue(SystemClock.uptimeMillis() - connectAt < 10_000)
        scan.findViewById<View>(R.id.btn_start_journey).performClick()
        // Start journey must finish the scan screen with RESULT_OK and leave the glasses' MAC
        // stored as the bound device.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals(GlassesStandIn.MAC, MySPUtils.getDeviceMac())

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val devices = Robolectric.buildActivity(HomeDeviceManagementActivity::class.java).setup().get()
        // Keeping the adapter gives direct access to its batteryMap, independent of which rows are
        // drawn.
        val adapter = devices.mBinding.recyclerDevicesManagement.adapter as DeviceManagementAdapter
        // the page reads the battery once when it lists the glasses
        waitFor("battery read") { adapter.batteryMap[GlassesStandIn.MAC] == glasses.state().battery() }
        // Changing the glasses' battery to 57 must reach the dashboard, formatted with
        // battery_percentage2.
        glasses.state().setBattery(57, false)
        waitFor("battery on the dashboard") {
            // The safe calls keep the wait polling while the battery view is still missing.
            home.findViewById<TextView>(R.id.tv_battery_percent)?.text?.toString() == app.getString(R.string.battery_percentage2, 57)
        }
        // The glasses report their features and the server turns live video on: home offers the live video card.
        waitFor("live video card") { shows(home.window.decorView, app.getString(R.string.home_func_video_live)) }
        // The management page must show the new value too, not only the first one it read.
        waitFor("battery on the device management page") { adapter.batteryMap[GlassesStandIn.MAC] == 57 }
    }

    @Test
    fun aSubmittedDeviceListIsReportedAsInserted() {
        val adapter = DeviceScanAdapter()
        var shown = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { shown += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { shown -= itemCount }
        })
        // getRemoteDevice builds a device from the address string alone, without any scan.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        adapter.submitList(listOf(BluetoothDeviceItem(device, "Glasses", "00:11:22:33:44:55", -50, null)))
        assertEquals(1, shown)
    }

    /** Connect on home before the glasses' BR address is cached: the wait for their BR link starts once it is loaded. */
    @Test
    fun brConnectBeforeTheAddressIsCachedStartsTheWait() {
        StandIns.startAppServer(app)
        connectGlasses()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val pairing = BluetoothPairingManager.getInstance()
        waitFor("BR address stored") { pairing.hasBrAddress() }
        // Clearing the cached address puts the manager in the state it is in before the address is
        // loaded; beginAwaitBrConnection must still return true and then reach connecting.
        pairing.currentBrAddress = null
        assertTrue(pairing.beginAwaitBrConnection())
        waitFor("BR wait") { pairing.isConnecting() }
    }

    /**
     * True when a shown TextView has exactly this text, or when any child of a shown ViewGroup
     * does; since isShown is checked first, hidden subtrees never match.
     */
    private fun shows(v: View, text: String): Boolean = v.isShown && (v is TextView && v.text.toString() == text ||
        v is android.view.ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })
}

package com.fenrozo.smartwatch.app.ui.activities.debug

import android.app.Application
import android.view.View
import android.widget.ListView
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.ui.activities.scan.BluetoothScanActivity
import com.fenrozo.smartwatch.app.ui.adapter.BluetoothDeviceAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import standin.StandIns
import standin.glasses.GlassesStandIn

/** Debug screens that talk to the glasses (stand-in), opened directly as the hub does behind its gate. */
@RunWith(RobolectricTestRunner::class)
class DebugGlassesConsolesTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The BLE library keeps one link (and its Bluetooth state) per process, so the glasses jobs share the link that
     * the scan screen makes: scan and connect, the test command, then the battery log, AI-glasses and Wi-Fi consoles.
     */
    @Test
    fun scanConnectAndTheGlassesConsoles() {
        StandIns.startGlasses(app)
        val glasses = GlassesStandIn.get()
        val scan = Robolectric.buildActivity(BluetoothScanActivity::class.java).setup().get()
        scan.findViewById<View>(R.id.btnStartScan).performClick()
        val rows = scan.findViewById<ListView>(R.id.lvDevices).adapter as BluetoothDeviceAdapter
        waitFor("glasses listed") { rows.count > 0 }
        assertEquals(GlassesStandIn.MAC, rows.getItem(0)!!.macAddress)
        rows.onItemClick!!.invoke(rows.getItem(0)!!) // what tapping the row does
        waitFor("ready link") { GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC) && SDKCmdManager.isConnected() }
        scan.findViewById<View>(R.id.btnTestCommand).performClick()
        // the command goes out over the link (not "device not connected"); the glasses do not answer an
        // all-zero frame, so it ends in the ACK timeout that the screen reports
        waitFor("command result") { ShadowLog.getLogsForTag("BluetoothScanViewModel").any { it.msg.contains("[writeData] 重试次数已达上限") } }
        assertTrue(ShadowLog.getLogsForTag("BluetoothScanViewModel").none { it.msg.contains("设备未连接") })

        // battery log
        val battery = Robolectric.buildActivity(DebugBatteryActivity::class.java).setup().get()
        glasses.state().setBattery(42, true)
        waitFor("battery shown") { battery.mBinding.tvBatteryLevel.text.contains("42%") }
        assertTrue(battery.mBinding.tvIsCharging.text.contains("充电中"))
        assertTrue(battery.mBinding.tvBatteryLog.text.contains("设备MAC(macAddress): ${GlassesStandIn.MAC}"))

        // AI-glasses command console: a query and a setting
        val ai = Robolectric.buildActivity(DebugAiGlassesActivity::class.java).setup().get().mBinding
        ai.btnQueryPhotoCount.performClick()
        waitFor("photo count") { ai.tvPhotoCountResult.text.contains(glasses.state().photoCount().toString()) }
        ai.rgQuality.check(R.id.rb_quality_low)
        ai.btnSetQuality.performClick()
        waitFor("quality set") { glasses.state().quality() == 2 }
        // the AI voice switch turned off, then read back from the glasses
        ai.switchAiVoice.isChecked = true
        ai.switchAiVoice.performClick()
        waitFor("AI voice set") { ai.tvAiVoiceSwitchResult.text.contains("设置AI语音开关成功") }
        ai.btnQueryAiVoiceSwitch.performClick()
        waitFor("AI voice off") { ai.tvAiVoiceSwitchResult.text.contains("AI语音开关: 关闭") }

        // Wi-Fi console: set the glasses' WAN network and read it back; their LAN network is their own hotspot
        val wifi = Robolectric.buildActivity(DebugWifiActivity::class.java).setup().get().mBinding
        wifi.etWifiSsid.setText("HomeNet")
        wifi.etWifiPassword.setText("secret123")
        wifi.btnSetGlassesWanWifi.performClick()
        waitFor("WAN read back") { wifi.tvWanWifiInfo.text.contains("AIGlassesWanWifiInfoEvent") }
        wifi.btnGetGlassesLanWifiInfo.performClick()
        waitFor("LAN info") { wifi.tvLanWifiInfo.text.contains("SSID: AG26-Pro-AP") }

        // leave no link behind for the next test in this process
        GadgetsBleManager.unbindDevice(GlassesStandIn.MAC)
        waitFor("link closed") { !glasses.state().connected() }
    }
}

package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Application
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.fenrozo.smartwatch.app.R
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.StandIns
import standin.ftp.GlassesFtpServer
import standin.glasses.GlassesStandIn

/** The recordings list: a recording comes in from the glasses over Wi-Fi/FTP, is listed, played and deleted. */
@RunWith(RobolectricTestRunner::class)
class RecordingsImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = GlassesFtpServer.stop()

    private fun waitFor(what: String, ms: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun connectGlasses() {
        StandIns.startGlasses(app)
        GadgetsBleManager.init(app)
        val found = CopyOnWriteArrayList<ScanResult>()
        BluetoothLeScannerCompat.getScanner().startScan(null, ScanSettings.Builder().build(), object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                found.add(result)
            }
        })
        waitFor("scan result") { found.isNotEmpty() }
        GadgetsBleManager.connectDevice(found.first().device, GadgetsBleManager.parseDeviceRecordInfo(found.first()))
        waitFor("ready link") { GadgetsBleManager.isDeviceReady(GlassesStandIn.MAC) && SDKCmdManager.isConnected() }
    }

    /** The phone is on the home Wi-Fi. */
    private fun joinPhoneWifi(ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = true
        val info = WifiInfo::class.java.getDeclaredConstructor().newInstance()
        shadowOf(info).setSSID("\"$ssid\"")
        shadowOf(wifi).setConnectionInfo(info)
    }

    @Test
    fun importListPlayAndDeleteARecording() {
        connectGlasses()
        StandIns.startGlassesFtp(app)
        joinPhoneWifi("HomeNet")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val activity = controller.get()
        val vm = activity.mViewModel
        // the glasses were set up on the same home Wi-Fi (the Wi-Fi settings job)
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi") { vm.glassesHaveExternalWifi() }

        activity.findViewById<android.view.View>(R.id.recording_btn_import)!!.performClick()
        waitFor("recording imported", 60_000) { vm.recordingList.value?.isNotEmpty() == true }
        val item = vm.recordingList.value!!.single()
        assertTrue(item.fileName, item.fileName.startsWith("REC_20250101_102000"))

        // the phone's decoder for the imported file (Robolectric's media player plays what it is told about)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.filePath), ShadowMediaPlayer.MediaInfo(2000, 0))
        vm.playRecording(item.id)
        waitFor("playing") { vm.currentPlayingId.value == item.id }
        vm.pauseRecording(item.id)

        vm.enterSelectionMode()
        vm.toggleItemSelection(item.id, true)
        activity.findViewById<android.view.View>(R.id.btn_confirm)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.dialog_confirm)!!.performClick()
        waitFor("list empty") { vm.recordingList.value?.isEmpty() == true }
        assertTrue(!java.io.File(item.filePath).exists())
        controller.pause().stop().destroy()
    }
}

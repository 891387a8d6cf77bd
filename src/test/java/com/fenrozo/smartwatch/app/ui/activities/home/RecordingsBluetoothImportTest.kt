package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Application
import android.os.Environment
import android.os.Looper
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns
import standin.glasses.GlassesStandIn

/** Glasses whose device config says "use Bluetooth for transfer": the recording comes in over the BLE file transfer. */
@RunWith(RobolectricTestRunner::class)
class RecordingsBluetoothImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, ms: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun aRecordingArrivesOverBluetooth() {
        StandIns.startGlasses(app)
        val glasses = GlassesStandIn.get()
        // device config (0x1B): bit 1 Bluetooth transfer, with the stand-in's bits 5, 6, 8 and 9
        glasses.frames().onQuery(0x1B) { glasses.frames().report(0x1B, 0, 0, 0x03, 0x62) }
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
        waitFor("device config") { CurrentDevicePreferenceHelper.getUseBluetoothForTransfer() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val storage = File(app.filesDir, "standin-glasses-storage")
        val onGlasses = storage.list()!!.toSet()

        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val vm = controller.get().mViewModel
        controller.get().findViewById<android.view.View>(R.id.recording_btn_import)!!.performClick()
        waitFor("recording imported", 60_000) { vm.recordingList.value?.isNotEmpty() == true }
        val item = vm.recordingList.value!!.single()
        assertTrue(item.fileName, item.fileName.startsWith("REC_20250101_102000") && File(item.filePath).length() > 0)
        // taken off the glasses once imported; the photos and the video stay
        waitFor("deleted on the glasses") { !File(storage, "REC_20250101_102000.mp3").exists() }
        assertEquals(onGlasses - "REC_20250101_102000.mp3", storage.list()!!.toSet())
        controller.pause().stop().destroy()
    }
}

/*
 * Checks that a recording reaches the phone over Bluetooth when the glasses' device config carries
 * the Bluetooth-transfer flag. No Wi-Fi is set up anywhere in this test. The glasses are started
 * and their 0x1B reply registered before connecting, and the test waits for the stored preference
 * to change. It snapshots the glasses' storage folder, taps Import on the recordings screen, and
 * checks that exactly one non-empty recording is listed. Finally it checks that only that
 * recording's file has left the glasses.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Application
import android.os.Environment
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns
import standin.glasses.GlassesStandIn

/** Glasses whose device config says "use Bluetooth for transfer": the recording comes in over the BLE file transfer. */
@RunWith(RobolectricTestRunner::class)
class RecordingsBluetoothImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun aRecordingArrivesOverBluetooth() {
        // The 0x1B handler below is registered on these glasses before connectGlasses runs, so the
        // config reply is ready when the connection is made.
        StandIns.startGlasses(app)
        val glasses = GlassesStandIn.get()
        // device config (0x1B): bit 1 Bluetooth transfer, with the stand-in's bits 5, 6, 8 and 9
        glasses.frames().onQuery(0x1B) { glasses.frames().report(0x1B, 0, 0, 0x03, 0x62) }
        connectGlasses()
        // Import is only tapped once the stored preference shows the Bluetooth flag from the
        // config reply.
        waitFor("device config") { CurrentDevicePreferenceHelper.getUseBluetoothForTransfer() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val storage = File(app.filesDir, "standin-glasses-storage")
        // Snapshot of the glasses' files before the import. The `!!` fails the test at once if the
        // storage folder does not exist.
        val onGlasses = storage.list()!!.toSet()

        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val vm = controller.get().mViewModel
        controller.get().findViewById<android.view.View>(R.id.recording_btn_import)!!.performClick()
        waitFor("recording imported", 60) { vm.recordingList.value?.isNotEmpty() == true }
        // `single()` fails unless exactly one recording is listed. The assertion message is the
        // file name, so a wrong name shows up in the failure.
        val item = vm.recordingList.value!!.single()
        assertTrue(item.fileName, item.fileName.startsWith("REC_20250101_102000") && File(item.filePath).length() > 0)
        // taken off the glasses once imported; the photos and the video stay
        waitFor("deleted on the glasses") { !File(storage, "REC_20250101_102000.mp3").exists() }
        // Set difference: every file other than the imported mp3 must still be on the glasses, and
        // no new file may appear.
        assertEquals(onGlasses - "REC_20250101_102000.mp3", storage.list()!!.toSet())
        controller.pause().stop().destroy()
    }
}

/*
 * Drives the recordings screen through its view model in two tests. The first connects the
 * glasses, starts the FTP server and puts the phone and the glasses on HomeNet. It then taps
 * Import and waits until one recording is listed and the import has settled, before playing,
 * pausing, selecting and deleting it through the confirm dialog. The second test fills the
 * FileAudio folder with 60 files and checks paging: pages of 25, two overlapping load-more calls,
 * and no name listed twice. The @After step stops the FTP server after each test.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.app.Application
import android.os.Environment
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.joinPhoneWifi
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns
import standin.ftp.GlassesFtpServer

/** The recordings list: a recording comes in from the glasses over Wi-Fi/FTP, is listed, played and deleted. */
@RunWith(RobolectricTestRunner::class)
class RecordingsImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * JUnit runs this after each test, including a failed one, so the next test never finds the
     * FTP server already running.
     */
    @After
    fun tearDown() = GlassesFtpServer.stop()

    @Test
    fun importListPlayAndDeleteARecording() {
        connectGlasses()
        StandIns.startGlassesFtp(app)
        // The phone joins the same network name that the glasses are given below, so both sides
        // share one network for the FTP transfer.
        joinPhoneWifi("HomeNet")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val activity = controller.get()
        val vm = activity.mViewModel
        // the glasses were set up on the same home Wi-Fi (the Wi-Fi settings job)
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi") { vm.glassesHaveExternalWifi() }

        activity.findViewById<android.view.View>(R.id.recording_btn_import)!!.performClick()
        waitFor("recording imported", 60) { vm.recordingList.value?.isNotEmpty() == true }
        val item = vm.recordingList.value!!.single()
        // The list can fill before the import has wound down, so this waits for both the idle
        // state and the cleared progress flag.
        waitFor("finished") { vm.importStateLiveData.value == FtpViewModel.ImportState.IDLE && vm.importProgress.value?.isImporting == false }
        assertTrue(item.fileName, item.fileName.startsWith("REC_20250101_102000"))

        // Started right before playback, the first step in this test that plays audio.
        StandIns.startMediaDecoder()
        vm.playRecording(item.id)
        waitFor("playing") { vm.currentPlayingId.value == item.id }
        vm.pauseRecording(item.id)

        vm.enterSelectionMode()
        vm.toggleItemSelection(item.id, true)
        // In selection mode, btn_confirm opens a confirmation dialog; its dialog_confirm button
        // performs the delete.
        activity.findViewById<android.view.View>(R.id.btn_confirm)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.dialog_confirm)!!.performClick()
        waitFor("list empty") { vm.recordingList.value?.isEmpty() == true }
        // The delete must remove the file from disk as well as the item from the list.
        assertTrue(!java.io.File(item.filePath).exists())
        controller.pause().stop().destroy()
    }

    @Test
    fun aLongListScrolledToItsEndShowsEachRecordingOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = File(app.getExternalFilesDir(null), "FileAudio").apply { mkdirs() }
        // `%02d` pads the number to two digits, giving REC_01.wav through REC_60.wav, each holding
        // 1000 bytes.
        for (i in 1..60) File(dir, "REC_%02d.wav".format(i)).writeBytes(ByteArray(1000))
        val controller = Robolectric.buildActivity(HomeListOfRecordingsActivity::class.java).setup()
        val vm = controller.get().mViewModel
        // The first page holds 25 of the 60 files, so hasMoreRecordings must be true.
        waitFor("first page") { vm.recordingList.value?.size == 25 && vm.hasMoreRecordings.value == true }
        // the screen's own loads of the first page end too
        val opened = System.currentTimeMillis()
        // This is a fixed two-second wait rather than a condition, so that loads the screen
        // started on its own finish before the test's calls.
        waitFor("first loads done") { System.currentTimeMillis() - opened > 2000 }

        // two scroll events reach the end of the list before the next page has come
        vm.loadMoreRecordings()
        // The second call comes before the first has finished. The list must still reach 50 (25 +
        // 25), not 75, with the loading flag cleared.
        vm.loadMoreRecordings()
        waitFor("second page") { vm.recordingList.value?.size == 50 && vm.isLoadingMoreRecordings.value == false }
        vm.loadMoreRecordings()
        // The last page brings the remaining 10 files (60 − 50), after which hasMoreRecordings
        // turns false.
        waitFor("last page") { vm.recordingList.value?.size == 60 && vm.hasMoreRecordings.value == false }
        // 60 distinct names among 60 items means no recording was listed twice across the pages.
        assertEquals(60, vm.recordingList.value!!.map { it.fileName }.toSet().size)
        controller.pause().stop().destroy()
    }
}

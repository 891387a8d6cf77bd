package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.activities.album.ImageDetailActivity
import com.fenrozo.smartwatch.app.utils.FtpManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.net.ftp.FTPFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ftp.GlassesFtpServer

/** The album: the glasses' photos and video come over FTP into the album groups; one photo opens in the detail screen,
 *  is saved to the system album and deleted. */
@RunWith(RobolectricTestRunner::class)
class AlbumImportTest {

    @After
    fun tearDown() = GlassesFtpServer.stop()

    private fun idleUntil(ms: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun importsGlassesMediaShowsThemAndSavesAndDeletesAPhoto() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        val server = GlassesFtpServer.start(app)
        val vm = AlbumViewModel()
        vm.initContext(app)
        // The glasses have opened their FTP server (the orchestrator's BLE step): the album's session connects to it.
        val connect = CoroutineScope(Dispatchers.IO).launch {
            FtpManager.getInstance().connect("127.0.0.1", server.port, GlassesFtpServer.USER, "pw")
        }
        assertTrue("no FTP session", idleUntil(10_000) { connect.isCompleted })
        var listed: List<FTPFile> = emptyList()
        vm.listAllMediaFiles(callback = object : FtpViewModel.FileListCallback {
            override fun onFileListReady(files: List<FTPFile>) { listed = files }
            override fun onFileListError(exception: com.fenrozo.smartwatch.app.eum.FtpException) = throw AssertionError(exception.name)
        })
        assertTrue("no listing", idleUntil(10_000) { listed.isNotEmpty() })
        vm.downloadFiles(listed.filter { !it.name.endsWith(".mp3") })
        assertTrue("not imported", idleUntil(20_000) {
            File(vm.getImagesFolderPath()).list()?.size == 2 && File(vm.getVideoFolderPath()).list()?.size == 1
        })
        vm.loadLocalMedia()
        assertTrue("album empty", idleUntil(5_000) { vm.albumGroups.value?.isNotEmpty() == true })
        val files = vm.albumGroups.value!!.flatMap { it.files }
        assertEquals(2, files.count { it.isPhotos })
        assertEquals(1, files.count { it.isVideo })

        val photo = files.first { it.isPhotos }
        val intent = Intent(app, ImageDetailActivity::class.java)
            .putExtra(ImageDetailActivity.EXTRA_IMAGE_PATH, photo.path)
            .putExtra(ImageDetailActivity.EXTRA_DATE_ADDED, photo.dateAdded / 1000)
        val controller = Robolectric.buildActivity(ImageDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.iv_download).performClick()
        val resolver = shadowOf(app.contentResolver)
        assertTrue("not saved to the album", idleUntil(10_000) {
            resolver.insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        })
        activity.findViewById<View>(R.id.iv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        assertTrue("not deleted", idleUntil(10_000) { activity.isFinishing })
        assertFalse(File(photo.path).exists())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}

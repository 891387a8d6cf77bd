package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.utils.FtpManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.net.ftp.FTPFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ftp.GlassesFtpServer

/** The album: the glasses' photos and video come over FTP into the album groups (the full version, with the photo
 *  opened in ImageDetailActivity, saved and deleted, waits in build/pending-tests until the data-binding mapper compiles). */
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
    fun importsGlassesMediaIntoTheAlbumGroups() {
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
    }
}

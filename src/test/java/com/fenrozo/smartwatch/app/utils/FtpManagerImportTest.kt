package com.fenrozo.smartwatch.app.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.apache.commons.net.ftp.FTPFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.annotation.Config
import standin.ftp.GlassesFtpServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FtpManagerImportTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Runs [block] off the main thread while the main looper serves its withContext(Main) steps. */
    private fun <T> onIo(block: suspend () -> T): T {
        // async returns a Deferred; getCompleted reads its value once idleUntil has seen it
        // finish.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        // If the block is not done within 20 seconds the loop gives up and getCompleted throws
        // IllegalStateException, which fails the test instead of hanging it.
        idleUntil(20_000) { job.isCompleted }
        @Suppress("EXPERIMENTAL_API_USAGE")
        return job.getCompleted()
    }

    /**
     * Polls done every 10 ms and runs all pending main-looper tasks between checks, until done
     * holds or ms milliseconds pass. A timeout returns silently, so callers assert afterwards.
     */
    private fun idleUntil(ms: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    @After
    fun tearDown() = GlassesFtpServer.stop()

    @Test
    fun importsMediaIntoAlbumFoldersAndRemovesThemFromTheGlasses() {
        Utils.init(app)
        val server = GlassesFtpServer.start(app)
        val ftp = FtpManager.getInstance()
        ftp.init(app)
        onIo { ftp.connect("127.0.0.1", server.port, GlassesFtpServer.USER, "pw") }
        var listed: List<FTPFile> = emptyList()
        onIo {
            ftp.listAllMediaFiles("", object : FtpManager.FileListCallback {
                override fun onFileListReady(files: List<FTPFile>) { listed = files }
                override fun onFileListError(error: String) = throw AssertionError(error)
            })
        }
        // Listing from the root path "" must yield six files.
        assertEquals(6, listed.size)
        // Completion comes through a callback that may fire after the onIo call has returned, so a
        // latch marks it.
        val done = CountDownLatch(1)
        var result = -1 to -1
        onIo {
            ftp.downloadFiles(listed, "", object : FtpManager.DownloadCallback {
                override fun onSingleFileDownloaded(fileName: String, filePath: String) = Unit
                override fun onDownloadComplete(successCount: Int, failCount: Int) {
                    result = successCount to failCount; done.countDown()
                }
                override fun onDownloadError(error: String) = throw AssertionError(error)
            })
        }
        idleUntil(20_000) { done.count == 0L }
        // All six downloads succeed and none fail.
        assertEquals(6 to 0, result)
        // Downloads go to per-type folders: two files in images, the video under video and the
        // recording under FileAudio, each keeping its own name.
        val base = FtpClientDownloadManager(app).downloadDir
        assertEquals(2, File(base, "images").list()!!.size)
        assertTrue(File(base, "video/VID_20250101_101000.avi").length() > 0)
        assertTrue(File(base, "FileAudio/REC_20250101_102000.mp3").length() > 0)
        // Every downloaded file has been deleted from the server's root.
        assertEquals(0, server.root.list()!!.size)
    }

    /**
     * Lists all media and returns both the files and the error; whichever the callback does not
     * set stays empty or null.
     */
    private fun listAll(ftp: FtpManager): Pair<List<FTPFile>, String?> {
        var files: List<FTPFile> = emptyList()
        var error: String? = null
        onIo {
            ftp.listAllMediaFiles("", object : FtpManager.FileListCallback {
                override fun onFileListReady(files2: List<FTPFile>) { files = files2 }
                override fun onFileListError(e: String) { error = e }
            })
        }
        return files to error
    }

    @Test
    fun refusedConnectionAndLostServerReportErrors() {
        Utils.init(app)
        val server = GlassesFtpServer.start(app)
        val ftp = FtpManager.getInstance()
        ftp.init(app)
        var failed: FtpManager.ConnectionState? = null
        onIo {
            // Nothing listens on port 1, so the connect fails and the callback receives
            // CONNECTION_FAILED.
            ftp.connect("127.0.0.1", 1, GlassesFtpServer.USER, "pw", null, object : FtpManager.ConnectionCallback {
                override fun onConnectionSuccess() = Unit
                override fun onConnectionFailed(state: FtpManager.ConnectionState, error: String) { failed = state }
            })
        }
        assertEquals(FtpManager.ConnectionState.CONNECTION_FAILED, failed)
        // no session: the list call reports an error instead of files
        assertTrue(listAll(ftp).second != null)
        onIo { ftp.connect("127.0.0.1", server.port, GlassesFtpServer.USER, "pw") }
        // The server stops while the manager still holds a session, so the next list call meets a
        // lost connection.
        GlassesFtpServer.stop()
        val (files, error) = listAll(ftp)
        assertTrue(files.isEmpty())
        assertTrue(error != null)
        // the lost session is retried once, and that reconnect fails too
        assertEquals(FtpManager.ConnectionState.CONNECTION_FAILED, ftp.connectionState.value)
    }

    @Test
    fun pausedImportResumesWithTheFilesLeftOnTheGlasses() {
        Utils.init(app)
        val server = GlassesFtpServer.start(app)
        val ftp = FtpManager.getInstance()
        ftp.init(app)
        onIo { ftp.connect("127.0.0.1", server.port, GlassesFtpServer.USER, "pw") }
        val first = listAll(ftp).first
        val got = mutableListOf<String>()
        val cb = object : FtpManager.DownloadCallback {
            override fun onSingleFileDownloaded(fileName: String, filePath: String) { synchronized(got) { got += fileName } }
            override fun onDownloadComplete(successCount: Int, failCount: Int) = Unit
            override fun onDownloadError(error: String) = Unit
        }
        onIo { ftp.downloadFiles(first, "", cb) }
        idleUntil(20_000) { synchronized(got) { got.size } >= 1 }
        // Disconnecting mid-download acts as the pause; at least one file has already arrived by
        // then.
        onIo { ftp.disconnect() } // pause
        val afterPause = synchronized(got) { got.size }
        assertTrue(afterPause in 1..6)
        assertEquals(FtpManager.ConnectionState.DISCONNECTED, ftp.connectionState.value)
        onIo { ftp.connect("127.0.0.1", server.port, GlassesFtpServer.USER, "pw") } // resume
        val rest = listAll(ftp).first
        // a file fetched just before the pause may still be on the glasses (its delete was cut short)
        assertTrue(rest.size in (6 - afterPause)..6)
        onIo { ftp.downloadFiles(rest, "", cb) }
        // The same callback serves both runs, so got can hold a name twice when a file is fetched
        // again; the counts use toSet.
        idleUntil(20_000) { synchronized(got) { got.toSet().size } >= 6 }
        assertEquals(6, synchronized(got) { got.toSet().size })
        // Deletes on the server may finish after the last callback, so the empty root is awaited
        // before it is asserted.
        idleUntil(5_000) { server.root.list()!!.isEmpty() }
        assertEquals(0, server.root.list()!!.size)
    }
}

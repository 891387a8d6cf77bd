/*
 * Runs the album tab of MainActivity through a full import and the actions on its results. The
 * glasses and FTP server are started, and the phone and glasses join HomeNet. Import is pressed,
 * paused while the long video is partly downloaded, and pressed again; then three files must be
 * listed, and the long video must match the server's copy byte for byte. The glasses leave the
 * Wi-Fi after each pause or import, so they are rejoined before each later Import. Finally, the
 * All grid opens the video and photo previews, and the photo is shared, favoured and deleted.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs.connectGlasses
import com.fenrozo.smartwatch.app.TestJobs.joinPhoneWifi
import com.fenrozo.smartwatch.app.TestJobs.waitFor
import com.fenrozo.smartwatch.app.ui.activities.album.AlbumPhotoPreviewActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomePhotoStyleActivity
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.VideoPlayerActivity
import com.fenrozo.smartwatch.app.ui.fragments.album.AllAlbumFragment
import com.fenrozo.smartwatch.app.utils.FtpClientDownloadManager
import java.io.File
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
import standin.StandIns
import standin.ftp.GlassesFtpServer

/** The album tab: the glasses' photo and video come in over Wi-Fi/FTP, open in the preview, are shared, favoured and deleted. */
@RunWith(RobolectricTestRunner::class)
class PhotoAlbumImportTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = GlassesFtpServer.stop()

    /** The grid's thumbnails, keyed by "is a video" (the video one carries the play mark). */
    private fun thumbnails(root: View): Map<Boolean, View> {
        val out = mutableMapOf<Boolean, View>()
        fun walk(v: View) {
            if (v.id == R.id.ivPhoto) out[(v.parent as View).findViewById<View>(R.id.videoPlayIcon).visibility == View.VISIBLE] = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * The class name of the started component, or null when no intent was given.
     */
    private fun started(intent: Intent?) = intent?.component?.className

    @Test
    fun importPreviewShareFavouriteAndDelete() {
        connectGlasses()
        StandIns.startGlassesFtp(app)
        joinPhoneWifi("HomeNet")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.openPhotoAlbumTab()
        waitFor("album tab") { main.supportFragmentManager.fragments.any { it is PhotoAlbumFragment && it.isResumed } }
        // Taken only after the wait above has found a resumed PhotoAlbumFragment.
        val album = main.supportFragmentManager.fragments.first { it is PhotoAlbumFragment } as PhotoAlbumFragment
        val vm = album.mViewModel
        // the glasses were set up on the same home Wi-Fi (the Wi-Fi settings job)
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi") { vm.glassesHaveExternalWifi() }

        val importButton = album.requireView().findViewById<TextView>(R.id.photoAlbumBtnImport)
        // The server's copy of the long video, read before importing for the byte-for-byte check
        // at the end.
        val longVideo = File(GlassesFtpServer.start(app).root, GlassesFtpServer.LONG_VIDEO).readBytes()
        // Where the phone saves that video: the download folder's video subfolder.
        val longOnPhone = File(FtpClientDownloadManager(app).downloadDir, "video/" + GlassesFtpServer.LONG_VIDEO)
        importButton.performClick()
        // Pause while the long video is on its way, then Import again: the rest comes, every file whole
        waitFor("mid-download", 60) { longOnPhone.length() in (1 shl 20)..(6 shl 20) }
        // the file's own progress rises before it completes
        waitFor("file progress") { album.requireView().findViewById<ProgressBar>(R.id.photoAlbumProgressBar).progress in 1..99 }
        // A press while importing pauses. The button text returning to the import label confirms
        // the pause.
        importButton.performClick()
        waitFor("paused") { importButton.text.toString() == app.getString(R.string.import_button) }
        // After the pause, the status card must show the new-files tip.
        waitFor("new-files card") { vm.deviceFileStatus.value.orEmpty().startsWith(app.getString(R.string.file_status_tip)) }
        // the pause took the glasses off the Wi-Fi; they join it again
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi again") { vm.glassesHaveExternalWifi() }
        importButton.performClick()
        waitFor("resumed") { importButton.text.toString() == app.getString(R.string.pause_import) }
        // The three files are summed across all album groups, so the grouping by date does not
        // matter.
        waitFor("imported", 60) { vm.albumGroups.value.orEmpty().sumOf { it.files.size } == 3 }
        val files = vm.albumGroups.value!!.flatMap { it.files }
        assertEquals(listOf("IMG_20250101_100500.jpeg", "VID_20250101_101500.mp4", GlassesFtpServer.LONG_VIDEO),
            files.map { File(it.path).name }.sorted())
        // Every imported video must have a positive duration.
        assertTrue(files.filter { it.isVideo }.all { it.duration > 0 })
        // the header ends in its finished state, and a second import finds nothing new
        waitFor("finished") { importButton.text.toString() == app.getString(R.string.import_button) }
        // The resumed download must have produced the whole file, with no gap or repeat at the
        // pause point.
        assertTrue(longVideo.contentEquals(longOnPhone.readBytes()))
        assertEquals(View.GONE, album.requireView().findViewById<View>(R.id.photoAlbumProgressText).visibility)
        // the import took the glasses off the Wi-Fi; they join it again
        vm.aiGlassesService.setWanSetting("HomeNet", "secret123") { _, _, _ -> }
        waitFor("glasses on Wi-Fi again") { vm.glassesHaveExternalWifi() }
        importButton.performClick()
        waitFor("second import") { importButton.text.toString() == app.getString(R.string.pause_import) }
        waitFor("second import finished", 60) { importButton.text.toString() == app.getString(R.string.import_button) }
        // Still 3 after the second import means nothing was fetched or listed twice.
        assertEquals(3, vm.albumGroups.value!!.sumOf { it.files.size })

        // the All tab: the video opens in the preview, which plays it; the photo's page offers the editor
        album.requireView().findViewById<View>(R.id.tabAllTitle).performClick()
        waitFor("All grid") {
            // Two thumbnails means both a photo and a video are on the grid, so both keys exist
            // below.
            album.childFragmentManager.fragments.any { it is AllAlbumFragment && it.view != null && thumbnails(it.requireView()).size == 2 }
        }
        val all = album.childFragmentManager.fragments.first { it is AllAlbumFragment }
        thumbnails(all.requireView())[true]!!.performClick()
        // nextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        val previewIntent = shadowOf(main).nextStartedActivity
        assertEquals(AlbumPhotoPreviewActivity::class.java.name, started(previewIntent))
        val preview = Robolectric.buildActivity(AlbumPhotoPreviewActivity::class.java, previewIntent).setup().get()
        waitFor("preview page") { preview.findViewById<View>(R.id.btn_play)?.visibility == View.VISIBLE }
        preview.findViewById<View>(R.id.btn_play).performClick()
        assertEquals(VideoPlayerActivity::class.java.name, started(shadowOf(preview).nextStartedActivity))
        thumbnails(all.requireView())[false]!!.performClick()
        var photoIntent: Intent? = null
        // The photo's start is polled for, since it may come later; the intent is kept for
        // building the preview.
        waitFor("photo preview") { shadowOf(main).nextStartedActivity?.also { photoIntent = it } != null }
        val photoPreview = Robolectric.buildActivity(AlbumPhotoPreviewActivity::class.java, photoIntent).setup().get()
        waitFor("edit shown") { photoPreview.findViewById<View>(R.id.ivEdit).visibility == View.VISIBLE }
        photoPreview.findViewById<View>(R.id.ivEdit).performClick()
        assertEquals(HomePhotoStyleActivity::class.java.name, started(shadowOf(photoPreview).nextStartedActivity))

        // select the photo (long press), share it, favour it, delete it
        val bar = album.requireView().findViewById<View>(R.id.btnDelete).parent as View
        // The photo is long-pressed again before each of the three actions.
        thumbnails(all.requireView())[false]!!.performLongClick()
        bar.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(app).nextStartedActivity
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        thumbnails(all.requireView())[false]!!.performLongClick()
        bar.findViewById<View>(R.id.btnFavorite).performClick()
        // The photo is kept before the delete, so its path can be checked afterwards.
        val photo = files.single { it.isPhotos }
        // Favourites are stored in the "album_favorite" preferences; any entry there means the
        // favourite was saved.
        waitFor("favoured") { app.getSharedPreferences("album_favorite", Context.MODE_PRIVATE).all.isNotEmpty() }
        thumbnails(all.requireView())[false]!!.performLongClick()
        bar.findViewById<View>(R.id.btnDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm)!!.performClick()
        // Deleting the photo leaves 2 of the 3 files.
        waitFor("deleted") { vm.albumGroups.value.orEmpty().sumOf { it.files.size } == 2 }
        assertTrue(!File(photo.path).exists())
        controller.pause().stop().destroy()
    }
}

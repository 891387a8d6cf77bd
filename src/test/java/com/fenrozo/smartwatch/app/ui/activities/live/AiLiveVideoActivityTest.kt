package com.fenrozo.smartwatch.app.ui.activities.live

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesFtpEnableEvent
import com.fenrozo.smartwatch.app.R
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns
import standin.live.GlassesLiveStream

/** Live video as the home screen opens it: frames from the glasses' stream on screen, the shutter signal saves a photo. */
@RunWith(RobolectricTestRunner::class)
class AiLiveVideoActivityTest {

    @After
    fun tearDown() = GlassesLiveStream.stop()

    private fun idleUntil(ms: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            // The main looper's clock moves with real time, so the view model's delays (IP polling) run out.
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return done()
    }

    @Test
    fun showsGlassesFramesAndSavesAPhotoOnTheShutterSignal() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A phone with its storage mounted: the app keeps its photos in the external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        StandIns.startLiveStream(app)
        val images = File(app.getExternalFilesDir(null)!!, "images")
        val controller = Robolectric.buildActivity(AiLiveVideoActivity::class.java).setup()
        try {
            val preview = controller.get().findViewById<ImageView>(R.id.ivLivePreview)!!
            // The glasses report the address of their stream (over BLE, as the FTP-enable report).
            EventBus.getDefault().post(AIGlassesFtpEnableEvent("127.0.0.1"))
            assertTrue("no frame shown", idleUntil(15_000) { preview.drawable is BitmapDrawable })
            // The signal channel (7100) connects after the video: press the glasses' shutter once a second until
            // a photo stands.
            var nextPress = 0L
            assertTrue("no photo saved", idleUntil(10_000) {
                if (System.currentTimeMillis() > nextPress) {
                    GlassesLiveStream.start().triggerShutter(); nextPress = System.currentTimeMillis() + 1_000
                }
                images.listFiles()?.any { it.name.startsWith("IMG_AI_") } == true
            })
        } finally {
            controller.pause().stop().destroy()
        }
    }
}

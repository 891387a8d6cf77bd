/*
 * Exercises BaiduRealtimeTranslator directly and through its screen. ShadowAudioRecord supplies
 * generated microphone audio, and StandIns.startCloudAi answers for the service. The first test
 * collects each callback as [asr, sentence, translation, type] and waits on a latch for the FIN
 * result. The second records every MediaPlayer created, stops the translator while one is playing,
 * and checks the microphone is no longer read. The third runs under AiGadgetsApp instead of the
 * class-level Application and goes through the screen's permission result. Each test clears the
 * audio source at its end.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.app.Application
import android.media.MediaPlayer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.application.AiGadgetsApp
import com.fenrozo.smartwatch.app.ui.adapter.TranslationAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandIns
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Simultaneous translation: the phone microphone's speech goes to the service and comes back translated. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimultaneousTranslationTest {
    @Test
    fun spokenSentenceComesBackTranslated() {
        val app = RuntimeEnvironment.getApplication()
        StandIns.startCloudAi(app)
        // Counts the bytes handed out across all reads, so the tone carries on from one buffer to
        // the next instead of restarting.
        var bytesRead = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Each 16-bit sample takes 2 bytes, so a request for sizeInBytes bytes is filled
                // with sizeInBytes / 2 samples.
                for (i in 0 until sizeInBytes / 2) {
                    val n = (bytesRead / 2 + i)
                    // 0.8 s of a 440 Hz voice, then silence
                    val v = if (n < 16000 * 8 / 10) (Math.sin(2 * Math.PI * 440 * n / 16000) * 8000).toInt() else 0
                    audioData[offsetInBytes + 2 * i] = v.toByte()
                    // Low byte first, then the high byte: little-endian 16-bit PCM.
                    audioData[offsetInBytes + 2 * i + 1] = (v shr 8).toByte()
                }
                bytesRead += sizeInBytes
                // Always reports the full request as read, so the reader never sees a short read.
                return sizeInBytes
            }
        })
        val results = CopyOnWriteArrayList<List<String>>()
        val fin = CountDownLatch(1)
        // Each callback is stored as a four-item list. A FINal result releases the latch the test
        // waits on.
        val translator = BaiduRealtimeTranslator(app, "app-id", "app-key", onResult = { asr, sentence, translation, type ->
            results += listOf(asr, sentence, translation, type)
            if (type == "FIN") fin.countDown()
        })
        translator.start("zh", "en")
        // Fails if no FIN result arrives within 15 seconds.
        assertTrue(fin.await(15, TimeUnit.SECONDS))
        translator.stop()
        ShadowAudioRecord.clearSource()
        val last = results.last()
        assertEquals("FIN", last[3])
        assertTrue(last[1], last[1].startsWith("Speech of 0.8"))
        // The translation must be exactly "[en] " followed by the recognised sentence, matching
        // the "en" target passed to start.
        assertEquals("[en] " + last[1], last[2])
        // Either the first result was an interim MID, or the FIN was the only result.
        assertTrue(results.first()[3] == "MID" || results.size == 1)
    }

    @Test
    fun stoppingWhileTheTranslationIsSpokenLeavesTheMicrophoneOff() {
        val app = RuntimeEnvironment.getApplication()
        StandIns.startCloudAi(app)
        StandIns.startMediaDecoder()
        // An AtomicLong, because the test thread reads it while reads add to it. getAndAdd gives
        // each read its own starting sample.
        val bytesRead = AtomicLong()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val from = bytesRead.getAndAdd(sizeInBytes.toLong()) / 2
                for (i in 0 until sizeInBytes / 2) {
                    val n = from + i
                    // 0.8 s of a 440 Hz voice, then silence
                    val v = if (n < 16000 * 8 / 10) (Math.sin(2 * Math.PI * 440 * n / 16000) * 8000).toInt() else 0
                    audioData[offsetInBytes + 2 * i] = v.toByte()
                    audioData[offsetInBytes + 2 * i + 1] = (v shr 8).toByte()
                }
                return sizeInBytes
            }
        })
        val players = CopyOnWriteArrayList<MediaPlayer>()
        // Keeps every player created, so the test can see whether any of them is playing.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val fin = CountDownLatch(1)
        val translator = BaiduRealtimeTranslator(app, "app-id", "app-key", onResult = { _, _, _, type ->
            if (type == "FIN") fin.countDown()
        })
        translator.start("zh", "en")
        assertTrue(fin.await(15, TimeUnit.SECONDS))
        // Stopping is only tested once the translation is actually being played.
        TestJobs.waitFor("translation spoken") { players.any { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }

        // The user stops while the translation is still being spoken; the speech then ends.
        translator.stop()
        TestJobs.waitFor("speech over") { players.none { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        val before = bytesRead.get()
        Thread.sleep(500)
        ShadowAudioRecord.clearSource()
        // A count unchanged over 500 ms after the speech ended means no microphone reads happened
        // after stop. The message is what a failure reports.
        assertEquals("the microphone is read after stop", before, bytesRead.get())
    }

    /** On the screen, after the user allows the microphone: a short sentence (a final result with no interim one) is shown. */
    @Test
    @Config(application = AiGadgetsApp::class)
    fun shortSentenceIsShownOnceTheMicrophoneIsAllowed() {
        val app = RuntimeEnvironment.getApplication()
        StandIns.startCloudAi(app)
        // A 0.3 s voice, shorter than in the other tests, which the service answers with a final
        // result and no interim one.
        TestJobs.microphoneHears(TestJobs.voice(0.3))
        val controller = Robolectric.buildActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java).setup()
        val screen = controller.get()
        screen.findViewById<View>(R.id.btnSimultaneousTranslationStart).performClick()
        // the permission dialog: the user allows the microphone
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An all-zero IntArray marks every permission as granted, since
        // PackageManager.PERMISSION_GRANTED is 0.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // The start panel must be hidden once translation has begun after the grant.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_simultaneous_translation_start).visibility)
        val rows = screen.findViewById<RecyclerView>(R.id.rvSimultaneousTranslation).adapter as TranslationAdapter
        TestJobs.waitFor("the short sentence shown") {
            rows.getData().any { it.sourceContent.startsWith("Speech of 0.") && it.targetContent.isNotEmpty() }
        }
        controller.destroy()
        ShadowAudioRecord.clearSource()
    }
}

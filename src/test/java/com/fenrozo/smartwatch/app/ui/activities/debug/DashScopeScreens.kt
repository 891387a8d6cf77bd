package com.fenrozo.smartwatch.app.ui.activities.debug

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/**
 * Test helpers of the DashScope debug screens (one screen a test class: the app's singletons live as long as its
 * process). A screen is opened directly, as by a user who has passed the debug hub's advanced gate: the test sets the
 * gate's own flag (no code or key passes it).
 */
object DashScopeScreens {
    /** Bytes played so far by the app's audio tracks. */
    val spoken = AtomicInteger()

    /** Logged in with the stand-ins on, behind the advanced gate, the microphone allowed, audio output counted. */
    fun behindTheGate() {
        TestJobs.loggedIn()
        DebugSecurityManager::class.java.getDeclaredField("isAdvancedModeEnabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        shadowOf(TestJobs.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> spoken.addAndGet(data.size) }
    }

    /** The screen's access config fetched and its key taken (its status line tells it). */
    fun token(status: TextView) {
        TestJobs.waitFor("access config") { !status.text.contains("请求") }
        assertTrue(status.text.toString(), status.text.contains("已就绪"))
    }

    /** A [w]x[h] PNG of one colour. */
    fun photo(w: Int, h: Int, rgb: Int): Uri {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, rgb)
        val f = File(TestJobs.app.cacheDir, "pick_${w}x$h.png")
        ImageIO.write(img, "png", f)
        return Uri.fromFile(f)
    }

    /** The system picker answers the screen's "pick an image" with [uri]. */
    fun pick(screen: Activity, uri: Uri) {
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The microphone hears [seconds] of voice at its real pace, then silence (or, when [thenMute], nothing). */
    fun microphone(seconds: Double, thenMute: Boolean = false) {
        val voice = TestJobs.voice(seconds)
        var read = 0
        @Suppress("DEPRECATION")
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                if (thenMute && read >= voice.size) {
                    Thread.sleep(20)
                    return 0
                }
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = if (read + i < voice.size) voice[read + i] else 0
                read += sizeInBytes
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
    }
}

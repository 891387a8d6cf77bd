/*
 * Starts StandIns.startCloudAi before each test, then calls the DashScope clients synchronously.
 * Each answer is checked for content that only the input could produce, such as the photo's size
 * and colour, the text sent or the target language. photo() writes a solid-colour JPEG into the
 * cache directory with javax ImageIO.
 */
package com.fenrozo.smartwatch.app.service

import android.app.Application
import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeQwenChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandIns
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The app's DashScope clients against the cloud AI stand-in: each answer follows what was sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudAiClientsTest {
    /**
     * Set in setUp to the application's cache directory.
     */
    private lateinit var dir: File

    @Before
    fun setUp() {
        StandIns.startCloudAi(RuntimeEnvironment.getApplication())
        dir = RuntimeEnvironment.getApplication().cacheDir
    }

    /**
     * Every pixel gets the same RGB value. The name carries the size, so photos of different sizes
     * do not overwrite each other.
     */
    private fun photo(w: Int, h: Int, rgb: Int): File {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, rgb)
        return File(dir, "photo_${w}x$h.jpg").also { ImageIO.write(img, "jpg", it) }
    }

    @Test
    fun visualQuestionIsAnsweredFromThePhoto() {
        val answer = DashScopeVisionDescribeClient("key").describeImageSync(photo(64, 48, 0xD02020), "What is on the table?")
        // 0xD02020 is mostly red; the answer must give the 64x48 size and the colour and repeat
        // the question, and it is shown as the message on failure.
        assertTrue(answer, answer.contains("64x48") && answer.contains("red") && answer.contains("What is on the table?"))
    }

    @Test
    fun photoTranslationAndChatGoThroughTheSdk() {
        assertEquals("[English] 你好", DashScopeTextTranslateClient("key", "qwen-mt-turbo").translateSync("你好", "en"))
        val chat = DashScopeQwenChatClient("key")
        assertEquals("You said: hello", chat.chat("hello"))
        // A blank message yields an empty reply.
        assertEquals("", chat.chat("   "))
    }

    @Test
    fun wanxSuperResolutionTaskIsPolledAndDownloaded() {
        val stages = mutableListOf<DashScopeWanxImageEditClient.Stage>()
        // A 600x512 photo with upscaleFactor 2 must come back as 1200x1024.
        val out = DashScopeWanxImageEditClient("key").editImage(
            photo(600, 512, 0x2040C0), "", File(dir, "out.png"),
            function = DashScopeWanxImageEditClient.FUNCTION_SUPER_RESOLUTION,
            model = DashScopeWanxImageEditClient.MODEL_WANX_2_1, upscaleFactor = 2,
        ) { stages += it }
        // inJustDecodeBounds reads only the size into opts; decodeFile returns no bitmap.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.absolutePath, opts)
        assertEquals(1200, opts.outWidth)
        assertEquals(1024, opts.outHeight)
        // The stages arrive in order: SUBMITTING first, RUNNING at least once while the task is
        // polled, and DOWNLOADING last.
        assertEquals(DashScopeWanxImageEditClient.Stage.SUBMITTING, stages.first())
        assertTrue(stages.contains(DashScopeWanxImageEditClient.Stage.RUNNING))
        assertEquals(DashScopeWanxImageEditClient.Stage.DOWNLOADING, stages.last())
    }
}

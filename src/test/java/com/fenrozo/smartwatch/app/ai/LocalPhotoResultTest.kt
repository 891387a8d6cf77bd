package com.fenrozo.smartwatch.app.ai

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.activities.home.LocalPhotoResultActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A photo cropped on the capture screen, handed to the result screen: answered (visual Q&A) or its text translated. */
@RunWith(RobolectricTestRunner::class)
class LocalPhotoResultTest {
    private fun result(mode: String, lang: String = "en"): String {
        AiJobs.loggedIn()
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 48) for (x in 0 until 64) img.setRGB(x, y, 0xD02020)
        val photo = File(AiJobs.app.cacheDir, "crop.jpg").also { ImageIO.write(img, "jpg", it) }
        // The intent the capture screen sends after cropping.
        val intent = Intent(AiJobs.app, LocalPhotoResultActivity::class.java)
            .putExtra("EXTRA_IMAGE_PATH", photo.absolutePath).putExtra("EXTRA_MODE", mode).putExtra("EXTRA_TARGET_LANG", lang)
        val screen = Robolectric.buildActivity(LocalPhotoResultActivity::class.java, intent).setup().get()
        val text = screen.findViewById<TextView>(R.id.tv_ai_result)
        AiJobs.until("result shown", 30) { text.visibility == View.VISIBLE }
        return text.text.toString()
    }

    @Test
    fun photoQuestionIsAnswered() {
        val answer = result("QA")
        assertTrue(answer, answer.contains("64x48") && answer.contains("red"))
    }

    @Test
    fun photoTextIsTranslated() {
        // The text read from the photo (the vision model's answer) comes back translated into the picked language.
        val answer = result("TRANSLATION", "ja")
        assertTrue(answer, answer.startsWith("[ja] ") && answer.contains("64x48") && answer.contains("red"))
    }
}

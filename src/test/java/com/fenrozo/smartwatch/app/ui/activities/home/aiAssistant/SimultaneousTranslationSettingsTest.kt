/*
 * Walks the simultaneous-translation screen through its two settings and then a live translation.
 * It checks the default type label, then opens the language-settings screen from the intent the
 * card sent and picks English. After finishing that screen, it pauses and resumes the main screen
 * before checking that the label changed. It then opens the target-language picker for a result,
 * taps the row at position 5 and hands the picker's result back to the screen, expecting French.
 * Last, it feeds voice to the microphone and waits for a translated row carrying the French code.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.TestJobs
import com.fenrozo.smartwatch.app.ui.adapter.TranslationAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import standin.StandIns

/** The simultaneous-translation screen's settings: the translation type is kept and shown; the picked target language is the one translated into. */
@RunWith(RobolectricTestRunner::class)
class SimultaneousTranslationSettingsTest {
    @Test
    fun settingsAreKeptAndThePickedLanguageIsTranslatedInto() {
        val app = TestJobs.app
        StandIns.startCloudAi(app)
        val controller = Robolectric.buildActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java).setup()
        val screen = controller.get()
        val type = screen.findViewById<android.widget.TextView>(R.id.txtSimultaneousTranslationLanguages)
        assertEquals(app.getString(R.string.language_settings_type), type.text)

        screen.findViewById<View>(R.id.card_simultaneous_translation_languages).performClick()
        val settings = Robolectric.buildActivity(HomeVoiceAssistantSimultaneousTranslationLanguageSettingsActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.translation_languages_english).performClick()
        settings.finish()
        // The main screen is paused and resumed after the settings screen finishes; the new label
        // is checked only after that.
        controller.pause().resume()
        assertEquals(app.getString(R.string.language_settings_type2), type.text)

        screen.findViewById<View>(R.id.ts_target_language).performClick()
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(SelectLanguageActivity2::class.java, asked).setup().get()
        val languages = picker.findViewById<RecyclerView>(R.id.language_recycler)
        // Lays the list out at 1080 by 4000 pixels so rows are bound. Without a layout,
        // findViewHolderForAdapterPosition returns null for position 5.
        languages.layout(0, 0, 1080, 4000)
        languages.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // Hands the picker's result code and intent back to the screen as though the system had
        // delivered them for the request made above.
        shadowOf(screen).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(app.getString(R.string.language_settings_fr), screen.findViewById<android.widget.TextView>(R.id.ts_target_language).text)

        // Granted before Start is tapped, so no permission request interrupts the translation.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestJobs.microphoneHears(TestJobs.voice(0.8))
        screen.findViewById<View>(R.id.btnSimultaneousTranslationStart).performClick()
        val rows = screen.findViewById<RecyclerView>(R.id.rvSimultaneousTranslation).adapter as TranslationAdapter
        TestJobs.waitFor("the sentence translated into French") {
            // The target text is expected to start with the three-letter code "[fra]", followed by
            // the recognised sentence.
            rows.getData().any { it.targetContent.startsWith("[fra] Speech of 0.8") }
        }
        controller.destroy()
        // Clears the microphone source so that later tests do not read this voice.
        ShadowAudioRecord.clearSource()
    }
}

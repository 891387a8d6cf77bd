package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.manager.DebugSecurityManager
import com.fenrozo.smartwatch.app.ui.activities.home.DeviceGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 12: the debug hub opens from the device guide's hidden taps, and its advanced screens stay behind the gate. */
@RunWith(RobolectricTestRunner::class)
class DebugHubTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun sevenTapsOpenTheHubWhoseGateRefusesAGuessedCode() {
        val guide = Robolectric.buildActivity(DeviceGuideActivity::class.java).setup().get()
        repeat(6) { guide.findViewById<View>(R.id.ivLogo).performClick() }
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        guide.findViewById<View>(R.id.ivLogo).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DebugMainActivity::class.java.name, opened.component!!.className)

        val hub = Robolectric.buildActivity(DebugMainActivity::class.java, opened).setup().get()
        val advanced = hub.findViewById<View>(R.id.layoutAdvancedFeatures)
        assertEquals(View.GONE, advanced.visibility)
        hub.findViewById<View>(R.id.btnToggleAdvancedMode).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_message).text.contains(Regex("[2-9A-HJ-NP-Z]{4}-[0-9A-F]{4}")))
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText("123456")
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DebugSecurityManager.isAdvancedModeEnabled())
        assertEquals(View.GONE, advanced.visibility)

        // an advanced screen started without the unlock, as its hidden button would, closes at once
        val asr = Robolectric.buildActivity(DebugDashScopeAsrActivity::class.java,
            Intent(hub, DebugDashScopeAsrActivity::class.java)).setup().get()
        assertTrue(asr.isFinishing)
    }
}

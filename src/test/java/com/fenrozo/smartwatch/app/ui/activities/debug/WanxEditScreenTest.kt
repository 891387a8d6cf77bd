package com.fenrozo.smartwatch.app.ui.activities.debug

import android.graphics.BitmapFactory
import com.fenrozo.smartwatch.app.TestJobs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Wanx image edit debug screen: a picked image is edited by an async description_edit task and shown. */
@RunWith(RobolectricTestRunner::class)
class WanxEditScreenTest {
    @Test
    fun descriptionEditShowsTheEditedImage() {
        DashScopeScreens.behindTheGate()
        val screen = Robolectric.buildActivity(DebugWanxEditActivity::class.java).setup().get()
        val b = screen.mBinding
        DashScopeScreens.token(b.tvApiStatus)
        b.btnPickImage.performClick()
        DashScopeScreens.pick(screen, DashScopeScreens.photo(64, 48, 0x606060))
        TestJobs.waitFor("image loaded") { b.btnRun.isEnabled }
        b.rbModeDescriptionEdit.isChecked = true
        b.sbStrength.progress = 50
        b.btnRun.performClick()
        TestJobs.waitFor("edited image", 40) { b.btnPickImage.isEnabled && b.tvStatus.text.let { it.startsWith("完成") || it.startsWith("错误") } }
        val shown = b.tvStatus.text.toString()
        // sent at 683x512 (the service's minimum side), contrast lifted by the strength picked
        assertTrue(shown, shown.startsWith("完成 683x512 ") && shown.contains("wanx2.1-description_edit"))
        val grey = BitmapFactory.decodeFile(shown.substringAfter("  ")).getPixel(10, 10) and 0xFF
        assertTrue("$grey", grey in 88..92) // (96 - 128) * 1.5 + 138
    }
}

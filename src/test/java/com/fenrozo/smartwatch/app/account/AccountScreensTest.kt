/*
 * Drives registration, login, profile edits, logout, social login and feedback through real
 * activities built by Robolectric, against the app server started for each test. Two helpers read
 * what the screens leave behind. toast pulls the text out of the latest toast, and started reads
 * the next activity a screen launched. registerAndLogIn is the shared first half of the profile
 * and feedback tests and ends on the home screen with the account logged in. Server replies arrive
 * later, so each step waits on a condition passed to ServerJobs.until rather than asserting at
 * once.
 */
package com.fenrozo.smartwatch.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.ui.activities.home.MainActivity
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.app.ui.activities.login.RegisterActivity
import com.fenrozo.smartwatch.app.ui.activities.login.VerifyEmailActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.FeedbackActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.MineProfileActivity
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.appserver.AppServer
import java.io.File

/** The account jobs from the screens, against the app server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private lateinit var server: AppServer
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val email = ServerJobs.newEmail()

    @Before
    fun setUp() {
        server = ServerJobs.start()
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    private fun toast(): String? {
        // With no custom view, or no toast at all, this falls back to Robolectric's plain toast
        // text. With a custom view it searches depth first and returns the first TextView's text.
        // Example: a layout with an ImageView and then a TextView reading "Saved" gives "Saved",
        // because the ImageView yields null and firstNotNullOfOrNull moves on.
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast()
        fun text(v: View): String? = (v as? TextView)?.text?.toString()
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { text(g.getChildAt(it)) } }
        return text(view)
    }

    /**
     * nextStartedActivity removes the intent it returns, so repeated polling walks through the
     * queued starts. The screen's own shadow is checked first, then the application's, for starts
     * made through the app context.
     */
    private fun started(from: Activity): String? =
        (shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.component?.className

    /** Register and log in on the screens; the login screen is left on the way to the home screen. */
    private fun registerAndLogIn() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.et_email_register).setText(email)
        register.findViewById<EditText>(R.id.et_password_register).setText("Abc123")
        register.findViewById<CheckBox>(R.id.register_ck_agree_agreement).isChecked = true
        register.findViewById<View>(R.id.btn_register).performClick()
        // the register screen goes on to the verify screen, or back to login on the overseas edition
        val next = if (CommonUtils.isForeign()) LoginActivity::class.java else VerifyEmailActivity::class.java
        ServerJobs.until("next screen") { started(register) == next.name }
        ServerJobs.activate(server, email)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Clicking with every field empty must produce the invalid-email toast before anything is
        // sent.
        login.findViewById<View>(R.id.btnLogin).performClick()
        ServerJobs.until("empty field caught") { toast() == app.getString(R.string.invalid_email_format) }
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText("Abc124")
        login.findViewById<CheckBox>(R.id.ckAgreeAgreement).isChecked = true
        login.findViewById<View>(R.id.btnLogin).performClick()
        // The refusal text comes from the server and is shown unchanged.
        ServerJobs.until("refusal") { toast() == "Incorrect account or password" }
        login.findViewById<EditText>(R.id.etPassword).setText("Abc123")
        login.findViewById<View>(R.id.btnLogin).performClick()
        ServerJobs.until("home") { started(login) == MainActivity::class.java.name }
        assertEquals(email, ServerJobs.currentUser()!!.email)
    }

    @Test
    fun registerLogInEditTheNicknameAndLogOut() {
        registerAndLogIn()
        val profile = Robolectric.buildActivity(MineProfileActivity::class.java).setup().get()
        // The logout row becomes visible once the profile has loaded the logged-in state, so the
        // edits below act on a loaded screen.
        ServerJobs.until("logged-in profile") { profile.findViewById<View>(R.id.llLogout).visibility == View.VISIBLE }
        profile.findViewById<View>(R.id.llNicknameEditing).performClick()
        ServerJobs.until("nickname sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.et_nickname).setText("Neo")
        sheet.findViewById<View>(R.id.tv_confirm_nickname).performClick()
        // Both the server's copy and the label must change; the server is checked first.
        ServerJobs.until("nickname on the server") { ServerJobs.serverProfile().nickname == "Neo" }
        ServerJobs.until("nickname shown") { profile.findViewById<TextView>(R.id.tvNickname).text.toString() == "Neo" }

        val user = ServerJobs.currentUser()!!
        profile.findViewById<View>(R.id.btnLogout).performClick()
        // A null user would not match, so this needs a saved user whose isLoggedIn is false.
        ServerJobs.until("logged out") { ServerJobs.currentUser()?.isLoggedIn == false }
        ServerJobs.until("login screen") { shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        // Checks, with the old id and token, that logging out left the account on the server.
        assertTrue("log out keeps the account", ServerJobs.onServer(user.userId!!, user.token!!))
        // logged out, the profile hides the delete row and its button offers to log in
        val again = Robolectric.buildActivity(MineProfileActivity::class.java).setup().get()
        ServerJobs.until("logged-out profile") { again.findViewById<View>(R.id.llLogout).visibility == View.GONE }
        val button = again.findViewById<TextView>(R.id.btnLogout)
        assertTrue(button.isShown)
        assertEquals(app.getString(R.string.login), button.text.toString())
    }

    @Test
    fun socialLoginWithoutTheAppsEndsInTheirNotInstalledMessages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.ivFacebookLogin).performClick()
        // Asserted right after the click without waiting, so the toast must appear synchronously.
        assertEquals(app.getString(R.string.facebook_login_please_install), toast())
        // The second button tested depends on the edition; the Google message is compared as a
        // literal rather than a resource.
        if (CommonUtils.isForeign()) {
            login.findViewById<View>(R.id.ivGoogleLogin).performClick()
            assertEquals("Google登录暂不可用，请确保已安装Google Play服务", toast())
        } else {
            login.findViewById<View>(R.id.ivWechatLogin).performClick()
            assertEquals(app.getString(R.string.wechat_login_please_install), toast())
        }
    }

    @Test
    fun feedbackWithTextAndAPictureReachesTheServer() {
        registerAndLogIn()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // 2048 bytes where byte i is i*7 truncated to a byte, so the uploaded file's size can be
        // checked exactly.
        val picture = File(app.cacheDir, "shot.jpg").apply { writeBytes(ByteArray(2048) { (it * 7).toByte() }) }
        // the cropper's answer, as UCrop hands it back to the screen
        val cropped = Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture))
        // onActivityResult is protected on Activity, so it is called by reflection. It gets
        // UCrop's request code and RESULT_OK, as if the cropper had returned the picture.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(feedback, UCrop.REQUEST_CROP, Activity.RESULT_OK, cropped)
        feedback.findViewById<EditText>(R.id.edtFeedback).setText("The left hinge squeaks")
        feedback.findViewById<View>(R.id.tv_finish).performClick()
        // server.feedback() lists the received entries as maps; the wait ends when one of them
        // carries this content.
        ServerJobs.until("feedback", 30) { server.feedback().any { it["content"] == "The left hinge squeaks" } }
        val image = server.feedback().single { it["content"] == "The left hinge squeaks" }["image1"] as String
        // The image field holds a URL. The part after the last ".example/" names the stored file,
        // whose size must be the 2048 bytes written; for example, "…example/up/a.jpg" gives
        // "up/a.jpg".
        assertEquals(2048, server.file(image.substringAfterLast(".example/")).size)
        ServerJobs.until("thanks") { toast() == app.getString(R.string.thanks_you_feedback) }
    }
}

/*
 * Drives the forgot-password and change-password screens against the app server that
 * ServerJobs.start brings up. Each test first registers an account, activates it through the
 * mailed link and logs it in. It then fills the screen's fields, clicks, and waits through
 * ServerJobs.until while the main looper runs. Finally a direct AuthManager login asks the server
 * which passwords it now accepts, so the outcome is checked on the server and not only on screen.
 */
package com.fenrozo.smartwatch.app.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.ui.activities.login.ForgotPasswordActivity
import com.fenrozo.smartwatch.app.ui.activities.login.LoginActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.ModifyPasswordActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.appserver.AppServer
import java.time.Duration

/** Forgot password and change password from their screens, against the app server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PasswordJobsTest {
    /**
     * Reassigned in setUp before every test; the mail lookups in the tests read from it.
     */
    private lateinit var server: AppServer
    /**
     * Used for resource strings and for reading, through its shadow, which activity was started
     * next.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        server = ServerJobs.start()
    }

    /**
     * Does the same as ServerJobs.logIn, but takes the address so the caller can pick its domain
     * and later read mail sent to it. The order matters: activate reads the newest mail to the
     * address, so registration has to succeed first, and the login only works after activation.
     */
    private fun registeredAndLoggedIn(email: String) {
        val register = RegisterViewModel()
        register.registerWithEmail(email, "Abc123", true)
        ServerJobs.until("registration") { register.registerState.value == RegisterViewModel.RegisterState.SUCCESS }
        ServerJobs.activate(server, email)
        val login = LoginViewModel()
        login.loginWithEmail(email, "Abc123", true)
        ServerJobs.until("login") { login.userInfoSaved.value == true }
    }

    /**
     * Logs in without touching the screens, to ask the server whether this pair is valid. Null in
     * ok means no answer yet; a failure callback counts as rejected. The !! after until cannot hit
     * null, because until throws on timeout instead of returning.
     */
    private fun serverAccepts(email: String, password: String): Boolean {
        var ok: Boolean? = null
        AuthManager.getInstance().loginWithEmail(email, password, { ok = it.isSuccess }, { ok = false })
        ServerJobs.until("login answer") { ok != null }
        return ok!!
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    private fun toast(): String? {
        // Without a toast view, it falls back to the text Robolectric recorded for the toast.
        // Otherwise the nested text() walks the view tree depth first and returns the first
        // TextView's text.
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast()
        fun text(v: View): String? = (v as? TextView)?.text?.toString()
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { text(g.getChildAt(it)) } }
        return text(view)
    }

    @Test
    fun forgotPasswordMailsANewOneAndGoesBackToLogin() {
        val email = ServerJobs.newEmail("qq.com")
        registeredAndLoggedIn(email)
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val send = screen.findViewById<View>(R.id.btnSendPassword)
        // The send button is read after a different address is typed, and it has to be disabled.
        screen.findViewById<EditText>(R.id.etEmailForgot).setText("x@gmail.com")
        assertFalse(send.isEnabled)
        screen.findViewById<EditText>(R.id.etEmailForgot).setText(email)
        send.performClick()
        // The new password is known only from the mail, so the test waits for a mail with this
        // subject before reading it.
        ServerJobs.until("reset mail") { server.lastMailTo(email)?.subject == "Your new password" }
        ServerJobs.until("back to login") { shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        // The mailed password is the text after "New password: ", trimmed of surrounding
        // whitespace.
        val newPassword = server.lastMailTo(email)!!.body.substringAfter("New password: ").trim()
        // The server must reject the registration password and accept the mailed one.
        assertFalse(serverAccepts(email, "Abc123"))
        assertTrue(serverAccepts(email, newPassword))
    }

    @Test
    fun changePasswordChecksTheOldOneThenLogsOut() {
        val email = ServerJobs.newEmail()
        registeredAndLoggedIn(email)
        val screen = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        // Both new-password fields get the same value, so only the old-password and same-password
        // checks can reject a submission.
        fun submit(old: String, new: String) {
            screen.findViewById<EditText>(R.id.edtOldPsd).setText(old)
            screen.findViewById<EditText>(R.id.edtNewPsd).setText(new)
            screen.findViewById<EditText>(R.id.edtNewPsdAgain).setText(new)
            screen.findViewById<View>(R.id.btnOk).performClick()
        }
        // Old and new are equal here, which the screen must catch with the same-password toast.
        submit("Abc123", "Abc123")
        ServerJobs.until("same password caught") { toast() == app.getString(R.string.new_psd_same_as_old) }
        submit("Wrong1", "Xyz789")
        ServerJobs.until("wrong old password caught") { toast() == app.getString(R.string.old_psd_not_match) }
        // Neither rejected submission may have changed the password on the server.
        assertTrue(serverAccepts(email, "Abc123"))

        submit("Abc123", "Xyz789")
        // Waits for the stored user to be marked logged out, then advances the looper's clock 2 s
        // so posted delayed work runs before the login screen is looked for.
        ServerJobs.until("logged out") { ServerJobs.currentUser()?.isLoggedIn == false }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        ServerJobs.until("login screen") { shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        // After a successful change only the new password works.
        assertTrue(serverAccepts(email, "Xyz789"))
        assertFalse(serverAccepts(email, "Abc123"))
    }
}

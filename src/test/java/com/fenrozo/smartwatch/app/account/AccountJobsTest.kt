/*
 * Runs the account flow through the view models against the app server started in setUp. It
 * registers a fresh address and sees a login refused before activation. It then activates the
 * account, logs in again and checks the saved current user. The order matters: the first login is
 * expected to reach FAILED only because activate has not yet run.
 */
package com.fenrozo.smartwatch.app.account

import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private lateinit var server: AppServer

    @Before
    fun setUp() {
        server = ServerJobs.start()
    }

    @Test
    fun registerThenVerifyEmailThenLogIn() {
        val email = ServerJobs.newEmail()
        val register = RegisterViewModel()
        register.registerWithEmail(email, "Abc123", true)
        ServerJobs.until("registration") { register.registerState.value == RegisterViewModel.RegisterState.SUCCESS }
        val login = LoginViewModel()
        login.loginWithEmail(email, "Abc123", true)
        ServerJobs.until("refusal") { login.loginState.value == LoginViewModel.LoginState.FAILED }
        ServerJobs.activate(server, email)
        // The same view model is reused for the second try. That try is judged by userInfoSaved
        // rather than loginState.
        login.loginWithEmail(email, "Abc123", true)
        ServerJobs.until("user saved") { login.userInfoSaved.value == true }
        // After saving, a current user must exist with the registered email, the logged-in flag
        // and a non-empty token.
        val user = ServerJobs.currentUser()!!
        assertEquals(email, user.email)
        assertTrue(user.isLoggedIn)
        assertFalse(user.token.isNullOrEmpty())
    }
}

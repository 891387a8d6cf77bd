package com.fenrozo.smartwatch.app.account

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.StandIns
import standin.appserver.AppServer

/** Test helpers: the app server stand-in on, and the main looper run until a condition holds. */
object ServerJobs {
    fun start(): AppServer {
        StandIns.startAppServer(ApplicationProvider.getApplicationContext())
        return AppServer.get()
    }

    fun until(what: String, seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Opens the activation link of the newest mail to [email], as the user would. */
    fun activate(server: AppServer, email: String) {
        val link = server.lastMailTo(email)!!.body.substringAfter(": ").trim()
        java.net.URL(link).readBytes()
    }

    /** Registers a new account, opens its activation link and logs in, through the view models. */
    fun logIn(server: AppServer) {
        val email = newEmail()
        val register = RegisterViewModel()
        register.registerWithEmail(email, "Abc123", true)
        until("registration") { register.registerState.value == RegisterViewModel.RegisterState.SUCCESS }
        activate(server, email)
        val login = LoginViewModel()
        login.loginWithEmail(email, "Abc123", true)
        until("login") { login.userInfoSaved.value == true }
    }

    fun currentUser() = runBlocking { AuthRepository.getInstance().getCurrentUser() }

    fun newEmail(domain: String = "example.com") = "user${System.nanoTime() % 1_000_000_000}@$domain"
}

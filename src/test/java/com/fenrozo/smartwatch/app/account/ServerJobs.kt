package com.fenrozo.smartwatch.app.account

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.UserInfo
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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

    /** The logged-in user's profile as the server holds it. */
    fun serverProfile(): UserInfo {
        val user = currentUser()!!
        var info: UserInfo? = null
        AuthManager.getInstance().getUserInfo(user.userId!!, user.token!!, { info = it.data }, { throw AssertionError(it.errorMessage) })
        until("profile") { info != null }
        return info!!
    }

    /** Whether the server still answers this user id and token with a profile. */
    fun onServer(userId: String, token: String): Boolean {
        var answer: Boolean? = null
        AuthManager.getInstance().getUserInfo(userId, token, { answer = it.isSuccess && it.data != null }, { answer = false })
        until("profile answer") { answer != null }
        return answer!!
    }

    fun newEmail(domain: String = "example.com") = "user${System.nanoTime() % 1_000_000_000}@$domain"

    /** A zip of small entries of these names (a product-image package). */
    fun zip(vararg names: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            names.forEach {
                z.putNextEntry(ZipEntry(it))
                z.write(byteArrayOf(1, 2, 3))
                z.closeEntry()
            }
        }
        return out.toByteArray()
    }
}

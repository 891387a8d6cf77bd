package com.fenrozo.smartwatch.app.account

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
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

    fun currentUser() = runBlocking { AuthRepository.getInstance().getCurrentUser() }

    fun newEmail(domain: String = "example.com") = "user${System.nanoTime() % 1_000_000_000}@$domain"
}

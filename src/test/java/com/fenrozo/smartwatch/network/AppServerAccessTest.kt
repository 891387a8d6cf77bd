package com.fenrozo.smartwatch.network

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import com.fenrozo.smartwatch.network.model.auth.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandIns
import standin.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppServerAccessTest {
    @Before
    fun start() {
        com.blankj.utilcode.util.Utils.init(ApplicationProvider.getApplicationContext<android.app.Application>())
        StandIns.startAppServer(ApplicationProvider.getApplicationContext())
    }

    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no answer")
    }

    @Test
    fun loginNeedsActivationAndTheRightPassword() {
        val auth = AuthManager.getInstance()
        val email = "u${System.nanoTime()}@example.com"
        await<Any> { done -> auth.registerWithEmail(email, "Secret123", { done(it) }, { done(it) }) }
        val early = await<BaseResponse<LoginResponse>> { done -> auth.loginWithEmail(email, "Secret123", done, { throw AssertionError(it) }) }
        assertFalse(early.isSuccess)
        val link = AppServer.get().lastMailTo(email)!!.body.substringAfter(": ")
        java.net.URL(link).readBytes()
        val wrong = await<BaseResponse<LoginResponse>> { done -> auth.loginWithEmail(email, "Secret124", done, { throw AssertionError(it) }) }
        assertEquals(1005, wrong.error!!.code)
        val ok = await<BaseResponse<LoginResponse>> { done -> auth.loginWithEmail(email, "Secret123", done, { throw AssertionError(it) }) }
        assertTrue(ok.isSuccess)
        val token = ok.data!!.session!!.token
        val info = await<Any> { done -> auth.getUserInfo(ok.data!!.user!!.id, token, { done(it.data!!.email!!) }, { done(it) }) }
        assertEquals(email, info)
        ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("AiGadgetsPrefs", 0).edit().putString("user_token", token).commit()
        val cfg = await<AiAccessConfigApiResponse> { done -> auth.getAiAccessConfig("en", 0, done, { throw AssertionError(it) }) }
        val plain = AiAccessConfigDecryptor.decryptToAccessConfig(cfg)
        assertEquals(AppServer.get().aiAccess().lastCredential(), plain.credential)
        assertTrue(plain.expiresAtEpochSeconds!! > System.currentTimeMillis() / 1000)
    }
}

/*
 * Checks two rules the account flow depends on: the server's refusal message and the sealed AI
 * access config. setUp starts the app server, registers an account through RegisterViewModel,
 * waits for SUCCESS and activates it, so each test begins with a verified account. One test logs
 * in with a wrong password. The other logs in and fetches the config through AuthManager, then
 * opens it with AiAccessConfigDecryptor. It then shows that one flipped bit stops it from opening.
 */
package com.fenrozo.smartwatch.app.account

import android.util.Base64
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.ui.viewmodels.LoginViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.RegisterViewModel
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.appserver.AppServer

/** The rules the account jobs rest on: the password check and the sealed AI access config. */
@RunWith(RobolectricTestRunner::class)
class AccessRulesTest {
    private lateinit var server: AppServer
    /**
     * JUnit builds a new instance for each test, so every test registers under its own fresh
     * address.
     */
    private val email = ServerJobs.newEmail()

    @Before
    fun setUp() {
        server = ServerJobs.start()
        val register = RegisterViewModel()
        register.registerWithEmail(email, "Abc123", true)
        ServerJobs.until("registration") { register.registerState.value == RegisterViewModel.RegisterState.SUCCESS }
        ServerJobs.activate(server, email)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        val login = LoginViewModel()
        // Differs from the registered password only in its last character.
        login.loginWithEmail(email, "Abc124", true)
        ServerJobs.until("refusal") { login.loginState.value == LoginViewModel.LoginState.FAILED }
        assertEquals("Incorrect account or password", login.errorMessage.value)
    }

    @Test
    fun theAccessConfigOpensOnlyWithTheKeySentBesideIt() {
        val login = LoginViewModel()
        login.loginWithEmail(email, "Abc123", true)
        ServerJobs.until("login") { login.userInfoSaved.value == true }
        var response: AiAccessConfigApiResponse? = null
        // The success callback stores the response; the failure callback fails the test with the
        // server's error message.
        AuthManager.getInstance().getAiAccessConfig("en", 0, { response = it }, { fail(it.errorMessage) })
        ServerJobs.until("config") { response != null }
        val config = AiAccessConfigDecryptor.decryptToAccessConfig(response!!)
        // The credential inside the config must equal the one the server last issued.
        assertEquals(server.aiAccess().lastCredential(), config.credential)
        assertTrue(config.hasCompleteMultimodalEndpoints())
        assertTrue(config.expiresAtEpochSeconds!! > System.currentTimeMillis() / 1000)

        val sealed = Base64.decode(response!!.data, Base64.NO_WRAP)
        // Flips the lowest bit of the last byte of the decoded data, leaving the length unchanged.
        sealed[sealed.size - 1] = (sealed[sealed.size - 1].toInt() xor 1).toByte()
        val tampered = Base64.encodeToString(sealed, Base64.NO_WRAP)
        // runCatching turns whatever the decryptor throws into a failure. The test passes only if
        // the altered data, paired with the key from the same response, is rejected.
        assertTrue(runCatching { AiAccessConfigDecryptor.decryptToAccessConfig(response!!.key!!, tampered) }.isFailure)
    }
}

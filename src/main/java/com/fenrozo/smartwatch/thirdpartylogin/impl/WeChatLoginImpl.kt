/*
 * Drives a WeChat OAuth sign-in from the request to the user profile through one shared instance
 * per process. init creates and registers the SDK handle, login sends an authorization request
 * tagged with a fresh random state, and the SDK's reply comes back through handleIntent into
 * handleAuthResponse, handleAuthCancel or handleAuthError. A valid code then goes through two
 * chained background HTTP GETs, a token exchange and a profile fetch, each reporting its outcome
 * on the main thread. Every outcome goes to the one stored loginCallback, so init must run before
 * login, and a newer login replaces the callback of an earlier one.
 */
package com.fenrozo.smartwatch.thirdpartylogin.impl

import android.content.Context
import android.content.Intent
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.R
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult
import com.fenrozo.smartwatch.thirdpartylogin.model.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * WeChat Login Implementation
 */
class WeChatLoginImpl private constructor() {
    
    companion object {
        private const val TAG = "WeChatLoginImpl"
        private const val SCOPE = "snsapi_userinfo"
        /**
         * Fixed prefix for each generated state; only the random hex suffix added by
         * newRequestState tells one request from another.
         */
        private const val STATE = "wechat_sdk_demo_test"
        
        @Volatile
        private var instance: WeChatLoginImpl? = null
        
        /**
         * Double-checked locking: the unlocked read returns fast once the instance is set, and the
         * second check inside the lock stops two threads that both saw null from each creating an
         * instance. The volatile field makes the assigned reference visible to other threads.
         */
        fun getInstance(): WeChatLoginImpl {
            return instance ?: synchronized(this) {
                instance ?: WeChatLoginImpl().also { instance = it }
            }
        }
    }
    
    private var wxApi: IWXAPI? = null
    private var appId: String? = null
    /**
     * Holds the callback of the latest login that passed the install check. Every later result,
     * including results from background requests, goes to it until release sets it to null.
     */
    internal var loginCallback: LoginCallback? = null
    /**
     * Holds the state of the one outstanding request. It is volatile so a write by one thread is
     * seen by any thread that reads it later.
     */
    @Volatile
    private var pendingState: String? = null
    
    /**
     * Initialize WeChat SDK
     */
    fun init(context: Context, appId: String) {
        this.appId = appId
        wxApi = WXAPIFactory.createWXAPI(context, appId, true)
        // Until init runs, wxApi is null, so isWeChatInstalled returns false and login fails with
        // WECHAT_NOT_INSTALLED.
        wxApi?.registerApp(appId)
        HostLoggerRegistry.get().d(TAG, context.getString(R.string.wechat_sdk_init_complete, appId))
    }
    
    /**
     * Hands WeChat's callback intent to the SDK, which calls [handler] with the auth response.
     * Returns false before init, when there is no SDK instance.
     */
    internal fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean =
        wxApi?.handleIntent(intent, handler) ?: false

    /**
     * Check if WeChat is installed
     */
    fun isWeChatInstalled(): Boolean {
        // Comparing with true turns a null wxApi, before init or after release, into false.
        return wxApi?.isWXAppInstalled == true
    }
    
    /**
     * Start WeChat login
     */
    fun login(callback: LoginCallback) {
        // Fails at once on the caller's thread without storing the callback or a state, so any
        // earlier login's callback and pendingState are left in place.
        if (!isWeChatInstalled()) {
            callback.onFailure(
                LoginResult(
                    success = false,
                    errorCode = LoginErrorCode.WECHAT_NOT_INSTALLED.code,
                    errorMessage = "WeChat not installed"
                )
            )
            return
        }
        
        this.loginCallback = callback
        
        // Overwrites any older pending state, so a late reply to an earlier request fails the
        // check in handleAuthResponse.
        val requestState = newRequestState()
        pendingState = requestState
        
        val req = SendAuth.Req().apply {
            scope = SCOPE
            state = requestState
        }
        
        // The result of sendReq is not checked; the outcome arrives only later through
        // handleIntent.
        wxApi?.sendReq(req)
        HostLoggerRegistry.get().d(TAG, "Send WeChat login request")
    }
    
    /**
     * Handle authorization response
     */
    fun handleAuthResponse(code: String?, state: String?) {
        // The state is read and cleared before anything else, so each state is accepted once. If
        // login set "prefix_3fa0…" and that reply arrives, it passes; a second identical reply
        // finds null and is rejected as a mismatch.
        val expectedState = pendingState
        pendingState = null
        // A null expected state means no login is outstanding. A null incoming state never equals
        // a generated one.
        if (expectedState == null || state != expectedState) {
            HostLoggerRegistry.get().e(TAG, "WeChat login state mismatch")
            loginCallback?.onFailure(
                LoginResult(
                    success = false,
                    errorCode = LoginErrorCode.WECHAT_LOGIN_STATE_MISMATCH.code,
                    errorMessage = "Login state mismatch"
                )
            )
            return
        }
        
        // This check runs after the state check, so a mismatched reply never triggers a token
        // request. Because the state is already consumed, an empty code means a new login is
        // needed.
        if (code.isNullOrEmpty()) {
            HostLoggerRegistry.get().e(TAG, "WeChat login code is empty")
            loginCallback?.onFailure(
                LoginResult(
                    success = false,
                    errorCode = LoginErrorCode.WECHAT_LOGIN_CODE_EMPTY.code,
                    errorMessage = "Authorization code is empty"
                )
            )
            return
        }
        
        // Get Access Token using authorization code
        getAccessToken(code)
    }
    
    /**
     * Handle authorization cancel
     */
    fun handleAuthCancel() {
        // pendingState is not cleared here; it stays until the next handleAuthResponse reads it or
        // the next login overwrites it.
        loginCallback?.onCancel()
    }
    
    /**
     * Handle authorization error
     */
    fun handleAuthError(errorMessage: String) {
        // Every SDK error is reported as UNKNOWN_ERROR, carrying the message it was given.
        loginCallback?.onFailure(
            LoginResult(
                success = false,
                errorCode = LoginErrorCode.UNKNOWN_ERROR.code,
                errorMessage = errorMessage
            )
        )
    }
    
    /**
     * Get Access Token
     */
    private fun getAccessToken(code: String) {
        // Each call creates a new, untracked scope, so release does not stop the job. After
        // release its results reach a null loginCallback and are dropped by the safe calls.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appSecret = getAppSecret()
                // The query string is built by concatenation, with no URL encoding of the inserted
                // values.
                val tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                        "?appid=$appId" +
                        "&secret=$appSecret" +
                        "&code=$code" +
                        "&grant_type=authorization_code"
                
                val response = makeHttpRequest(tokenUrl)
                // Parsing runs on the main thread. A malformed body makes JSONObject throw, and
                // the catch below reports it as UNKNOWN_ERROR.
                withContext(Dispatchers.Main) {
                    if (response != null) {
                        val json = JSONObject(response)
                        // Success is decided by the presence of access_token. A body without it
                        // passes its errmsg on. A missing openid makes getString throw, which
                        // lands in the catch.
                        if (json.has("access_token")) {
                            val accessToken = json.getString("access_token")
                            val openId = json.getString("openid")
                            // getUserInfo launches its own IO coroutine, so this main-thread block
                            // returns at once.
                            getUserInfo(accessToken, openId)
                        } else {
                            val errorMsg = json.optString("errmsg", "Failed to get access token")
                            loginCallback?.onFailure(
                                LoginResult(
                                    success = false,
                                    errorCode = LoginErrorCode.WECHAT_ACCESS_TOKEN_ERROR.code,
                                    errorMessage = errorMsg
                                )
                            )
                        }
                    } else {
                        // A null from makeHttpRequest covers both a non-200 status and any I/O
                        // exception.
                        loginCallback?.onFailure(
                            LoginResult(
                                success = false,
                                errorCode = LoginErrorCode.NETWORK_ERROR.code,
                                errorMessage = "Network request failed"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    HostLoggerRegistry.get().e(TAG, "Get access token exception", e)
                    loginCallback?.onFailure(
                        LoginResult(
                            success = false,
                            errorCode = LoginErrorCode.UNKNOWN_ERROR.code,
                            errorMessage = e.message ?: "Unknown error"
                        )
                    )
                }
            }
        }
    }
    
    /**
     * Get user information
     */
    private fun getUserInfo(accessToken: String, openId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val userInfoUrl = "https://api.weixin.qq.com/sns/userinfo" +
                        "?access_token=$accessToken" +
                        "&openid=$openId"
                
                val response = makeHttpRequest(userInfoUrl)
                withContext(Dispatchers.Main) {
                    if (response != null) {
                        val json = JSONObject(response)
                        // The presence of openid marks a valid profile. Missing text fields become
                        // empty strings through optString, and a missing sex becomes 0.
                        if (json.has("openid")) {
                            val userInfo = UserInfo(
                                openId = json.getString("openid"),
                                nickname = json.optString("nickname"),
                                avatar = json.optString("headimgurl"),
                                gender = json.optInt("sex", 0),
                                country = json.optString("country"),
                                province = json.optString("province"),
                                city = json.optString("city"),
                                unionId = json.optString("unionid"),
                                userId = json.getString("openid"),
                                accessToken = accessToken
                            )
                            
                            val loginResult = LoginResult(
                                success = true,
                                userInfo = userInfo,
                                errorCode = LoginErrorCode.LOGIN_SUCCESS.code,
                                errorMessage = "Login successful"
                            )
                            
                            loginCallback?.onSuccess(loginResult)
                        } else {
                            val errorMsg = json.optString("errmsg", "Failed to get user information")
                            loginCallback?.onFailure(
                                LoginResult(
                                    success = false,
                                    errorCode = LoginErrorCode.WECHAT_USER_INFO_ERROR.code,
                                    errorMessage = errorMsg
                                )
                            )
                        }
                    } else {
                        loginCallback?.onFailure(
                            LoginResult(
                                success = false,
                                errorCode = LoginErrorCode.NETWORK_ERROR.code,
                                errorMessage = "Network request failed"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    HostLoggerRegistry.get().e(TAG, "Get user information exception", e)
                    loginCallback?.onFailure(
                        LoginResult(
                            success = false,
                            errorCode = LoginErrorCode.UNKNOWN_ERROR.code,
                            errorMessage = e.message ?: "Unknown error"
                        )
                    )
                }
            }
        }
    }
    
    /**
     * Create a per-request OAuth state value
     */
    private fun newRequestState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // Each byte gives two lowercase hex digits, with negative bytes taken modulo 256: 0x0a
        // gives "0a" and -1 gives "ff". So 16 bytes add 32 characters after the prefix and
        // underscore.
        return STATE + "_" + bytes.joinToString("") { "%02x".format(it) }
    }
    
    /**
     * Get App Secret
     */
    private fun getAppSecret(): String {
        return "YOUR_WECHAT_APP_SECRET"
    }
    
    /**
     * Make HTTP request
     */
    private fun makeHttpRequest(urlString: String): String? {
        return try {
            val url = URL(urlString)
            // The cast holds for both http and https URLs, since the https connection class
            // extends HttpURLConnection.
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            
            try {
                // Reading responseCode sends the request. Any status other than 200 yields null
                // without reading the body.
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val response = StringBuilder()
                    try {
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            response.append(line)
                        }
                    } finally {
                        // The finally block closes the streams even if reading throws partway.
                        reader.close()
                        inputStream.close()
                    }
                    response.toString()
                } else {
                    null
                }
            } finally {
                // disconnect runs even when reading the status or the body throws; the outer catch
                // then logs the error and returns null.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Every failure collapses to null, which both callers report as NETWORK_ERROR.
            HostLoggerRegistry.get().e(TAG, "HTTP request exception", e)
            null
        }
    }
    
    /**
     * Release resources
     */
    fun release() {
        // pendingState is not cleared here. isWeChatInstalled returns false, so login fails, until
        // init runs again.
        wxApi = null
        loginCallback = null
    }
}

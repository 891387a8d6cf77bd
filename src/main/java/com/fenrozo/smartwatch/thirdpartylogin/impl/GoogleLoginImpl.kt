/*
 * Wraps the Google Sign-In client as one shared instance and turns its results into the module's
 * LoginResult callbacks. init builds a client that asks for email and basic profile, and keeps the
 * application context. login only checks state and stores the callback; it does not show any UI.
 * The caller then starts getSignInIntent from an Activity with RC_SIGN_IN and passes the returned
 * task to handleSignInResult, which reports through the stored callback. context, the client and
 * the callback live in fields shared by every method, and release clears all three.
 */
package com.fenrozo.smartwatch.thirdpartylogin.impl

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.thirdpartylogin.callback.LoginCallback
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginErrorCode
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginResult
import com.fenrozo.smartwatch.thirdpartylogin.model.UserInfo

/**
 * Google登录实现
 * 基于Google Sign-In SDK实现Google登录功能
 */
class GoogleLoginImpl {

    companion object {
        private const val TAG = "GoogleLoginImpl"
        /**
         * Request code that ThirdPartyLoginManagerImpl.handleActivityResult compares against, so
         * the Activity must start the sign-in intent with this same value or the result is never
         * routed back here.
         */
        const val RC_SIGN_IN = 9001

        /**
         * Volatile together with the second null check inside the lock in getInstance means racing
         * threads create only one instance, and each thread sees it once it is assigned.
         */
        @Volatile
        private var INSTANCE: GoogleLoginImpl? = null

        fun getInstance(): GoogleLoginImpl {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GoogleLoginImpl().also { INSTANCE = it }
            }
        }
    }

    /**
     * These three fields are set by init and login and read by the later calls; a result handled
     * before login ran finds loginCallback null and reaches no one.
     */
    private var context: Context? = null
    private var googleSignInClient: GoogleSignInClient? = null
    private var loginCallback: LoginCallback? = null

    /**
     * 初始化Google Sign-In
     * @param context 应用上下文
     * @param serverClientId 后端服务器客户端ID
     */
    fun init(context: Context, serverClientId: String? = null) {
        // Storing the application context keeps this long-lived instance from holding an Activity.
        this.context = context.applicationContext

        HostLoggerRegistry.get().d(TAG, "Initializing Google Sign-In with client ID: $serverClientId")
        HostLoggerRegistry.get().d(TAG, "Package name: ${context.packageName}")

        // 最小化配置：只请求邮箱和基本资料
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .build()

        // Each init call replaces the client, and later calls use the new one.
        googleSignInClient = GoogleSignIn.getClient(context, gso)
        HostLoggerRegistry.get().d(TAG, "Google Sign-In initialized with minimal configuration")
    }

    /**
     * 检查Google Play Services是否可用
     */
    fun isGooglePlayServicesAvailable(): Boolean {
        // Returns false before init (context null) or if the check throws; only
        // ConnectionResult.SUCCESS counts, so any other status code also gives false.
        return try {
            context?.let { ctx ->
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx)
                resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS
            } ?: false
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "Check Google Play Services availability exception", e)
            false
        }
    }

    /**
     * 执行Google登录
     * @param callback 登录回调
     */
    fun login(callback: LoginCallback) {
        // Failures here go to the callback passed in, and the method returns before storing it, so
        // any earlier stored callback stays in place.
        if (this.context == null || googleSignInClient == null) {
            callback.onFailure(LoginResult(
                success = false,
                errorCode = LoginErrorCode.GOOGLE_NOT_INITIALIZED.code,
                errorMessage = "Google Sign-In not initialized"
            ))
            return
        }

        // 检查Google Play Services是否可用
        if (!isGooglePlayServicesAvailable()) {
            callback.onFailure(LoginResult(
                success = false,
                errorCode = LoginErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE.code,
                errorMessage = "Google Play Services not available"
            ))
            return
        }

        // 保存回调以便在onActivityResult中使用
        this.loginCallback = callback

        HostLoggerRegistry.get().d(TAG, "Ready to sign in with Google")

        // 注意：实际的登录操作需要在Activity中调用，通过getSignInIntent()获取Intent
    }

    /**
     * 获取Google登录Intent
     * 这个方法需要在Activity中调用
     */
    fun getSignInIntent(): Intent? {
        // Null before init or after release; the caller must handle that before starting an
        // Activity.
        return googleSignInClient?.signInIntent
    }

    /**
     * 处理Google登录结果
     * @param task Google Sign-In任务结果
     */
    fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException for a failed sign-in, so only a successful task
            // reaches the UserInfo mapping.
            val account = task.getResult(ApiException::class.java)
            getUserInfoFromAccount(account!!)
        } catch (e: ApiException) {
            HostLoggerRegistry.get().e(TAG, "Sign-in failed with status code: ${e.statusCode}", e)

            // CANCELED maps to onCancel with no LoginResult, NETWORK_ERROR maps to the
            // NETWORK_ERROR code, and DEVELOPER_ERROR and any other status map to
            // GOOGLE_SIGN_IN_FAILED with different messages.
            when (e.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> {
                    HostLoggerRegistry.get().e(TAG, "Network error during sign in")
                    loginCallback?.onFailure(LoginResult(
                        success = false,
                        errorCode = LoginErrorCode.NETWORK_ERROR.code,
                        errorMessage = "Network error: ${e.message}"
                    ))
                }
                CommonStatusCodes.CANCELED -> {
                    HostLoggerRegistry.get().e(TAG, "User canceled sign in")
                    loginCallback?.onCancel()
                }
                CommonStatusCodes.DEVELOPER_ERROR -> {
                    HostLoggerRegistry.get().e(TAG, "Developer error - check SHA-1 fingerprint and google-services.json")
                    loginCallback?.onFailure(LoginResult(
                        success = false,
                        errorCode = LoginErrorCode.GOOGLE_SIGN_IN_FAILED.code,
                        errorMessage = "配置错误: 请检查SHA-1指纹和google-services.json文件"
                    ))
                }
                else -> {
                    HostLoggerRegistry.get().e(TAG, "Sign-in failed with status code: ${e.statusCode}", e)
                    loginCallback?.onFailure(LoginResult(
                        success = false,
                        errorCode = LoginErrorCode.GOOGLE_SIGN_IN_FAILED.code,
                        errorMessage = "Sign-in failed: ${e.statusCode} - ${e.message}"
                    ))
                }
            }
        }
    }

    /**
     * 获取最后登录的账号
     */
    fun getLastSignedInAccount(): GoogleSignInAccount? {
        // Returns null when init has not run or release has cleared the client; context!! relies
        // on init setting context and client together.
        return try {
            if (googleSignInClient != null) {
                GoogleSignIn.getLastSignedInAccount(context!!)
            } else {
                null
            }
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "Get last signed in account exception", e)
            null
        }
    }

    /**
     * 从Google账号信息中获取用户信息
     */
    private fun getUserInfoFromAccount(account: GoogleSignInAccount) {
        // Missing account fields become empty strings, the account id fills openId, userId and
        // unionId alike, and the ID token, if any, goes into accessToken.
        val userInfo = UserInfo(
            openId = account.id ?: "",
            nickname = account.displayName ?: "",
            avatar = account.photoUrl?.toString() ?: "",
            gender = 0, // Google不直接提供性别信息
            country = "",
            province = "",
            city = "",
            userId = account.id ?: "",
            unionId = account.id ?: "",
            accessToken = account.idToken ?: ""
        )

        val result = LoginResult(
            success = true,
            errorCode = LoginErrorCode.LOGIN_SUCCESS.code,
            errorMessage = "Login successful",
            userInfo = userInfo
        )

        // The stored callback is not cleared here, so it stays in place until login stores another
        // or release runs.
        loginCallback?.onSuccess(result)

        HostLoggerRegistry.get().d(TAG, "Google login successful: ${userInfo.nickname}")
    }

    /**
     * 登出
     */
    fun signOut() {
        // Runs asynchronously; its outcome is only logged and never reported to a callback.
        googleSignInClient?.signOut()?.addOnCompleteListener { task ->
            // Sign out completed
            HostLoggerRegistry.get().d(TAG, "Google Sign-Out completed")
        }
    }

    /**
     * 撤销访问权限
     */
    fun revokeAccess() {
        // Also asynchronous and log-only; it does nothing when no client exists.
        googleSignInClient?.revokeAccess()?.addOnCompleteListener {
            // Access revoked
            HostLoggerRegistry.get().d(TAG, "Google revoke access completed")
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // After this, login reports GOOGLE_NOT_INITIALIZED until init runs again.
        googleSignInClient = null
        context = null
        loginCallback = null
    }
}

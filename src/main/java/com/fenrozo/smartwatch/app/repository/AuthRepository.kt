/*
 * Wraps the callback-based authentication calls of a shared AuthManager (email and mobile login,
 * email registration, user-info lookup and social login) into RxJava Single values. Each method
 * returns a Single.create whose emitter is completed by the success or error callback it hands to
 * AuthManager. Every error becomes a plain Exception that carries only the NetworkError's
 * errorMessage. Social login first maps the third-party UserInfo and LoginType into a private
 * parameter object, then forwards its fields. One lazily created instance is shared through
 * getInstance.
 */
package com.fenrozo.smartwatch.app.repository

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.EmailRegisterResponse
import com.fenrozo.smartwatch.network.model.auth.LoginResponse
import com.fenrozo.smartwatch.thirdpartylogin.model.LoginType
import com.fenrozo.smartwatch.thirdpartylogin.model.UserInfo
import io.reactivex.Single

/**
 * 认证数据仓库
 * 封装用户认证相关的数据请求逻辑
 */
class AuthRepository private constructor() {

    /**
     * Fetched once per repository; since the repository is a singleton, every method here uses
     * this same AuthManager.
     */
    private val authManager = AuthManager.getInstance()

    /**
     * 邮箱登录
     * @param email 邮箱
     * @param password 密码
     * @return Single<BaseResponse<LoginResponse>> 登录响应
     */
    fun emailLogin(email: String, password: String): Single<BaseResponse<LoginResponse>> {
        // The login request is only sent when the Single is subscribed, and each new subscription
        // sends a new request.
        return Single.create { emitter ->
            // 调用AuthManager的邮箱登录方法
            authManager.loginWithEmail(email, password, { response ->
                emitter.onSuccess(response)
                // Runs only on the success path, after the response has been emitted; a failed
                // login leaves the stored "user_password" value unchanged.
                SPManager.putString("user_password", password)
            }, { networkError: NetworkError ->
                emitter.onError(Exception(networkError.errorMessage))
            })
        }
    }

    /**
     * The return type spells out the network-model UserInfo in full because the imported name
     * UserInfo refers to the third-party login model.
     */
    fun getLoginUserInfo(userId: String, token: String, ): Single<BaseResponse<com.fenrozo.smartwatch.network.model.auth.UserInfo>> {
        return Single.create { emitter ->

            authManager.getUserInfo(userId, token, {
                AppLog.i("getLoginUserInfo", "getLoginUserInfo: $it")
                emitter.onSuccess(it)
            }, { networkError: NetworkError ->
                AppLog.i("getLoginUserInfo", "getLoginUserInfo: $networkError")
                // The NetworkError is logged whole, but subscribers receive only its errorMessage;
                // any other fields are dropped here.
                emitter.onError(Exception(networkError.errorMessage))
            })
        }
    }

    /**
     * 手机号登录
     * @param mobile 手机号
     * @param password 密码
     * @return Single<BaseResponse<LoginResponse>> 登录响应
     */
    fun mobileLogin(mobile: String, password: String): Single<BaseResponse<LoginResponse>> {
        return Single.create { emitter ->
            // 调用AuthManager的手机号登录方法
            authManager.loginWithMobile(mobile, password, { response ->
                emitter.onSuccess(response)
            }, { networkError: NetworkError ->
                emitter.onError(Exception(networkError.errorMessage))
            })
        }
    }

    /**
     * 邮箱注册
     * @param email 邮箱
     * @param password 密码
     * @return Single<BaseResponse<EmailRegisterResponse>> 注册响应
     */
    fun registerOfEmail(email: String, password: String): Single<BaseResponse<EmailRegisterResponse>> {
        // Logs both outcomes at info level under the "registerOfEmail" tag before passing them to
        // the emitter.
        return Single.create { emitter ->
            authManager.registerWithEmail(email, password, onSuccess = { response ->
                AppLog.i("registerOfEmail", "onSuccess: $response")
                emitter.onSuccess(response)
            }, onError = { networkError: NetworkError ->
                AppLog.i("registerOfEmail", "onError: $networkError")
                emitter.onError(Exception(networkError.errorMessage))
            })
        }
    }
    /**
     * Mirrors registerOfEmail but calls registerWithEmailEN; its logs reuse the "registerOfEmail"
     * tag, so the tag alone does not show which variant produced a line.
     */
    fun registerOfEmailEN(email: String, password: String): Single<BaseResponse<EmailRegisterResponse>> {
        return Single.create { emitter ->
            authManager.registerWithEmailEN(email, password, onSuccess = { response ->
                AppLog.i("registerOfEmail", "onSuccess: $response")
                emitter.onSuccess(response)
            }, onError = { networkError: NetworkError ->
                AppLog.i("registerOfEmail", "onError: $networkError")
                emitter.onError(Exception(networkError.errorMessage))
            })
        }
    }


    /**
     * 第三方登录（微信、QQ、微博等）
     * @param userInfo 用户信息
     * @param loginType 登录类型（WECHAT、QQ、WEIBO等）
     * @return Single<BaseResponse<LoginResponse>> 登录响应
     */
    fun socialLogin(
        userInfo: UserInfo,
        loginType: LoginType
    ): Single<BaseResponse<LoginResponse>> {
        // The parameters are built inside the create block, so the mapping runs at subscription
        // time, and Single.create reports any exception thrown while building them as an error.
        return Single.create { emitter ->
            // 根据登录类型构建请求参数
            val params = buildSocialLoginParams(userInfo, loginType)

            authManager.socialLogin(
                uid = params.uid,
                socialSource = params.socialSource,
                nickname = params.nickname,
                sex = params.sex,
                type = params.type,
                avatar = params.avatar,
                onSuccess = { response ->
                    emitter.onSuccess(response)
                },
                onError = { networkError: NetworkError ->
                    emitter.onError(Exception(networkError.errorMessage))
                }
            )
        }
    }

    /**
     * 构建第三方登录参数
     * 根据不同的登录类型，构建对应的请求参数
     */
    private fun buildSocialLoginParams(
        userInfo: UserInfo,
        loginType: LoginType
    ): SocialLoginParams {
        // Picks the source code per platform: WECHAT "1", QQ "2", WEIBO "3", FACEBOOK "4", any
        // other type "0". Every branch sends type 1, sex 0 when gender is null, and an empty
        // avatar when none is given. For example, QQ with a null nickname and gender gives
        // socialSource "2", nickname "QQ用户" and sex 0.
        return when (loginType) {
            LoginType.WECHAT -> {
                // WeChat is the only branch that prefers unionId, then openId, then userId. With
                // unionId null and openId "o1", uid becomes "o1".
                SocialLoginParams(
                    uid = userInfo.unionId
                        ?: userInfo.openId
                        ?: userInfo.userId,
                    socialSource = "1",
                    nickname = userInfo.nickname ?: "微信用户",
                    sex = userInfo.gender?.toInt() ?: 0,
                    type = 1,
                    avatar = userInfo.avatar ?: ""
                )
            }
            LoginType.QQ -> {
                SocialLoginParams(
                    uid = userInfo.userId,
                    socialSource = "2",
                    nickname = userInfo.nickname ?: "QQ用户",
                    sex = userInfo.gender?.toInt() ?: 0,
                    type = 1,
                    avatar = userInfo.avatar ?: ""
                )
            }
            LoginType.WEIBO -> {
                SocialLoginParams(
                    uid = userInfo.userId,
                    socialSource = "3",
                    nickname = userInfo.nickname ?: "微博用户",
                    sex = userInfo.gender?.toInt() ?: 0,
                    type = 1,
                    avatar = userInfo.avatar ?: ""
                )
            }
            LoginType.FACEBOOK -> {
                SocialLoginParams(
                    uid = userInfo.userId,
                    socialSource = "4",
                    nickname = userInfo.nickname ?: "Facebook用户",
                    sex = userInfo.gender?.toInt() ?: 0,
                    type = 1,
                    avatar = userInfo.avatar ?: ""
                )
            }
            else -> {
                // Catches any LoginType not listed above and gives it the generic nickname "用户".
                SocialLoginParams(
                    uid = userInfo.userId,
                    socialSource = "0",
                    nickname = userInfo.nickname ?: "用户",
                    sex = userInfo.gender?.toInt() ?: 0,
                    type = 1,
                    avatar = userInfo.avatar ?: ""
                )
            }
        }
    }

    /**
     * 第三方登录参数数据类
     */
    private data class SocialLoginParams(
        val uid: String,
        val socialSource: String,
        val nickname: String,
        val sex: Int,
        val type: Int,
        val avatar: String
    )

    companion object {
        /**
         * Makes a write of the instance visible to threads that read it on the lock-free path in
         * getInstance.
         */
        @Volatile
        private var instance: AuthRepository? = null

        /**
         * 获取 AuthRepository 单例实例
         */
        fun getInstance(): AuthRepository {
            // Double-checked locking: the first check avoids locking once the instance exists. The
            // second check, made inside the lock, stops two threads that both saw null from each
            // creating an instance.
            return instance ?: synchronized(this) {
                instance ?: AuthRepository().also { instance = it }
            }
        }
    }
}

package com.fenrozo.smartwatch.network.manager

import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.api.AuthApiService
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.ErrorType
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import com.fenrozo.smartwatch.network.model.auth.AiImageEditConfigResponse
import com.fenrozo.smartwatch.network.model.auth.Conversation
import com.fenrozo.smartwatch.network.model.auth.EmailRegisterResponse
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse
import com.fenrozo.smartwatch.network.model.auth.LoginResponse
import com.fenrozo.smartwatch.network.model.auth.UpdateUserInfoResponse
import com.fenrozo.smartwatch.network.model.auth.UserInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 账户与 AI 配置接口的回调式封装（[AuthApiService]），回调在主线程
 *
 * 需要用户身份的接口带 `Authorization: Bearer <token>`；未显式传入令牌时用当前登录用户的令牌。
 */
class AuthManager private constructor() {

    private val api: AuthApiService
        get() = NetworkManager.getInstance().getAuthApiService()

    private fun bearer(token: String): String = if (token.isEmpty() || token.startsWith("Bearer ")) token else "Bearer $token"

    /** 空字符串：由 NetworkManager 补上当前登录用户的令牌 */
    private val currentUser = ""

    private fun <T> call(source: Observable<T>, onSuccess: (T) -> Unit, onError: (NetworkError) -> Unit) {
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(NetworkManager.toNetworkError(it)) })
    }

    /** success=false 的响应按服务端错误交给 onError（供只写了成功分支的调用方） */
    private fun <T> callChecked(source: Observable<BaseResponse<T>>, onSuccess: (BaseResponse<T>) -> Unit, onError: (NetworkError) -> Unit) {
        call(source, { response ->
            if (response.success) onSuccess(response)
            else onError(NetworkError(response.errorOrDefault.code, response.errorOrDefault.message,
                if (response.errorOrDefault.code == 401) ErrorType.AUTH_ERROR else ErrorType.SERVER_ERROR))
        }, onError)
    }

    // ==================== 登录 / 注册 ====================

    fun loginWithEmail(email: String, password: String, onSuccess: (BaseResponse<LoginResponse>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.loginWithEmail("", email, password), onSuccess, onError)

    fun loginWithMobile(mobile: String, password: String, onSuccess: (BaseResponse<LoginResponse>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.loginWithMobile("", mobile, password), onSuccess, onError)

    fun registerWithEmail(email: String, password: String, onSuccess: (BaseResponse<EmailRegisterResponse>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.registerWithEmail("", email, password, SOURCE_APP, TYPE_EMAIL), onSuccess, onError)

    fun registerWithEmailEN(email: String, password: String, onSuccess: (BaseResponse<EmailRegisterResponse>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.registerWithEmailEN("", email, password, SOURCE_APP, TYPE_EMAIL), onSuccess, onError)

    fun socialLogin(
        uid: String, socialSource: String, nickname: String, sex: Int, type: Int, avatar: String,
        onSuccess: (BaseResponse<LoginResponse>) -> Unit, onError: (NetworkError) -> Unit
    ) = call(api.socialLogin("", uid, socialSource, SOURCE_APP, nickname, sex, type, avatar), onSuccess, onError)

    // ==================== 用户资料 ====================

    fun getUserInfo(userId: String, token: String, onSuccess: (BaseResponse<UserInfo>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.getUserInfo(bearer(token), userId), onSuccess, onError)

    /**
     * 修改部分资料：读取服务器上的当前资料，只替换传入的字段后整体提交
     */
    fun updateUserInfoPartial(
        userId: Long,
        token: String,
        nickname: String? = null,
        sex: Int? = null,
        birthday: String? = null,
        avatar: String? = null,
        onSuccess: (BaseResponse<UpdateUserInfoResponse>) -> Unit,
        onError: (NetworkError) -> Unit
    ) {
        val auth = bearer(token)
        val update = api.getUserInfo(auth, userId.toString()).flatMap { current ->
            val u = current.data
                ?: return@flatMap Observable.just(BaseResponse<UpdateUserInfoResponse>(null, false, current.error))
            api.updateUserInfo(
                auth, userId.toString(), "",
                nickname ?: u.nickname.orEmpty(), sex ?: u.sex, birthday ?: u.birthday.orEmpty(),
                u.height, u.weight, u.targetSteps, u.targetSleep, u.sitRemind, u.distanceUnit, u.weightUnit, u.heightUnit,
                u.mobile.orEmpty(), avatar ?: u.avatar.orEmpty()
            )
        }
        call(update, onSuccess, onError)
    }

    fun changePassword(userId: Long, oldPassword: String, newPassword: String, onSuccess: (BaseResponse<Any>) -> Unit, onError: (NetworkError) -> Unit) =
        callChecked(api.updatePassword(currentUser, userId, oldPassword, newPassword), onSuccess, onError)

    /** 服务端在 data 中给出结果说明（字符串） */
    @Suppress("UNCHECKED_CAST")
    fun deleteAccount(token: String, onSuccess: (BaseResponse<String>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.deleteAccount(bearer(token)).map { it as BaseResponse<String> }, onSuccess, onError)

    /** 七牛上传凭证：回调 (domain, token) */
    fun getQiNiuUploadToken(onSuccess: (String, String) -> Unit, onError: (NetworkError) -> Unit) =
        callChecked(api.getQiNiuUploadToken(currentUser), { response ->
            val data = response.data
            if (data != null) onSuccess(data.domain, data.token)
            else onError(NetworkError(-1, "empty upload token", ErrorType.PARSE_ERROR))
        }, onError)

    // ==================== AI 会话 ====================

    fun getAiConversationList(token: String, deviceId: String, onSuccess: (BaseResponse<List<Conversation>>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.getAiConversationList(bearer(token), deviceId), onSuccess, onError)

    fun clearAiConversationData(token: String, deviceId: String, onSuccess: (BaseResponse<Any>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.clearAiConversationData(bearer(token), deviceId), onSuccess, onError)

    // ==================== AI / 眼镜配置 ====================

    /**
     * AI 接入配置（data 为加密配置，key 为其密钥，见 app.security.AiAccessConfigDecryptor）
     * @param voiceCmd 设备支持语音动作时为 0，否则 1；null 不带该参数
     */
    fun getAiAccessConfig(
        userLang: String,
        voiceCmd: Int? = null,
        onSuccess: (AiAccessConfigApiResponse) -> Unit,
        onError: (NetworkError) -> Unit
    ) = call(api.getAiAccessConfig(currentUser, userLang, voiceCmd), onSuccess, onError)

    /** 调用方也写作 (userLang, onSuccess, onFailure) */
    fun getAiAccessConfig(userLang: String, onSuccess: (AiAccessConfigApiResponse) -> Unit, onFailure: (NetworkError) -> Unit) =
        getAiAccessConfig(userLang, null, onSuccess, onFailure)

    fun getAiImageEditConfig(onSuccess: (AiImageEditConfigResponse) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.getAiImageEditConfig(currentUser), onSuccess, onError)

    fun getGlassLanguages(onSuccess: (BaseResponse<List<GlassLanguageResponse>>) -> Unit, onError: (NetworkError) -> Unit) =
        call(api.getGlassLanguage(currentUser), onSuccess, onError)

    companion object {
        /** 注册来源：App */
        private const val SOURCE_APP = 1

        /** 注册类型：邮箱 */
        private const val TYPE_EMAIL = 2

        @Volatile
        private var INSTANCE: AuthManager? = null

        @JvmStatic
        fun getInstance(): AuthManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AuthManager().also { INSTANCE = it }
        }

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: AuthManager get() = getInstance()
    }
}

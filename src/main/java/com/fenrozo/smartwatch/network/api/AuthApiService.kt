/*
 * Declares the account and user-data endpoints as a Retrofit interface: SMS codes, phone and email
 * registration, login, logout, profile fetch and update, password changes, daily sign-in, upload
 * tokens, AI conversation records, AI configuration and glass languages. Every method takes an
 * Authorization header as its first argument. POSTs marked @FormUrlEncoded send their @Field
 * values as a form body, while GETs pass values through @Query or @Path. Most calls wrap their
 * payload in BaseResponse, but getAiAccessConfig and getAiImageEditConfig return their own
 * response types directly, so callers must unwrap those two differently. Each path starts with
 * "/", so Retrofit resolves it from the host of the base URL and ignores any path segment the base
 * URL carries.
 */
package com.fenrozo.smartwatch.network.api

import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.auth.AiAccessConfigApiResponse
import com.fenrozo.smartwatch.network.model.auth.AiImageEditConfigResponse
import com.fenrozo.smartwatch.network.model.auth.Conversation
import com.fenrozo.smartwatch.network.model.auth.EmailActivationResponse
import com.fenrozo.smartwatch.network.model.auth.EmailRegisterResponse
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse
import com.fenrozo.smartwatch.network.model.auth.LoginResponse
import com.fenrozo.smartwatch.network.model.auth.QiNiuTokenResponse
import com.fenrozo.smartwatch.network.model.auth.RegisterResponse
import com.fenrozo.smartwatch.network.model.auth.ResetPasswordResponse
import com.fenrozo.smartwatch.network.model.auth.SignInHistory
import com.fenrozo.smartwatch.network.model.auth.SignInInfo
import com.fenrozo.smartwatch.network.model.auth.SimultaneousTranslationResponse
import com.fenrozo.smartwatch.network.model.auth.UpdatePhoneResponse
import com.fenrozo.smartwatch.network.model.auth.UpdateUserInfoResponse
import com.fenrozo.smartwatch.network.model.auth.UserInfo
import com.fenrozo.smartwatch.network.model.auth.UserSignInResponse
import com.fenrozo.smartwatch.network.model.auth.VerificationCodeResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 认证相关API服务
 */
interface AuthApiService {
    
    /**
     * 发送手机验证码
     */
    @FormUrlEncoded
    @POST("/api/v1/sms/verifycode/send")
    fun sendSmsCode(
        @Header("Authorization") authorization: String,
        @Field("mobile") mobile: String
    ): Observable<BaseResponse<VerificationCodeResponse>>
    
    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("/api/v1/register")
    fun register(
        @Header("Authorization") authorization: String,
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("source") source: String,
        @Field("code") code: Int,
        @Field("type") type: String
    ): Observable<BaseResponse<RegisterResponse>>
    
    /**
     * 邮箱注册
     */
    @FormUrlEncoded
    @POST("/api/v1/register/email")
    fun registerWithEmail(
        @Header("Authorization") authorization: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("source") source: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<EmailRegisterResponse>>
    
    /**
     * 邮箱注册 V2 (英文环境)
     */
    @FormUrlEncoded
    @POST("/api/v2/register/email")
    fun registerWithEmailEN(
        @Header("Authorization") authorization: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("source") source: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<EmailRegisterResponse>>
    
    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/api/v1/login")
    fun loginWithMobile(
        @Header("Authorization") authorization: String,
        @Field("mobile") mobile: String,
        @Field("password") password: String
    ): Observable<BaseResponse<LoginResponse>>
    
    /**
     * 邮箱登录
     */
    @FormUrlEncoded
    @POST("/api/v1/login/email")
    fun loginWithEmail(
        @Header("Authorization") authorization: String,
        @Field("email") email: String,
        @Field("password") password: String
    ): Observable<BaseResponse<LoginResponse>>
    
    /**
     * Third-party login returns the same LoginResponse as the mobile and email logins, so callers
     * can handle all three results on one path. Here source is sent as an Int, as in the two email
     * registration calls, while the phone register call sends it as a String. Every parameter is a
     * non-null Kotlin type, so all seven form fields are always present in the request body.
     */
    @FormUrlEncoded
    @POST("/api/v1/social/login")//第三方登录
    fun socialLogin(
        @Header("Authorization") authorization: String,
        @Field("uid") uid: String,
        @Field("socialSource") socialSource: String,
        @Field("source") source: Int,
        @Field("nickname") nickname: String,
        @Field("sex") sex: Int,
        @Field("type") type: Int,
        @Field("avatar") avatar: String
    ): Observable<BaseResponse<LoginResponse>>
    
    /**
     * 退出登录
     */
    @GET("/api/v1/logout")
    fun logout(
        @Header("Authorization") userAuthorization: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("/api/v2/user/update")
    fun updateUserInfo(
        @Header("Authorization") userAuthorization: String,
        @Field("userid") userid: String,
        @Field("sign") sign: String,
        @Field("nickname") nickname: String,
        @Field("sex") sex: Int,
        @Field("birthday") birthday: String,
        @Field("height") height: Int,
        @Field("weight") weight: Int,
        @Field("target_steps") targetSteps: Int,
        @Field("target_sleep") targetSleep: Int,
        @Field("sit_remind") sitRemind: Int,
        @Field("distance_unit") distanceUnit: Int,
        @Field("weightUnit") weightUnit: Int,
        @Field("height_unit") heightUnit: Int,
        @Field("mobile") mobile: String,
        @Field("avatar") avatar: String
    ): Observable<BaseResponse<UpdateUserInfoResponse>>
    
    /**
     * 获取用户信息
     */
    @GET("/api/v1/user/{userid}")
    fun getUserInfo(
        @Header("Authorization") userAuthorization: String,
        @Path("userid") userId: String
    ): Observable<BaseResponse<UserInfo>>
    
    /**
     * 通过手机号验证码重置密码
     */
    @FormUrlEncoded
    @POST("/api/v1/user/password/callback")
    fun resetPassword(
        @Header("Authorization") authorization: String,
        @Field("type") type: Long,
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): Observable<BaseResponse<ResetPasswordResponse>>
    
    /**
     * 通过邮箱重置密码
     */
    @FormUrlEncoded
    @POST("/api/v1/user/password/reset")
    fun resetPasswordByEmail(
        @Header("Authorization") authorization: String,
        @Field("email") email: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * Sign-in for one day. The time string is sent exactly as given, and no date format is checked
     * on the client side. The user id is a Long here, as in getSignInInfo and getSignInHistory,
     * which read back the same records. Elsewhere the id is an Int in updatePhoneNumber and a
     * String path segment in getUserInfo, so callers have to convert it to fit each call.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/check")//签到
    fun userSignIn(
        @Header("Authorization") authorization: String,
        @Field("userid") userid: Long,
        @Field("time") time: String//签到日期
    ): Observable<BaseResponse<UserSignInResponse>>
    
    /**
     * 获取用户签到信息
     */
    @GET("/api/v1/user/check/info")
    fun getSignInInfo(
        @Header("Authorization") authorization: String,
        @Query("userid") userId: Long
    ): Observable<BaseResponse<SignInInfo>>
    
    /**
     * 获取七牛云上传Token
     */
    @GET("/api/v1/qiniu/token")
    fun getQiNiuUploadToken(
        @Header("Authorization") userAuthorization: String
    ): Observable<BaseResponse<QiNiuTokenResponse>>
    
    /**
     * 修改手机号码
     */
    @FormUrlEncoded
    @POST("/api/v1/user/mobile/update")
    fun updatePhoneNumber(
        @Header("Authorization") userAuthorization: String,
        @Field("userid") userid: Int,
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Observable<BaseResponse<UpdatePhoneResponse>>
    
    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("/api/v1/user/password/update")
    fun updatePassword(
        @Header("Authorization") userAuthorization: String,
        @Field("id") userId: Long,
        @Field("oldPassword") oldPassword: String,
        @Field("password") password: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * 获取AI会话记录列表
     */
    @GET("/api/v1/conversation/list")
    fun getAiConversationList(
        @Header("Authorization") userAuthorization: String,
        @Query("devid") deviceId: String
    ): Observable<BaseResponse<List<Conversation>>>
    
    /**
     * 清空AI会话数据
     */
    @POST("/api/v1/conversation/removeAll")
    fun clearAiConversationData(
        @Header("Authorization") userAuthorization: String,
        @Query("devid") deviceId: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * 保存语音转换结果
     */
    @FormUrlEncoded
    @POST("/api/v1/conversation/save")
    fun saveVoiceResult(
        @Header("Authorization") userAuthorization: String,
        @Field("devid") deviceId: String,
        @Field("role") role: Int,
        @Field("type") type: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * 用户注销账号
     */
    @POST("/api/v1/user/account/remove")
    fun deleteAccount(
        @Header("Authorization") userAuthorization: String
    ): Observable<BaseResponse<Any>>
    
    /**
     * 邮箱激活发送
     */
    @FormUrlEncoded
    @POST("/api/v1/register/email/active/send")
    fun activateEmail(
        @Header("Authorization") authorization: String,
        @Field("email") email: String
    ): Observable<BaseResponse<EmailActivationResponse>>
    
    /**
     * 获取用户签到记录
     */
    @GET("/api/v1/user/check/list")
    fun getSignInHistory(
        @Header("Authorization") userAuthorization: String,
        @Query("userid") userId: Long,
        @Query("start") startTime: String,
        @Query("end") endTime: String
    ): Observable<BaseResponse<List<SignInHistory>>>
    
    /**
     * 获取翻译的token信息（已废弃：请统一使用 getAiAccessConfig 获取配置与凭证）
     */
    @Deprecated(message = "已废弃：请统一使用 getAiAccessConfig 获取配置与凭证")
    @POST("/api/v1/ai/tokens")
    fun getSimultaneousTranslationTokens(
        @Header("Authorization") userAuthorization: String
    ): Observable<BaseResponse<SimultaneousTranslationResponse>>

    /**
     * 获取AI接入配置
     * Endpoint: /api/v1/ai/access/config2
     */
    @POST("/api/v1/ai/access/config2")
    fun getAiAccessConfig(
        @Header("Authorization") userAuthorization: String,
        @Query("userLang") userLang: String,
        @Query("voiceCmd") voiceCmd: Int? = null
    ): Observable<AiAccessConfigApiResponse>
    
    /**
     * 获取眼镜端AI图片编辑配置
     * Endpoint: /api/v1/glass/ai/image/edit/config
     */
    @GET("/api/v1/glass/ai/image/edit/config")
    fun getAiImageEditConfig(
        @Header("Authorization") userAuthorization: String
    ): Observable<AiImageEditConfigResponse>
    
    /**
     * 获取当前支持的眼镜语言
     * Endpoint: /api/v1/glass/lang/list
     */
    @GET("/api/v1/glass/lang/list")
    fun getGlassLanguage(
        @Header("Authorization") userAuthorization: String
    ): Observable<BaseResponse<List<GlassLanguageResponse>>>
}

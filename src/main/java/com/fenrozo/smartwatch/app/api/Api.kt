/*
 * Retrofit interface for token, feedback, voice-tone list, email registration and password-reset
 * requests. Each returns an RxJava Observable of a BaseResponse. HttpHelper gets the
 * implementation from NetworkManager. It adds the "Bearer " prefix to Authorization values, sets
 * the io/main-thread scheduling, and fills in the source and type form fields, so app code calls
 * HttpHelper rather than this interface. The companion holds two privacy-page address constants.
 */
package com.fenrozo.smartwatch.app.api

import com.fenrozo.smartwatch.app.model.sever.body.FeedbackBody
import com.fenrozo.smartwatch.app.model.sever.reponse.FeedbackResponse
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.model.sever.reponse.RegisterOfEmail
import com.fenrozo.smartwatch.app.network.model.AvatarTokenResponse
import com.fenrozo.smartwatch.network.model.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * App 服务器接口（HttpHelper 使用）与协议页面地址
 */
interface Api {

    /** 七牛上传凭证（头像、反馈图片） */
    @GET("/api/v1/qiniu/token")
    fun getQiLiuYunToken(@Header("Authorization") token: String): Observable<BaseResponse<AvatarTokenResponse>>

    /** 提交意见反馈 */
    @POST("/api/v1/feedback")
    fun uploadFeedback(@Header("Authorization") token: String, @Body body: FeedbackBody): Observable<BaseResponse<FeedbackResponse>>

    /** 眼镜语音助手音色列表 */
    @GET("/api/v1/glass/tone/list")
    fun getGlassToneList(@Query("language") language: String?): Observable<BaseResponse<List<GlassTone>>>

    /** 邮箱注册（账号未激活时再次调用即重发激活邮件） */
    @FormUrlEncoded
    @POST("/api/v1/register/email")
    fun registerOfEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("source") source: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<RegisterOfEmail>>

    /** 通过邮箱重置密码（新密码发到邮箱） */
    @FormUrlEncoded
    @POST("/api/v1/user/password/reset")
    fun resetPasswordOfEmail(@Field("email") email: String): Observable<BaseResponse<String>>

    /**
     * Compile-time constants for the Chinese and English privacy pages. They can be read without
     * any Retrofit instance.
     */
    companion object {
        const val PRIVACY_CN = "https://privacy.example/privacy_cn.html"
        const val PRIVACY_EN = "https://privacy.example/privacy_en.html"
    }
}

/*
 * Wraps the Api calls for app code. Each public method adds the "Bearer " prefix where the
 * endpoint takes a token, runs the request on the IO scheduler, and delivers results to the
 * caller's Observer on the main thread. The companion holds the lazy singleton. It also builds
 * Qiniu UploadManager instances, using a fixed upload host taken from shared preferences or a
 * system property when one is set.
 */
package com.fenrozo.smartwatch.app.api

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.model.sever.body.FeedbackBody
import com.fenrozo.smartwatch.app.model.sever.reponse.FeedbackResponse
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.model.sever.reponse.RegisterOfEmail
import com.fenrozo.smartwatch.app.network.model.AvatarTokenResponse
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * App 服务器请求（RxJava Observer 回调，结果在主线程）
 */
class HttpHelper private constructor() {

    /**
     * A getter, not a stored value: each request asks NetworkManager for the service again.
     */
    private val api: Api
        get() = NetworkManager.getInstance().getService(Api::class.java)

    /**
     * Empty or already-prefixed tokens pass through unchanged, so "abc" becomes "Bearer abc" while
     * "Bearer abc" is not doubled.
     */
    private fun bearer(token: String): String = if (token.isEmpty() || token.startsWith("Bearer ")) token else "Bearer $token"

    private fun <T> Observable<T>.deliver(observer: Observer<T>) {
        // subscribeOn moves the network call to the IO pool. observeOn delivers onNext, onError
        // and onComplete on the main thread, so observers may update views.
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    fun getQiLiuYunToken(token: String, observer: Observer<BaseResponse<AvatarTokenResponse>>) =
        api.getQiLiuYunToken(bearer(token)).deliver(observer)

    fun uploadFeedback(token: String, body: FeedbackBody, observer: Observer<BaseResponse<FeedbackResponse>>) =
        api.uploadFeedback(bearer(token), body).deliver(observer)

    fun getGlassToneList(observer: Observer<BaseResponse<List<GlassTone>>>, language: String? = null) =
        api.getGlassToneList(language).deliver(observer)

    /** 注册页把邮箱和密码经 Intent 交给验证页，取出时可能为 null */
    fun registerOfEmail(email: String?, password: String?, observer: Observer<BaseResponse<RegisterOfEmail>>) =
        api.registerOfEmail(email.orEmpty(), password.orEmpty(), SOURCE_APP, TYPE_EMAIL).deliver(observer)

    /**
     * Takes no token, so no Authorization header is added.
     */
    fun resetPasswordOfEmail(email: String, observer: Observer<BaseResponse<String>>) =
        api.resetPasswordOfEmail(email).deliver(observer)

    companion object {
        // Fixed form values sent with every email registration.
        private const val SOURCE_APP = 1
        private const val TYPE_EMAIL = 2

        /** 七牛上传主机的设置（NetworkManager 的设置文件中，或系统属性）；都为空时按七牛 SDK 默认的区域查询 */
        const val KEY_QINIU_UPLOAD_HOST = "qiniu_upload_host"
        const val PROPERTY_QINIU_UPLOAD_HOST = "qiniu.upload.host"

        // Built on the first getInstance call. Kotlin's lazy is synchronized by default, so
        // concurrent first calls share one instance.
        private val INSTANCE by lazy { HttpHelper() }

        @JvmStatic
        fun getInstance(): HttpHelper = INSTANCE

        /** 七牛上传管理器：设置了上传主机时直传该主机（http），否则用 SDK 默认配置 */
        @JvmStatic
        fun qiniuUploadManager(): UploadManager {
            // Any exception while reading the preference counts as no setting. A blank stored
            // value also falls through to the system property.
            val host = try {
                Utils.getApp().getSharedPreferences(NetworkManager.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_QINIU_UPLOAD_HOST, null)
            } catch (e: Exception) {
                null
            }?.takeIf { it.isNotBlank() } ?: System.getProperty(PROPERTY_QINIU_UPLOAD_HOST)
            // When neither source gives a non-blank host, the Qiniu SDK's default zone lookup is
            // used.
            if (host.isNullOrBlank()) return UploadManager()
            // A configured host becomes the only entry of a fixed zone, with HTTPS turned off.
            return UploadManager(Configuration.Builder().zone(FixedZone(arrayOf(host))).useHttps(false).build())
        }
    }
}

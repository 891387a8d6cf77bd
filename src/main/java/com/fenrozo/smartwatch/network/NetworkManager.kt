package com.fenrozo.smartwatch.network

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.network.api.AuthApiService
import com.fenrozo.smartwatch.network.api.DeviceProductApiService
import com.fenrozo.smartwatch.network.api.GlassGuideApiService
import com.fenrozo.smartwatch.network.api.ImageEditApiService
import com.fenrozo.smartwatch.network.api.OTAApiService
import com.fenrozo.smartwatch.network.model.DownloadProgress
import com.fenrozo.smartwatch.network.model.ErrorType
import com.fenrozo.smartwatch.network.model.NetworkError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * 网络管理器：Retrofit + OkHttp + Gson + RxJava2，提供各 ApiService 与通用请求/下载
 *
 * 服务器地址是一项设置：未调用 [initialize] 时，首次使用按
 * SharedPreferences [PREFS_NAME]/[KEY_BASE_URL]、系统属性 [PROPERTY_BASE_URL]、[DEFAULT_BASE_URL] 的顺序取得。
 */
class NetworkManager private constructor() {

    private val gson = Gson()
    private val disposables = CompositeDisposable()
    private var retrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null
    private var tokenProvider: () -> String = { "" }
    private var deviceInfoProvider: () -> String = { "" }
    private val services = HashMap<Class<*>, Any>()

    /** 当前生效的服务器地址（未初始化时为 null） */
    var baseUrl: String? = null
        private set

    @Synchronized
    fun initialize(
        baseUrl: String,
        getToken: () -> String = { "" },
        getDeviceInfo: () -> String = { "" },
        enableLogging: Boolean = false,
        logLevel: String = "BASIC"
    ) {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        tokenProvider = getToken
        deviceInfoProvider = getDeviceInfo
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain -> chain.proceed(decorate(chain.request())) })
        if (enableLogging) {
            builder.addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)
                HostLoggerRegistry.get().d(TAG, "[$logLevel] ${request.method} ${request.url} -> ${response.code}")
                response
            })
        }
        val client = builder.build()
        okHttpClient = client
        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        services.clear()
        fromSetting = false
        this.baseUrl = url
        HostLoggerRegistry.get().i(TAG, "NetworkManager initialized, baseUrl=$url")
    }

    /** 补上令牌与设备信息请求头（请求自带 Authorization 时不覆盖） */
    private fun decorate(request: Request): Request {
        val builder = request.newBuilder()
        if (request.header("Authorization").isNullOrEmpty()) {
            val token = tokenProvider()
            if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        }
        val deviceInfo = deviceInfoProvider()
        if (deviceInfo.isNotEmpty()) builder.header("Device-Info", deviceInfo)
        return builder.build()
    }

    /** true 时服务器地址来自设置（未调用 [initialize]），设置变化后按新地址重建 */
    private var fromSetting = false

    @Synchronized
    private fun retrofit(): Retrofit {
        val current = retrofit
        if (current != null && !fromSetting) return current
        val url = configuredBaseUrl().let { if (it.endsWith("/")) it else "$it/" }
        if (current != null && url == baseUrl) return current
        initialize(url, getToken = { storedUserToken() })
        fromSetting = true
        return retrofit!!
    }

    /** 当前登录用户的令牌：应用经 SPUtils 把它存在 AiGadgetsPrefs/user_token（SPManager），在此同样读取 */
    private fun storedUserToken(): String = try {
        SPUtils.getInstance("AiGadgetsPrefs").getString("user_token", "") ?: ""
    } catch (e: Exception) {
        ""
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <S> getService(serviceClass: Class<S>): S {
        val r = retrofit()
        return services.getOrPut(serviceClass) { r.create(serviceClass) as Any } as S
    }

    fun getAuthApiService(): AuthApiService = getService(AuthApiService::class.java)
    fun getOTAApiService(): OTAApiService = getService(OTAApiService::class.java)
    fun getGlassGuideApiService(): GlassGuideApiService = getService(GlassGuideApiService::class.java)
    val deviceProductApiService: DeviceProductApiService get() = getService(DeviceProductApiService::class.java)
    val imageEditApiService: ImageEditApiService get() = getService(ImageEditApiService::class.java)

    /**
     * 执行返回原始响应体的请求，在 IO 线程用 Gson 解析为 [responseType]，结果回到主线程
     */
    fun <T> executeRequest(
        apiCall: Observable<ResponseBody>,
        responseType: Class<T>,
        onSuccess: (T) -> Unit,
        onError: (NetworkError) -> Unit
    ): Disposable {
        val disposable = apiCall
            .map { body -> body.use { gson.fromJson(it.charStream(), responseType) ?: throw JsonParseException("empty body") } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(toNetworkError(it)) })
        disposables.add(disposable)
        return disposable
    }

    /**
     * 下载文件到 [localFile]（url 可为完整地址或相对服务器地址的路径），进度与结果回到主线程
     */
    fun downloadFile(
        url: String,
        localFile: File,
        onProgress: (DownloadProgress) -> Unit,
        onSuccess: (File) -> Unit,
        onError: (NetworkError) -> Unit
    ): Disposable {
        val disposable = Observable.create<Any> { emitter ->
            val target = retrofit().baseUrl().resolve(url) ?: throw IOException("bad url: $url")
            okHttpClient!!.newCall(Request.Builder().url(target).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("empty body")
                val total = body.contentLength()
                localFile.parentFile?.mkdirs()
                body.byteStream().use { input ->
                    localFile.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var read = 0L
                        var lastEmitted = -1
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            if (total > 0) {
                                val percent = (read * 100 / total).toInt()
                                if (percent != lastEmitted) {
                                    lastEmitted = percent
                                    emitter.onNext(DownloadProgress(read.toFloat() / total))
                                }
                            }
                        }
                    }
                }
            }
            emitter.onNext(localFile)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                if (item is DownloadProgress) onProgress(item) else onSuccess(item as File)
            }, { e ->
                localFile.delete()
                onError(toNetworkError(e))
            })
        disposables.add(disposable)
        return disposable
    }

    fun release() {
        disposables.clear()
    }

    companion object {
        private const val TAG = "NetworkManager"

        /** 设置所在的 SharedPreferences 文件与键（StandIns / 调试设置写入它，指向本机的服务） */
        const val PREFS_NAME = "network_settings"
        const val KEY_BASE_URL = "base_url"
        const val PROPERTY_BASE_URL = "app.server.baseUrl"

        /** 代码中给出的服务器地址（网络模块示例所用）；产品实际地址不在代码中 */
        const val DEFAULT_BASE_URL = "https://api.watchservice.example/"

        @Volatile
        private var INSTANCE: NetworkManager? = null

        @JvmStatic
        fun getInstance(): NetworkManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: NetworkManager().also { INSTANCE = it }
        }

        /** Kotlin 调用方既用 `instance` 也用 `getInstance()` */
        @get:JvmName("instance")
        val instance: NetworkManager get() = getInstance()

        @JvmStatic
        fun configuredBaseUrl(): String {
            val fromPrefs = try {
                Utils.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)
            } catch (e: Exception) {
                null
            }
            return fromPrefs?.takeIf { it.isNotBlank() }
                ?: System.getProperty(PROPERTY_BASE_URL)?.takeIf { it.isNotBlank() }
                ?: DEFAULT_BASE_URL
        }

        /** 把任意异常归为 [NetworkError] */
        @JvmStatic
        fun toNetworkError(t: Throwable): NetworkError = when (t) {
            is HttpException -> NetworkError(
                t.code(),
                "HTTP ${t.code()}: ${t.message()}",
                if (t.code() == 401 || t.code() == 403) ErrorType.AUTH_ERROR else ErrorType.SERVER_ERROR
            )
            is SocketTimeoutException -> NetworkError(-1, t.message ?: "timeout", ErrorType.TIMEOUT_ERROR)
            is IOException -> NetworkError(-1, t.message ?: "network error", ErrorType.NETWORK_ERROR)
            is JsonParseException, is IllegalStateException -> NetworkError(-1, t.message ?: "parse error", ErrorType.PARSE_ERROR)
            else -> NetworkError(-1, t.message ?: t.toString(), ErrorType.UNKNOWN_ERROR)
        }
    }
}

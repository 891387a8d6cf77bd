/*
 * Starts an asynchronous HTTP query for the glass URL configuration and, when the response reports
 * success, hands the trimmed URLs and feature flags to ApplyConfigLambda inside the manager's
 * coroutine scope. The request runs on the RxJava io scheduler, and both callbacks run on the
 * Android main thread. Every outcome (success, HTTP failure, stream error, or an exception while
 * starting the request) clears manager.pendingConfigRequest, so the manager treats the request as
 * finished. run returns the Disposable from subscribe, or Unit when starting the request throws.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.device.GlassUrlConfigResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

/**
 * Requests the glass URL config and applies it when the response is successful.
 */
class ConfigFetchLambda(
    private val authorization: String,
    private val customerCode: String,
    private val customerModel: String,
    private val version: String,
    private val manager: GlassGuideVideoManager,
    private val mac: String
) {
    fun run(): Any? {
        return try {
            // The pending marker is cleared before the success check, so a failed response also
            // ends the pending state.
            val onResponse = Consumer<BaseResponse<GlassUrlConfigResponse>> { response ->
                manager.pendingConfigRequest = null
                val data = response.data
                val videoUrl = data?.videoUrl?.trim().orEmpty()
                val silentSearchUrl = data?.silentSearchUrl?.trim().orEmpty()
                val callUrl = data?.callUrl?.trim().orEmpty()
                val navigationUrl = data?.navigationUrl?.trim().orEmpty()
                val buttonTouchUrl = data?.buttonTouchUrl?.trim().orEmpty()
                val wakeupVoiceAssistantUrl = data?.wakeupVoiceAssistantUrl?.trim().orEmpty()
                val mobileShortcutUrl = data?.mobileShortcutUrl?.trim().orEmpty()
                val aiGuideUrl = data?.aiGuideUrl?.trim().orEmpty()
                // When data or the field is absent, visual QA, AV call and payment default to
                // true, while live video defaults to false.
                val enableVisualQa = data?.enableVisualQa ?: true
                val enableLiveVideo = data?.enableLiveVideo ?: false
                val enableAvCall = data?.enableAvCall ?: true
                val enablePayment = data?.enablePayment ?: true

                // The values above are only used on success; a failed response just logs the
                // success flag and the error code and message.
                if (response.isSuccess()) {
                    // applyGlassUrlConfig is suspend, so it is run as a coroutine in manager.scope
                    // instead of directly in this main-thread callback.
                    manager.scope.launch {
                        ApplyConfigLambda(
                            manager = manager, mac = mac,
                            customerCode = customerCode, customerModel = customerModel, version = version,
                            videoUrl = videoUrl, silentSearchUrl = silentSearchUrl,
                            callUrl = callUrl, navigationUrl = navigationUrl,
                            buttonTouchUrl = buttonTouchUrl, wakeupVoiceAssistantUrl = wakeupVoiceAssistantUrl,
                            mobileShortcutUrl = mobileShortcutUrl, aiGuideUrl = aiGuideUrl,
                            enableVisualQa = enableVisualQa, enableLiveVideo = enableLiveVideo,
                            enableAvCall = enableAvCall, enablePayment = enablePayment
                        ).run()
                    }
                } else {
                    AppLog.w(
                        "GlassGuideVideoManager",
                        "视频引导页 HTTP 失败 mac=$mac success=${response.success} errorCode=${response.error?.code} error=${response.error?.message}"
                    )
                }
            }
            // Stream and network errors arrive here rather than in the catch below.
            val onError = Consumer<Throwable> { throwable ->
                manager.pendingConfigRequest = null
                AppLog.e("GlassGuideVideoManager", "视频引导页 HTTP 异常 mac=$mac: ${throwable.message}")
            }
            NetworkManager.getInstance().getGlassGuideApiService().queryGlassUrlConfig(authorization, customerCode, customerModel, version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResponse, onError)
        } catch (e: Exception) {
            // Catches only exceptions thrown synchronously while getting the service or
            // subscribing.
            manager.pendingConfigRequest = null
            AppLog.e("GlassGuideVideoManager", "视频引导页请求启动失败 mac=$mac: ${e.message}")
            Unit
        }
    }
}

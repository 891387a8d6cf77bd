/*
 * Queries product info over HTTP for one device and, when a download URL comes back, passes it
 * with the locally stored image URL to ProductInfoManager.saveImage. The request runs on the io
 * scheduler, and its result is delivered on the main thread. Each outcome clears
 * manager.pendingRequest. Failures and blank URLs stamp the current time into
 * manager.lastRequestTimes for the MAC, while a usable URL removes that entry.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.network.model.device.ProductResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

/**
 * 产品图 HTTP 请求封装：发起查询、处理响应与异常，成功后委托 saveImage 处理。
 */
internal class ProductImageRequest(
    private val vendor: String,
    private val model: String,
    private val hardwareVersion: String,
    private val deviceType: String,
    private val manager: ProductInfoManager,
    private val mac: String
) {
    /**
     * 查询成功后读取已有 imageUrl 并调用 [ProductInfoManager.saveImage]。必须在协程内调用（repository.getByMac 为 suspend）。
     */
    private inner class ImageUrlLoader(private val downUrl: String) {
        suspend fun load() {
            val info = manager.repository.getByMac(mac)
            // A missing record or null imageUrl becomes an empty string, so saveImage never
            // receives null here.
            val localUrl = info?.imageUrl?.trim().orEmpty()
            manager.saveImage(mac, downUrl, localUrl, deviceType)
        }
    }

    /**
     * 返回订阅的 Disposable；启动失败时返回 Unit。
     */
    fun run(): Any {
        // This catch only covers exceptions thrown while building or subscribing; errors emitted
        // later go to handleError instead.
        try {
            return NetworkManager.getInstance().deviceProductApiService
                .queryProductInfo(vendor, model, hardwareVersion, deviceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response -> handleResponse(manager, mac, deviceType, response) },
                    { error -> handleError(manager, mac, error) }
                )
        } catch (e: Exception) {
            manager.pendingRequest = null
            manager.lastRequestTimes[mac] = System.currentTimeMillis()
            AppLog.e("ProductInfoManager", "产品图请求启动失败 mac=$mac: ${e.message}")
            return Unit
        }
    }

    private fun handleResponse(
        manager: ProductInfoManager,
        mac: String,
        deviceType: String,
        response: BaseResponse<ProductResponse>
    ) {
        manager.pendingRequest = null
        // Both conditions must hold, so a successful response whose downUrl is "  " still takes
        // the failure branch.
        if (response.isSuccess() && !response.data?.downUrl.isNullOrBlank()) {
            manager.lastRequestTimes.remove(mac)
            // The check above ensures data and downUrl are non-null at this point.
            val downUrl = response.data!!.downUrl!!.trim()
            // The launch is needed because getByMac is suspend while this callback runs on the
            // main thread.
            manager.scope.launch {
                ImageUrlLoader(downUrl).load()
            }
        } else {
            manager.lastRequestTimes[mac] = System.currentTimeMillis()
            AppLog.w("ProductInfoManager",
                "产品图 HTTP 失败 mac=$mac success=${response.success} downUrlEmpty=${response.data?.downUrl.isNullOrBlank()} " +
                    "errorCode=${response.error?.code} error=${response.error?.message}")
        }
    }

    /**
     * This does the same bookkeeping as the startup-failure path in run.
     */
    private fun handleError(manager: ProductInfoManager, mac: String, error: Throwable) {
        manager.pendingRequest = null
        manager.lastRequestTimes[mac] = System.currentTimeMillis()
        AppLog.e("ProductInfoManager", "产品图 HTTP 异常 mac=$mac: ${error.message}")
    }
}

/*
 * Tracks each device's product image package and reports readiness per mac through
 * productPackageReady. The entry points lead to request, which skips blank codes, recent failures
 * and any call made while another query is pending; otherwise it starts a ProductImageRequest on
 * the main thread. Results arrive in saveImage, which records a changed URL, has
 * ProductImagePackageLoader ensure the package and posts the outcome. lastRequestTimes and
 * pendingRequest are shared with ProductImageRequest.
 */
package com.fenrozo.smartwatch.app.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 产品图/法务包管理：按设备上报的产品编码与型号向服务端查询 zip 地址，下载解压到本地（[ProductImagePackageLoader]），
 * 就绪后通过 [productPackageReady] 通知（mac, 是否就绪）。
 */
class ProductInfoManager private constructor() {

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val repository = DeviceProductInfoRepository.getInstance()

    /** 进行中的查询（Disposable），结束后由 [ProductImageRequest] 置空 */
    @Volatile
    internal var pendingRequest: Any? = null

    /** 查询失败的时间（按 mac），[RETRY_INTERVAL_MS] 内不再查询；成功后移除 */
    internal val lastRequestTimes: MutableMap<String, Long> = ConcurrentHashMap()

    private val _productPackageReady = MutableLiveData<Pair<String, Boolean>>()
    val productPackageReady: LiveData<Pair<String, Boolean>> = _productPackageReady

    /** 设备上报产品编码/型号：保存后查询产品图 */
    fun refreshFromBleEvent(macAddress: String?, productCode: String, model: String) {
        val mac = macAddress?.trim().orEmpty()
        if (mac.isEmpty()) return
        scope.launch {
            // Codes are stored before the query, so loadCachedAndRefresh and
            // forceRefreshProductImage can find them later.
            repository.saveBleProductCodes(mac, productCode, model)
            request(mac, productCode, model)
        }
    }

    /** 先发布本地已有的包，再按保存的编码/型号刷新 */
    fun loadCachedAndRefresh(mac: String) {
        if (mac.isBlank()) return
        scope.launch {
            if (ProductImagePaths.isPackageReady(mac)) {
                _productPackageReady.postValue(mac to true)
            }
            val info = repository.getByMac(mac) ?: return@launch
            val code = info.customerCode.orEmpty()
            val model = info.customerModel.orEmpty()
            if (code.isNotBlank() && model.isNotBlank()) {
                request(mac, code, model)
            } else if (!info.imageUrl.isNullOrBlank()) {
                saveImage(mac, info.imageUrl!!, info.imageUrl!!, info.queryVersion.orEmpty())
            }
        }
    }

    /** 点击产品图：清除本地包并立即重新查询（不受失败间隔限制） */
    fun forceRefreshProductImage(mac: String) {
        if (mac.isBlank()) return
        scope.launch {
            ProductImagePackageLoader.clearPackage(mac)
            // Posting false first lets observers drop the old image while the new query runs.
            _productPackageReady.postValue(mac to false)
            // Removing the failure time is what lets this query bypass the retry interval; a
            // pending query still blocks it.
            lastRequestTimes.remove(mac)
            val info = repository.getByMac(mac) ?: return@launch
            request(mac, info.customerCode.orEmpty(), info.customerModel.orEmpty())
        }
    }

    /**
     * Path resolution runs on the IO dispatcher, so a main-thread caller can await it. The result
     * is null when resolve finds nothing for the scene.
     */
    suspend fun getImagePath(mac: String, scene: ProductImageScene): String? = withContext(Dispatchers.IO) {
        ProductImagePaths.resolve(mac, scene)?.absolutePath
    }

    /**
     * 查询成功后调用：地址变化时保存新地址并重新下载（清除旧包），未就绪时下载，然后通知就绪状态。
     */
    suspend fun saveImage(mac: String, downUrl: String, localUrl: String, deviceType: String) {
        val changed = downUrl != localUrl
        if (changed) {
            repository.saveZipUrl(mac, downUrl, deviceType)
        }
        // Old files are cleared only when a known URL is replaced. A first download with localUrl
        // "" keeps clearBefore false, while "a.zip" replaced by "b.zip" sets it true.
        val ready = ProductImagePackageLoader.ensurePackage(mac, downUrl, clearBefore = changed && localUrl.isNotEmpty())
        AppLog.i(TAG, "产品图包 mac=$mac ready=$ready changed=$changed")
        _productPackageReady.postValue(mac to ready)
    }

    private suspend fun request(mac: String, productCode: String, model: String) {
        if (productCode.isBlank() || model.isBlank()) return
        val failedAt = lastRequestTimes[mac]
        // For example, a failure at time t blocks calls until t+60 000 ms. At exactly 60 000 ms
        // later the comparison is false and the query proceeds.
        if (failedAt != null && System.currentTimeMillis() - failedAt < RETRY_INTERVAL_MS) {
            AppLog.d(TAG, "产品图查询失败后间隔未到，跳过 mac=$mac")
            return
        }
        val version = GlassGuideVideoManager.firmwareVersionOf(mac)
        withContext(Dispatchers.Main) {
            // Checked and set on the main thread, so only one product query runs at a time across
            // all devices.
            if (pendingRequest != null) {
                AppLog.d(TAG, "产品图请求进行中，跳过 mac=$mac")
                return@withContext
            }
            // The Authorization argument stays empty: NetworkManager adds the user's token.
            pendingRequest = ProductImageRequest("", productCode, model, version, this@ProductInfoManager, mac).run()
                .takeIf { it !is Unit }
        }
    }

    companion object {
        private const val TAG = "ProductInfoManager"
        private const val RETRY_INTERVAL_MS = 60_000L

        @Volatile
        private var INSTANCE: ProductInfoManager? = null

        @JvmStatic
        fun getInstance(): ProductInfoManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: ProductInfoManager().also { INSTANCE = it }
        }
    }
}

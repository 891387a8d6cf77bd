/*
 * Gathers diagnostics for the current device's product images and exposes each result as LiveData
 * for a debug screen. loadCurrentDeviceProfile reads the connected device's MAC and stored product
 * info on the IO dispatcher, then refreshes the local preview on the main thread.
 * queryProductImageApi and inspectZipPackage do their network work on IO, post their results, and
 * set isQueryingApi and isInspectingZip around that work. clearCacheAndForceReload and
 * refreshLocalPreview use the MAC held in deviceMac and set values directly, so they must run on
 * the main thread. buildDiagnosticReport joins the current LiveData values into one text block.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.base.viewmodel.BaseViewModel
import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.network.NetworkManager
import com.google.gson.GsonBuilder
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 产品图调试台：当前设备的产品码/型号/固件、服务端查询接口（原始返回与 downUrl）、Zip 包目录校验、本地缓存与三处图片命中源。
 */
class DebugProductImageViewModel : BaseViewModel() {
    val deviceMac = MutableLiveData("")
    val customerCode = MutableLiveData("")
    val customerModel = MutableLiveData("")
    val firmwareVersion = MutableLiveData("")
    val downUrl = MutableLiveData<String?>()
    /** 文案 + 级别：1 成功，2 无配置，3 失败 */
    val apiBadge = MutableLiveData<Pair<String, Int>>()
    val rawResponseJson = MutableLiveData("")
    val zipInspectionResult = MutableLiveData("")
    val localCacheStatus = MutableLiveData("")
    val homeImageSource = MutableLiveData("")
    val gesture0Source = MutableLiveData("")
    val gesture1Source = MutableLiveData("")
    val homeImagePath = MutableLiveData<String?>()
    val gesture0Path = MutableLiveData<String?>()
    val gesture1Path = MutableLiveData<String?>()
    val isQueryingApi = MutableLiveData(false)
    val isInspectingZip = MutableLiveData(false)
    val toastMessage = MutableLiveData<String?>()

    /**
     * Pretty printing spreads the raw response JSON over several lines in rawResponseJson.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    fun loadCurrentDeviceProfile() {
        viewModelScope.launch(Dispatchers.IO) {
            val mac = GadgetsBleManager.getCurrentDevice()?.macAddress.orEmpty()
            // With no connected device the MAC is empty and the repository lookup is skipped. The
            // fields below then post empty strings and downUrl posts null.
            val info = if (mac.isBlank()) null else DeviceProductInfoRepository.getInstance().getByMac(mac)
            deviceMac.postValue(mac)
            customerCode.postValue(info?.customerCode.orEmpty())
            customerModel.postValue(info?.customerModel.orEmpty())
            firmwareVersion.postValue(info?.queryVersion.orEmpty())
            downUrl.postValue(info?.imageUrl)
            // refreshLocalPreview uses setValue, so it is switched to the main thread. The posts
            // above use postValue because this coroutine runs on IO.
            withContext(Dispatchers.Main) { refreshLocalPreview(mac) }
        }
    }

    fun queryProductImageApi(code: String, model: String, firmware: String) {
        // Only code and model are required, so a blank firmware is still sent. The check and the
        // flag set use setValue, so the caller must be on the main thread.
        if (code.isBlank() || model.isBlank()) {
            toastMessage.value = "请填写产品码与型号"
            return
        }
        isQueryingApi.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = NetworkManager.getInstance().deviceProductApiService
                    .queryProductInfo("", code, model, firmware).blockingFirst()
                rawResponseJson.postValue(gson.toJson(response))
                val url = response.data?.downUrl
                downUrl.postValue(url)
                // The level follows the when order. A failed response gives 3 even if a URL is
                // present. A success with a null or blank URL gives 2, and anything else gives 1.
                apiBadge.postValue(
                    when {
                        !response.success -> "接口返回失败" to 3
                        url.isNullOrBlank() -> "接口成功，未配置 downUrl" to 2
                        else -> "接口成功" to 1
                    }
                )
            } catch (e: Exception) {
                rawResponseJson.postValue(e.toString())
                apiBadge.postValue("请求异常" to 3)
            } finally {
                // The busy flag is cleared whether the request succeeded or threw.
                isQueryingApi.postValue(false)
            }
        }
    }

    /** 下载 Zip 并列出目录，检查 0/0.png、1/0.png、2/N.png 是否齐全。 */
    fun inspectZipPackage(url: String) {
        if (url.isBlank()) {
            toastMessage.value = "Zip 地址为空"
            return
        }
        isInspectingZip.value = true
        viewModelScope.launch(Dispatchers.IO) {
            val report = try {
                // use closes the response after the body is read. A non-success status throws
                // through error() and becomes the failure text in the catch.
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    val entries = mutableListOf<String>()
                    ZipInputStream(response.body!!.byteStream()).use { zip ->
                        generateSequence { zip.nextEntry }.forEach { if (!it.isDirectory) entries += it.name }
                    }
                    val expected = listOf("0/0.png", "1/0.png", "2/0.png", "2/1.png")
                    buildString {
                        appendLine("文件数: ${entries.size}")
                        expected.forEach { name ->
                            appendLine((if (entries.any { it == name || it.endsWith("/$name") }) "✓ " else "✗ 缺少 ") + name)
                        }
                        entries.forEach { appendLine("  $it") }
                    }
                }
            } catch (e: Exception) {
                "下载或解析失败: ${e.message}"
            }
            // The report and the flag are posted after the try, so the flag is cleared on both
            // success and failure.
            zipInspectionResult.postValue(report)
            isInspectingZip.postValue(false)
        }
    }

    fun clearCacheAndForceReload() {
        // This uses the MAC last loaded into deviceMac, not the device connected at this moment.
        val mac = deviceMac.value.orEmpty()
        if (mac.isBlank()) {
            toastMessage.value = "MAC 为空"
            return
        }
        ProductImagePaths.clearPackage(mac)
        // Refreshing right after clearing makes the status and source fields show the cleared
        // state.
        refreshLocalPreview(mac)
        toastMessage.value = "已清除本地产品图缓存"
    }

    /** 本地包状态与三处图片（首页、手势 0、手势 1）的命中源。 */
    fun refreshLocalPreview(mac: String) {
        // With a blank MAC no zip is looked up and the status shows no device. resolve is still
        // called below with the blank MAC.
        val zip = if (mac.isBlank()) null else ProductImagePaths.zipFile(mac)
        localCacheStatus.value = if (mac.isBlank()) "无设备" else buildString {
            append("包目录: ").append(ProductImagePaths.packageRoot(mac).absolutePath).append('\n')
            append("Zip: ").append(if (zip?.isFile == true) "${zip.length()} B" else "无").append('\n')
            append("就绪: ").append(ProductImagePaths.isPackageReady(mac))
        }
        // A resolved file is shown as coming from the product package, and null as the built-in
        // default image.
        fun source(file: File?) = if (file != null) "产品包: ${file.name}" else "内置默认图"
        val home = ProductImagePaths.resolve(mac, ProductImageScene.Home)
        val g0 = ProductImagePaths.resolve(mac, ProductImageScene.GestureTab(0))
        val g1 = ProductImagePaths.resolve(mac, ProductImageScene.GestureTab(1))
        homeImageSource.value = source(home)
        gesture0Source.value = source(g0)
        gesture1Source.value = source(g1)
        homeImagePath.value = home?.absolutePath
        gesture0Path.value = g0?.absolutePath
        gesture1Path.value = g1?.absolutePath
    }

    fun buildDiagnosticReport(): String = buildString {
        // Values are read as they stand now, so a field not yet loaded prints as empty or null.
        appendLine("MAC: ${deviceMac.value}")
        appendLine("产品码: ${customerCode.value} 型号: ${customerModel.value} 固件: ${firmwareVersion.value}")
        appendLine("downUrl: ${downUrl.value}")
        appendLine("接口: ${apiBadge.value?.first}")
        appendLine("缓存: ${localCacheStatus.value}")
        appendLine("首页: ${homeImageSource.value} 手势0: ${gesture0Source.value} 手势1: ${gesture1Source.value}")
        appendLine("Zip: ${zipInspectionResult.value}")
    }
}

/*
 * Checks for an OTA upgrade through one checkOTAUpgrade call, reached in three ways. The first
 * hands the call to NetworkManager.executeRequest with OTAUpgradeInfo as the target type, so the
 * manager does the parsing. The second and third subscribe to the RxJava call themselves, running
 * it on the io scheduler and delivering to the Android main thread. They then read the raw
 * ResponseBody and parse it with the shared Gson instance, catching any failure. Every path that
 * finds an update ends in startUpgrade.
 */
package com.fenrozo.smartwatch.network.example

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.OTAUpgradeData
import com.fenrozo.smartwatch.network.model.OTAUpgradeInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * OTA升级检查示例类
 * 展示了三种不同方式的网络请求实现
 */
object OTAExample {

    /**
     * Lenient mode lets Gson accept JSON that strict parsing would reject, and Date fields are
     * read with the given pattern. Only the two manual-parsing ways use this instance.
     */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()

    /**
     * 方式一：使用泛型方法（自动解析）
     */
    fun checkOTAUpgrade1(appName: String, currentVersion: String) {
        // The same three values go to checkOTAUpgrade as in the other two ways; named arguments
        // make the order of the rest explicit.
        NetworkManager.getInstance()
            .executeRequest(
                apiCall = NetworkManager.getInstance().getOTAApiService()
                    .checkOTAUpgrade(appName, currentVersion, 1),
                responseType = OTAUpgradeInfo::class.java,
                onSuccess = { response ->
                    handleUpgradeInfo(response)
                },
                onError = { error ->
                    showNetworkError(error)
                }
            )
    }

    /**
     * 方式二：使用RxJava手动解析
     * 手动解析JSON响应，更灵活但需要自行处理错误
     */
    fun checkOTAUpgrade2(appName: String, currentVersion: String) {
        // subscribeOn puts the request on the io scheduler and observeOn moves both callbacks to
        // the main thread, so the handlers below run there.
        NetworkManager.getInstance()
            .getOTAApiService()
            .checkOTAUpgrade(appName, currentVersion, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { responseBody ->
                    handleUpgradeResponse(responseBody)
                },
                { throwable ->
                    showRequestError( throwable)
                }
            )
    }

    /**
     * 方式三：完整的请求流程
     * 包含完整的错误处理和业务逻辑处理
     */
    fun fullOTAExample(appName: String, currentVersion: String) {
        // 显示加载状态
        println("开始检查OTA升级...")
        println("应用名称: $appName")
        println("当前版本: $currentVersion")

        // Same chain as way two, differing only in its handlers, which separate a missing payload
        // from having no update and also print stack traces.
        NetworkManager.getInstance()
            .getOTAApiService()
            .checkOTAUpgrade(appName, currentVersion, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { responseBody ->
                    handleFullResponse(responseBody)
                },
                { throwable ->
                    showFullError(throwable)
                }
            )
    }

    // ============ 方式一的方法 ============

    private fun handleUpgradeInfo(upgradeInfo: OTAUpgradeInfo) {
        // Success alone is not enough: data must also be present, and the !! on the next line
        // relies on this check.
        if (upgradeInfo.success && upgradeInfo.data != null) {
            val data: OTAUpgradeData = upgradeInfo.data!!
            if (data.hasUpdate()) {
                println("发现新版本: ${data.version}")
                println("更新内容: ${data.content}")
                if (data.isForceUpdate) {
                    println("这是强制更新，需要立即更新")
                }
                println("下载地址: ${data.downloadUrl}")

                // 开始下载
                startUpgrade(data)
            } else {
                println("当前已是最新版本")
            }
        } else {
            // A null error falls back to a fixed unknown-error text rather than printing null.
            println("检查更新失败: ${upgradeInfo.error ?: "未知错误"}")
        }
    }

    // ============ 方式二的方法 ============

    private fun handleUpgradeResponse(responseBody: ResponseBody) {
        try {
            // string() consumes the body, which cannot be read a second time, so the JSON text is
            // kept in a local.
            val responseString = responseBody.string()
            // For an empty body Gson returns null, and reading success then throws; the catch
            // below turns that case, like malformed JSON, into a printed message.
            val upgradeInfo = gson.fromJson(responseString, OTAUpgradeInfo::class.java)

            if (upgradeInfo.success && upgradeInfo.data != null) {
                showUpgradeDetails(upgradeInfo)
            } else {
                println("检查更新失败: ${upgradeInfo.error}")
            }
        } catch (e: Exception) {
            println("解析响应失败: ${e.message}")
        }
    }

    // ============ 方式三的方法 ============

    private fun handleFullResponse(responseBody: ResponseBody) {
        try {
            val responseString = responseBody.string()
            val upgradeInfo = gson.fromJson(responseString, OTAUpgradeInfo::class.java)

            // Three outcomes are kept apart: server failure, success without data, and success
            // with data, which hasUpdate then splits further.
            if (upgradeInfo.success) {
                val updateData = upgradeInfo.data

                if (updateData != null) {
                    if (updateData.hasUpdate()) {
                        // Forced and optional updates both start the upgrade; only the printed
                        // label differs.
                        if (updateData.isForceUpdate) {
                            println("发现强制更新，版本: ${updateData.version}")
                            startUpgrade(updateData)
                        } else {
                            println("发现可选更新，版本: ${updateData.version}")
                            startUpgrade(updateData)
                        }
                    } else {
                        println("当前已是最新版本")
                    }
                } else {
                    println("未获取到升级数据")
                }
            } else {
                println("服务器返回失败: ${upgradeInfo.error}")
            }
        } catch (e: Exception) {
            println("处理响应失败: ${e.message}")
            e.printStackTrace()
        }
    }

    // ============ 通用方法 ============

    private fun showUpgradeDetails(upgradeInfo: OTAUpgradeInfo) {
        // The !! holds only because the sole caller, handleUpgradeResponse, checks data for null
        // first.
        val data: OTAUpgradeData = upgradeInfo.data!!

        if (data.hasUpdate()){
            println("发现新版本")
            println("版本号: ${data.version}")
            println("版本代码: ${data.versionCode}")
            println("显示名称: ${data.displayName}")
            println("更新内容: ${data.content}")
            println("下载地址: ${data.downloadUrl}")
            if (data.isForceUpdate) {
                println("警告: 这是强制更新!")
            }

            // 开始升级流程
            startUpgrade(data)
        } else{
            println("当前已是最新版本，无需更新")
        }
    }

    private fun startUpgrade(data: OTAUpgradeData) {
        println("开始处理更新...")
        // A null downloadUrl skips the second message. Either way the method only prints and
        // starts no download itself.
        data.downloadUrl?.let { url ->
            println("开始下载: $url")
        }
    }

    private fun showNetworkError(error: NetworkError) {
        println("网络请求失败: ${error.errorMessage}")
    }

    private fun showRequestError(throwable: Throwable) {
        println("请求失败: ${throwable.message}")
    }

    private fun showFullError(throwable: Throwable) {
        println("网络请求失败: ${throwable.message}")
        throwable.printStackTrace()
    }
}

/*
 * Walks through the network layer by driving one NetworkManager taken at construction.
 * initializeNetwork gives it a base URL plus lambdas that supply a token and a device-info query
 * string. Each request example then passes an API-service call to executeRequest, with
 * NetworkResponse as the target type and a success and an error callback that only print. File
 * transfers use uploadFile and downloadFile instead, which also take a progress listener. The
 * status and device-info examples read NetworkUtils directly, and release hands teardown back to
 * the manager.
 */
package com.fenrozo.smartwatch.network.example

import android.content.Context
import com.fenrozo.smartwatch.network.NetworkManager
import com.fenrozo.smartwatch.network.model.DownloadProgress
import com.fenrozo.smartwatch.network.model.NetworkError
import com.fenrozo.smartwatch.network.model.NetworkResponse
import com.fenrozo.smartwatch.network.model.UploadProgress
import com.fenrozo.smartwatch.network.utils.NetworkUtils
import java.io.File

/**
 * 示例：展示如何使用网络层功能
 */
class NetworkExample(private val context: Context) {

    /**
     * Taken once when the example is built, so every method here, release included, acts on this
     * same object.
     */
    private val networkManager = NetworkManager.getInstance()

    /**
     * 初始化网络层
     */
    fun initializeNetwork() {
        // getToken and getDeviceInfo are passed as lambdas, so they run whenever the manager
        // invokes them, not once here. The device lambda reads NetworkUtils afresh on each call
        // and joins three fields into a query string: for example deviceId abc, deviceType watch
        // and appVersion 1.0 give deviceId=abc&deviceType=watch&appVersion=1.0.
        networkManager.initialize(
            baseUrl = "https://api.watchservice.example/",
            getToken = { getToken() },
            getDeviceInfo = { 
                val deviceInfo = NetworkUtils.getDeviceInfo(context)
                "deviceId=${deviceInfo.deviceId}&deviceType=${deviceInfo.deviceType}&appVersion=${deviceInfo.appVersion}"
            },
            enableLogging = true,
            logLevel = "DEBUG"
        )
    }

    /**
     * 例：用户登录
     */
    fun loginExample() {
        // The credentials travel as a plain string map handed straight to login.
        val loginData = mapOf(
            "username" to "test@example.com",
            "password" to "password123"
        )

        // The callbacks are positional: first the success handler, which receives a
        // NetworkResponse, then the error handler, which receives a NetworkError. The same shape
        // recurs in every executeRequest example below.
        networkManager.executeRequest(
            networkManager.getUserApiService().login(loginData),
            NetworkResponse::class.java,
            { response ->
                showLoginResult(response)
            },
            { error ->
                showLoginError(error)
            }
        )
    }

    /**
     * 例：注册设备
     */
    fun registerDeviceExample() {
        val deviceInfo = NetworkUtils.getDeviceInfo(context)

        networkManager.executeRequest(
            networkManager.getDeviceApiService().registerDevice(deviceInfo),
            NetworkResponse::class.java,
            { response ->
                showDeviceRegisterResult(response)
            },
            { error ->
                showDeviceRegisterError(error)
            }
        )
    }

    /**
     * 例：同步数据
     */
    fun syncDataExample() {
        // 模拟同步数据
        val syncData = mapOf(
            "lastSyncTime" to System.currentTimeMillis(),
            "dataType" to "health",
            "data" to "sync data content"
        )

        // The map built above mixes a Long lastSyncTime, read from the clock at the moment of
        // building, with String entries, and it is passed whole to uploadData.
        networkManager.executeRequest(
            networkManager.getSyncApiService().uploadData(syncData),
            NetworkResponse::class.java,
            { response ->
                showSyncResult(response)
            },
            { error ->
                showSyncError(error)
            }
        )
    }

    /**
     * 例：上传文件
     */
    fun uploadFileExample(filePath: String) {
        val file = File(filePath)
        // A missing path ends the example with a printed message before any network call, so none
        // of the three callbacks ever runs.
        if (!file.exists()) {
            println("文件不存在: $filePath")
            return
        }

        // Progress, success and error each go to their own handler; on success the handler gets a
        // String result rather than the NetworkResponse used with executeRequest.
        networkManager.uploadFile(
            file = file,
            endpoint = "files/upload",
            progressListener = { progress ->
                showUploadProgress(progress)
            },
            onSuccess = { result ->
                showUploadSuccess(result)
            },
            onError = { error ->
                showUploadError(error)
            }
        )
    }

    /**
     * 例：下载文件
     */
    fun downloadFileExample(fileId: String, destinationPath: String) {
        val destinationFile = File(destinationPath)

        // The endpoint embeds fileId as a path segment, so fileId 42 gives files/42/download. On
        // success the callback receives a File, and its absolute path is printed.
        networkManager.downloadFile(
            endpoint = "files/$fileId/download",
            destinationFile = destinationFile,
            progressListener = { progress ->
                showDownloadProgress(progress)
            },
            onSuccess = { file ->
                showDownloadSuccess(file)
            },
            onError = { error ->
                showDownloadError(error)
            }
        )
    }

    /**
     * 例：获取用户信息
     */
    fun getUserProfileExample() {
        networkManager.executeRequest(
            networkManager.getUserApiService().getUserProfile(),
            NetworkResponse::class.java,
            { response ->
                showUserProfile(response)
            },
            { error ->
                showUserProfileError(error)
            }
        )
    }

    /**
     * 例：检查网络状态
     */
    fun checkNetworkStatus() {
        // The four values come from separate NetworkUtils calls, so each one reflects the
        // connection at the moment it is read.
        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(context)
        val networkType = NetworkUtils.getNetworkType(context)
        val isWifiConnected = NetworkUtils.isWifiConnected(context)
        val isMobileConnected = NetworkUtils.isMobileConnected(context)

        println("网络状态:")
        println("  可用: $isNetworkAvailable")
        println("  类型: $networkType")
        println("  WiFi: $isWifiConnected")
        println("  移动网络: $isMobileConnected")
    }

    /**
     * 例：获取设备信息
     */
    fun getDeviceInfoExample() {
        val deviceInfo = NetworkUtils.getDeviceInfo(context)
        val macAddress = NetworkUtils.getMacAddress()
        val ipAddress = NetworkUtils.getLocalIpAddress()

        println("设备信息:")
        println("  设备ID: ${deviceInfo.deviceId}")
        println("  设备类型: ${deviceInfo.deviceType}")
        println("  应用版本: ${deviceInfo.appVersion}")
        println("  系统版本: ${deviceInfo.systemVersion}")
        println("  型号: ${deviceInfo.model}")
        println("  品牌: ${deviceInfo.brand}")
        println("  MAC地址: $macAddress")
        println("  IP地址: $ipAddress")
    }

    /**
     * 获取Token（模拟）
     */
    private fun getToken(): String {
        // Always returns the same fixed string, which reaches the manager through the getToken
        // lambda set in initializeNetwork.
        return "your_token_here"
    }

    /**
     * The success flag only picks the prefix; both branches print the server's message.
     */
    private fun showLoginResult(response: NetworkResponse) {
        if (response.success) {
            println("登录成功: ${response.message}")
        } else {
            println("登录失败: ${response.message}")
        }
    }

    private fun showLoginError(error: NetworkError) {
        println("登录错误: ${error.errorMessage}")
    }

    private fun showDeviceRegisterResult(response: NetworkResponse) {
        if (response.success) {
            println("设备注册成功: ${response.message}")
        } else {
            println("设备注册失败: ${response.message}")
        }
    }

    private fun showDeviceRegisterError(error: NetworkError) {
        println("设备注册错误: ${error.errorMessage}")
    }

    private fun showSyncResult(response: NetworkResponse) {
        if (response.success) {
            println("数据同步成功: ${response.message}")
        } else {
            println("数据同步失败: ${response.message}")
        }
    }

    private fun showSyncError(error: NetworkError) {
        println("数据同步错误: ${error.errorMessage}")
    }

    private fun showUploadProgress(progress: UploadProgress) {
        // progress is treated as a fraction and truncated by toInt, so 0.456 prints as 45%.
        println("上传进度: ${(progress.progress * 100).toInt()}%")
    }

    private fun showUploadSuccess(result: String) {
        println("文件上传成功: $result")
    }

    private fun showUploadError(error: NetworkError) {
        println("文件上传失败: ${error.errorMessage}")
    }

    private fun showDownloadProgress(progress: DownloadProgress) {
        // Same conversion as in the upload case: 0.999 truncates to 99%, and only a progress of
        // exactly 1.0 shows 100%.
        println("下载进度: ${(progress.progress * 100).toInt()}%")
    }

    private fun showDownloadSuccess(file: File) {
        println("文件下载成功: ${file.absolutePath}")
    }

    private fun showDownloadError(error: NetworkError) {
        println("文件下载失败: ${error.errorMessage}")
    }

    private fun showUserProfile(response: NetworkResponse) {
        if (response.success) {
            // Unlike the other result handlers, success prints the data payload here, while
            // failure still prints the message.
            println("用户信息: ${response.data}")
        } else {
            println("获取用户信息失败: ${response.message}")
        }
    }

    private fun showUserProfileError(error: NetworkError) {
        println("获取用户信息错误: ${error.errorMessage}")
    }

    /**
     * 资源清理
     */
    fun release() {
        networkManager.release()
    }
}

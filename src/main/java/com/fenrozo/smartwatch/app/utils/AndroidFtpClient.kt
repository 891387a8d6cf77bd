/*
 * Wraps one Apache Commons Net FTPClient so that each operation runs as a suspend call on
 * Dispatchers.IO. connect must run first: it picks a network, hands that network's socket factory
 * to the client, opens the control connection, logs in, switches to passive binary mode and
 * loosely checks the session. It then clears any process binding it made itself. Transfers,
 * listings and directory calls all reuse the same client and its session state: working directory,
 * mode and copy-stream listener.
 */
package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.time.Duration
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply
import org.apache.commons.net.io.CopyStreamEvent
import org.apache.commons.net.io.CopyStreamListener

class AndroidFtpClient(private val context: Context) {

    private val ftpClient: FTPClient = FTPClient()

    /**
     * Connect and default timeouts are in milliseconds, so connecting waits up to 10 s, data reads
     * up to 30 s and other socket reads up to 15 s.
     */
    init {
        ftpClient.controlEncoding = "UTF-8"
        ftpClient.connectTimeout = 10000   // 10 秒连接超时
        ftpClient.setDataTimeout(Duration.of(30, ChronoUnit.SECONDS))
        ftpClient.defaultTimeout = 15000   // 15 秒默认超时
    }

    /**
     * Returns the ConnectivityManager only when this call bound the process itself. The caller can
     * then unbind exactly what it bound and leave an existing binding in place.
     */
    private fun bindToNetwork(): ConnectivityManager? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 如果进程已绑定到某个网络，直接复用并注入 SocketFactory
        cm.boundNetworkForProcess?.let { boundNetwork ->
            AppLog.i("AndroidFtpClient", "进程当前已绑定网络: $boundNetwork, 直接复用并注入 SocketFactory")
            ftpClient.setSocketFactory(boundNetwork.socketFactory)
            // 不负责解绑，此处仅本地注入
            return null
        }

        // 否则寻找一个可用的 Wi‑Fi 网络进行绑定（不优先蜂窝）
        val wifiNetwork = cm.allNetworks.firstOrNull { network ->
            val caps = cm.getNetworkCapabilities(network)
            // Takes the first Wi‑Fi network in allNetworks order, without checking whether that
            // network has working internet access.
            caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
        var targetNetwork = wifiNetwork

        // 若未找到 Wi‑Fi，则退回到当前激活网络
        if (targetNetwork == null) {
            targetNetwork = cm.activeNetwork
        }

        if (targetNetwork != null) {
            AppLog.i("AndroidFtpClient", "绑定进程至网络: $targetNetwork (isWifi=${targetNetwork == wifiNetwork}) 并注入 SocketFactory")
            // 绑定进程到该网络
            cm.bindProcessToNetwork(targetNetwork)
            // 注入到 FTPClient，后续 socket/data socket 均由该网络创建
            ftpClient.setSocketFactory(targetNetwork.socketFactory)
            return cm
        }
        return null
    }

    /**
     * A null manager makes this a no-op, and passing null to bindProcessToNetwork clears the
     * process binding.
     */
    private fun unbindNetwork(cm: ConnectivityManager?) {
        cm?.bindProcessToNetwork(null)
    }

    suspend fun connect(
        host: String,
        port: Int = 21,
        user: String,
        pass: String
    ) = withContext(Dispatchers.IO) {
        // The socket factory stays set on the client after the finally block unbinds the process,
        // so later data connections still open through the chosen network.
        val cm = bindToNetwork()
        try {
            ftpClient.connect(host, port)
            val replyCode = ftpClient.replyCode
            // The server greeting must be a 2xx reply, for example 220; a reply such as 421 throws
            // before login is attempted.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                throw IOException("FTP server refused connection: $replyCode, ${ftpClient.replyString}")
            }
            val loggedIn = ftpClient.login(user, pass)
            if (!loggedIn) {
                throw IOException("FTP login failed: ${ftpClient.replyString}")
            }
            // 开启 UTF-8 以兼容更多服务器（静默尝试，不影响流程）
            kotlin.runCatching {
                ftpClient.sendCommand("OPTS UTF8 ON")
            }
            // Passive mode is a local client setting, and it applies to every later data transfer
            // on this session.
            ftpClient.enterLocalPassiveMode()
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)
            // 简单的“已登录”校验：尝试发送 NOOP，成功即可确认连接状态
            // 一些服务器对 NOOP 支持不一致，这里宽松判断：
            // - 正常完成(2xx) 通过
            // - 返回 500/502 时选择继续
            kotlin.runCatching {
                val noopCode = ftpClient.noop()
                if (!FTPReply.isPositiveCompletion(noopCode) && noopCode != 500 && noopCode != 502) {
                    // 进一步尝试获取当前工作目录，若失败则上报异常
                    kotlin.runCatching { ftpClient.printWorkingDirectory() }
                        .onFailure { throw IOException("FTP verification failed, code=$noopCode, ${ftpClient.replyString}") }
                }
            }.getOrElse {
                // 校验失败时再尝试一次 PWD，其结果不抛出
                kotlin.runCatching { ftpClient.printWorkingDirectory() }
            }
        } catch (e: Exception) {
            // Drops a half-open session before the original exception is rethrown, which keeps a
            // failed connect from leaving the client connected.
            kotlin.runCatching {
                if (ftpClient.isConnected) {
                    ftpClient.disconnect()
                }
            }
            throw e
        } finally {
            unbindNetwork(cm)
        }
    }

    /**
     * Errors are swallowed. disconnect runs even if logout throws, and nothing happens when the
     * client is not connected.
     */
    suspend fun disconnect() = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            if (ftpClient.isConnected) {
                try {
                    ftpClient.logout()
                } finally {
                    ftpClient.disconnect()
                }
            }
        }
    }

    /**
     * Returns storeFile's result, which is false when the server rejects the transfer. The use
     * block closes the input stream in every case.
     */
    suspend fun uploadFile(
        localFile: File,
        remotePath: String,
        onProgress: ((Long) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        FileInputStream(localFile).use { inputStream ->
            if (onProgress != null) {
                // The listener stays on the shared client, and totalBytesTransferred is
                // cumulative. Chunks of 4096, 4096 and 1000 bytes report 4096, 8192 and 9192.
                ftpClient.copyStreamListener = object : CopyStreamListener {
                    override fun bytesTransferred(
                        totalBytesTransferred: Long, // 总传输字节（上传时用）
                        bytesTransferred: Int, // 本次回调新增字节
                        streamSize: Long // 文件总大小
                    ) {
                        onProgress(totalBytesTransferred)
                    }
                    override fun bytesTransferred(event: CopyStreamEvent) {
                        // 空实现：满足抽象方法要求
                    }
                }
            } else {
                // Clears the listener left by an earlier transfer so that its callback is not
                // invoked again.
                ftpClient.copyStreamListener = null
            }
            ftpClient.storeFile(remotePath, inputStream)
        }
    }

    suspend fun downloadFile(
        remotePath: String,
        localFile: File,
        onProgress: ((Long) -> Unit)? = null
    ): Boolean = withContext(Dispatchers.IO) {
        // Opening the stream creates or truncates localFile before the server is contacted.
        FileOutputStream(localFile).use { outputStream ->
            // 设置进度监听器（通过回调返回已下载字节数）
            if (onProgress != null) {
                ftpClient.copyStreamListener = object : CopyStreamListener {
                    override fun bytesTransferred(
                        totalBytesTransferred: Long, // 总传输字节（下载时用）
                        bytesTransferred: Int, // 本次回调新增字节
                        streamSize: Long // 文件总大小
                    ) {
                        onProgress(totalBytesTransferred)
                    }
                    override fun bytesTransferred(event: CopyStreamEvent) {
                        // 空实现：满足抽象方法要求
                    }
                }
            } else {
                ftpClient.copyStreamListener = null
            }
            // 执行下载（将远程文件写入本地 OutputStream）
            ftpClient.retrieveFile(remotePath, outputStream)
        }
    }

    /**
     * A relative path resolves against the session's current working directory.
     */
    suspend fun list(path: String = "."): Array<FTPFile> = withContext(Dispatchers.IO) {
        ftpClient.listFiles(path)
    }

    suspend fun pwd(): String = withContext(Dispatchers.IO) {
        ftpClient.printWorkingDirectory()
    }

    suspend fun cwd(path: String) = withContext(Dispatchers.IO) {
        ftpClient.changeWorkingDirectory(path)
    }

    suspend fun makeDir(path: String) = withContext(Dispatchers.IO) {
        ftpClient.makeDirectory(path)
    }

    suspend fun deleteFile(path: String) = withContext(Dispatchers.IO) {
        ftpClient.deleteFile(path)
    }

    suspend fun isConnected(): Boolean = withContext(Dispatchers.IO) {
        // Both checks must be true, so a socket that is still flagged as connected but no longer
        // usable reports false.
        ftpClient.isAvailable && ftpClient.isConnected
    }

    companion object

}

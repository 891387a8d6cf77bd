/*
 * Downloads one remote FTP file into a category subfolder of the manager's download directory and
 * reports progress, success or errors through the optional callback. download() asks the manager
 * for the category, the local file name and the active network, then registers its FTPClient with
 * beginTransfer. It releases the client through endTransfer and disconnect in the outer finally,
 * which also runs on early returns. After connecting, logging in and switching to passive binary
 * mode, it streams the file through an 8 KB buffer. It then checks the byte count and, for media
 * files, the manager's verification, and deletes the local file when either check fails.
 */
package com.fenrozo.smartwatch.app.utils

import com.fenrozo.smartwatch.app.logging.AppLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

/**
 * 将单个FTP文件下载到FtpClientDownloadManager的下载目录，并通过回调报告进度和结果。
 * @param file 要下载的远程文件
 * @param manager FtpClientDownloadManager实例
 * @param host FTP服务器地址
 * @param port FTP服务器端口
 * @param callback 下载进度回调
 * @param user FTP用户名
 * @param password FTP密码
 * @param remoteDir 远程目录
 */
internal class DownloadFileCoroutine(
    private val file: FTPFile,
    private val manager: FtpClientDownloadManager,
    private val host: String,
    private val port: Int,
    private val callback: FtpClientDownloadManager.DownloadProgressCallback?,
    private val user: String,
    private val password: String,
    private val remoteDir: String,
) {
    /**
     * Runs on the caller's thread and blocks for the whole connect and transfer; no exception
     * escapes, because failures are reported through onError.
     */
    fun download() {
        val fileName = file.name
        // The listed size can be zero or negative, and such values skip the final 100% report and
        // the size check below.
        val fileSize = file.size
        var ftp: FTPClient? = null
        var targetFile: File? = null
        try {
            val category = manager.getCategory(fileName)
            AppLog.i("FtpClientDownloadManager", "[downloadFile] 开始下载文件: $fileName, 大小: $fileSize, 类型: $category")
            val targetDir = File(manager.downloadDir, category)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
                AppLog.d("FtpClientDownloadManager", "[downloadFile] 创建目标文件夹: ${targetDir.absolutePath}")
            }
            // The local name comes from the manager and may differ from the remote name, so the
            // file's final path is only known here.
            val localFileName = manager.resolveLocalName(fileName, targetDir)
            targetFile = File(targetDir, localFileName)
            AppLog.d("FtpClientDownloadManager", "[downloadFile] 目标文件路径: ${targetFile.absolutePath}")
            ftp = FTPClient()
            // Registered before connecting so the manager can reach this client while the transfer
            // runs; the outer finally pairs it with endTransfer.
            manager.beginTransfer(fileName, ftp)
            // Binding the socket factory routes the sockets this client opens through that
            // network; with no active network the client's default factory is used.
            manager.getActiveNetwork()?.let { network ->
                AppLog.i("FtpClientDownloadManager", "[downloadFile] 绑定 SocketFactory 到活动网络: $network")
                ftp.setSocketFactory(network.socketFactory)
            }
            ftp.connectTimeout = 30000 // 30 秒连接超时
            ftp.setDataTimeout(Duration.ofSeconds(60)) // 60 秒数据传输超时
            ftp.controlEncoding = "UTF-8"
            ftp.controlEncoding = "UTF-8" // 再次设置控制编码
            AppLog.d("FtpClientDownloadManager", "[downloadFile] 连接到FTP服务器: $host:$port")
            ftp.connect(host, port)
            // connect() only opens the socket, so the server's greeting reply code decides whether
            // the session is usable.
            if (!FTPReply.isPositiveCompletion(ftp.replyCode)) {
                AppLog.e("FtpClientDownloadManager", "[downloadFile] FTP服务器连接失败，回复码: ${ftp.replyCode}")
                callback?.onError(fileName, "FTP服务器连接失败")
                return
            }
            AppLog.d("FtpClientDownloadManager", "[downloadFile] FTP服务器连接成功")
            AppLog.d("FtpClientDownloadManager", "[downloadFile] 尝试登录FTP: $user")
            if (!ftp.login(user, password)) {
                AppLog.e("FtpClientDownloadManager", "[downloadFile] FTP登录失败")
                callback?.onError(fileName, "FTP登录失败")
                return
            }
            AppLog.d("FtpClientDownloadManager", "[downloadFile] FTP登录成功")

            // 启用FTP保活机制
            try {
                ftp.keepAlive = true
                AppLog.d("FtpClientDownloadManager", "[downloadFile] 启用FTP保活机制")
            } catch (e: Exception) {
                AppLog.w("FtpClientDownloadManager", "[downloadFile] 设置保活机制失败: ${e.message}")
            }

            // Passive mode is a client-side setting, so the client opens the data connection
            // itself; binary type keeps the bytes unchanged, while ASCII mode could rewrite line
            // endings.
            ftp.enterLocalPassiveMode()
            ftp.setFileType(FTP.BINARY_FILE_TYPE)

            // 请求服务器使用UTF-8编码，失败时忽略
            try {
                // Only exceptions are swallowed here; a negative reply to this command is not
                // checked.
                ftp.sendCommand("OPTS UTF8 ON")
            } catch (e: Exception) {
            }

            // Example: remoteDir "/DCIM" and "a.mp4" give "/DCIM/a.mp4", while an empty remoteDir
            // resolves the name against the login directory.
            val remotePath = if (remoteDir.isNotEmpty()) "$remoteDir/$fileName" else fileName
            AppLog.d("FtpClientDownloadManager", "[downloadFile] 开始下载远程文件: $remotePath")
            // retrieveFileStream leaves the transfer command open, so completePendingCommand must
            // follow the stream close, which happens in the inner finally.
            val inputStream = ftp.retrieveFileStream(remotePath)
            if (inputStream == null) {
                AppLog.e("FtpClientDownloadManager", "[downloadFile] 无法获取文件流: $remotePath")
                callback?.onError(fileName, "无法获取文件流")
                if (targetFile.exists()) targetFile.delete()
                return
            }
            AppLog.d("FtpClientDownloadManager", "[downloadFile] 成功获取文件流，开始写入本地文件")
            val outputStream = BufferedOutputStream(FileOutputStream(targetFile), 8192)
            val buffer = ByteArray(8192)
            var totalBytesRead = 0L
            var bytesRead: Int
            var lastProgressUpdate = 0L

            try {
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    // 检查FTP连接状态
                    if (totalBytesRead % (1024 * 1024 * 2) == 0L) { // 已下载字节数为2MB整数倍时检查连接
                        if (!ftp.isConnected) {
                            callback?.onError(fileName, "FTP连接已断开")
                            // This return still runs both finally blocks, but the partial local
                            // file is not deleted on this path.
                            return
                        }
                    }

                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    val progress = manager.calculateProgress(totalBytesRead, fileSize)

                    // 限制进度回调频率
                    val currentTime = System.currentTimeMillis()
                    // The first chunk is always reported because lastProgressUpdate starts at 0;
                    // later reports are at least 50 ms apart, so the last chunks may go
                    // unreported.
                    if (lastProgressUpdate == 0L || currentTime - lastProgressUpdate >= 50) { // 最多每50ms回调一次
                        callback?.onProgress(fileName, progress, fileSize)
                        lastProgressUpdate = currentTime
                    }
                }

                // 下载完成后上报100%进度
                if (fileSize > 0) {
                    callback?.onProgress(fileName, 100f, fileSize)
                }

                // Flushing first makes length() include bytes still held in the 8 KB buffer;
                // without it actualSize could be short and trigger a false mismatch.
                outputStream.flush()
                val actualSize = targetFile.length()

                // 验证文件大小
                if (fileSize > 0 && actualSize != fileSize) {
                    AppLog.w("FtpClientDownloadManager", "[downloadFile] 文件大小不匹配: 期望 $fileSize, 实际 $actualSize, 文件: $fileName")
                    // Example: a listing of 1048576 bytes and a stream that ends at 1000000 bytes
                    // give this error after the 100% progress report was already sent.
                    callback?.onError(fileName, "文件大小不匹配: 期望 $fileSize, 实际 $actualSize")
                    if (targetFile.exists()) {
                        targetFile.delete()
                        AppLog.d("FtpClientDownloadManager", "[downloadFile] 已删除不完整文件: ${targetFile.absolutePath}")
                    }
                    return
                }

                // 验证媒体文件完整性
                if (manager.isMediaFile(fileName)) {
                    AppLog.d("FtpClientDownloadManager", "[downloadFile] 开始验证媒体文件完整性: $fileName")
                    // The output stream is flushed but still open when the manager verifies the
                    // file by its absolute path.
                    if (!manager.verifyMediaFile(targetFile.absolutePath, fileName)) {
                        AppLog.w("FtpClientDownloadManager", "[downloadFile] 媒体文件验证失败: $fileName")
                        callback?.onError(fileName, "媒体文件验证失败: 文件可能损坏或不完整")
                        if (targetFile.exists()) {
                            targetFile.delete()
                            AppLog.d("FtpClientDownloadManager", "[downloadFile] 已删除损坏的媒体文件: ${targetFile.absolutePath}")
                        }
                        return
                    } else {
                        AppLog.d("FtpClientDownloadManager", "[downloadFile] 媒体文件验证通过: $fileName")
                    }
                }

                AppLog.i("FtpClientDownloadManager", "[downloadFile] 文件下载成功: $fileName -> ${targetFile.absolutePath}")
                // Success is reported before the streams close and the server's final reply is
                // read; a failure there is only logged.
                callback?.onSuccess(fileName, targetFile.absolutePath)
            } finally {
                try {
                    // If closing the output stream throws, the input close and
                    // completePendingCommand are skipped and only the log records it.
                    outputStream.close()
                    inputStream.close()
                    ftp.completePendingCommand()
                    AppLog.d("FtpClientDownloadManager", "[downloadFile] 文件流关闭完成")
                } catch (closeException: Exception) {
                    AppLog.e("FtpClientDownloadManager", "[downloadFile] 关闭文件流异常: ${closeException.message}")
                }
            }
        } catch (e: Exception) {
            AppLog.e("FtpClientDownloadManager", "[downloadFile] 下载文件异常: ${e.message}", e)
            callback?.onError(fileName, e.message ?: "未知错误")
            try {
                // The path is recomputed through resolveLocalName instead of using targetFile,
                // because the exception may have occurred before targetFile was set.
                val category = manager.getCategory(fileName)
                val targetDir = File(manager.downloadDir, category)
                val localFileName = manager.resolveLocalName(fileName, targetDir)
                val file = File(targetDir, localFileName)
                if (file.exists()) {
                    file.delete()
                    AppLog.d("FtpClientDownloadManager", "[downloadFile] 删除失败文件: ${file.absolutePath}")
                }
            } catch (deleteException: Exception) {
                AppLog.e("FtpClientDownloadManager", "[downloadFile] 删除文件异常: ${deleteException.message}")
            }
        } finally {
            try {
                // endTransfer runs whenever an FTPClient was created, including connect and login
                // failures and every early return.
                ftp?.let { manager.endTransfer(fileName, it) }
                ftp?.disconnect()
                AppLog.d("FtpClientDownloadManager", "[downloadFile] FTP连接已断开")
            } catch (disconnectException: Exception) {
                AppLog.e("FtpClientDownloadManager", "[downloadFile] 断开FTP连接异常: ${disconnectException.message}")
            }
        }
    }
}

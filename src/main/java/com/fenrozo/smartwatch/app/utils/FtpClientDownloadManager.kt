package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.net.Network
import android.os.Environment
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.RandomAccessFile
import java.util.Collections
import java.util.Locale
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile

/**
 * Downloads files from the glasses' FTP server into the app's media folders (images, video, FileAudio,
 * other) under the external files directory, or the internal one when storage is not mounted. Each file
 * gets its own FTP session (see [DownloadFileCoroutine]), bound to [setActiveNetwork]'s network when set.
 */
class FtpClientDownloadManager(private val context: Context) {

    interface DownloadProgressCallback {
        fun onProgress(fileName: String, progress: Float, fileSize: Long)
        fun onSuccess(fileName: String, filePath: String)
        fun onError(fileName: String, error: String)
    }

    interface DownloadCallback {
        fun onDownloadComplete(successCount: Int, failCount: Int)
        fun onDownloadError(error: String)
    }

    interface BatchDownloadCallback {
        fun onBatchStart(totalFiles: Int)
        fun onFileStart(fileName: String, index: Int, total: Int, fileSize: Long)
        fun onFileProgress(fileName: String, progress: Float, totalSize: Long)
        fun onFileSuccess(fileName: String, filePath: String)
        fun onFileError(fileName: String, error: String)
        fun onBatchComplete(successCount: Int, failCount: Int)
    }

    val downloadDir: File
        get() = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir(null) ?: context.filesDir
        } else {
            context.filesDir
        }

    @Volatile private var activeNetwork: Network? = null
    @Volatile private var activeClient: FTPClient? = null
    private val downloadingFiles = Collections.synchronizedSet(mutableSetOf<String>())

    fun setActiveNetwork(network: Network?) {
        activeNetwork = network
    }

    fun getActiveNetwork(): Network? = activeNetwork

    fun getImageExtensions(): Set<String> = IMAGE_EXTENSIONS
    fun getVideoExtensions(): Set<String> = VIDEO_EXTENSIONS
    fun getAudioExtensions(): Set<String> = AUDIO_EXTENSIONS

    fun getFileExtension(fileName: String): String = fileName.substringAfterLast('.', "")

    fun isMediaFile(fileName: String): Boolean = getCategory(fileName) != OTHER_FOLDER

    /** The media folder a file goes to, from its extension. */
    fun getCategory(fileName: String): String {
        val ext = getFileExtension(fileName).lowercase(Locale.ROOT)
        return when (ext) {
            in IMAGE_EXTENSIONS -> IMAGES_FOLDER
            in VIDEO_EXTENSIONS -> VIDEO_FOLDER
            in AUDIO_EXTENSIONS -> AUDIO_FOLDER
            else -> OTHER_FOLDER
        }
    }

    /** The local name of a remote file: its name without path separators. */
    fun resolveLocalName(fileName: String, targetDir: File): String =
        fileName.substringAfterLast('/').substringAfterLast('\\')

    /** Percentage 0..100 of [total]; 0 while the size is unknown. */
    fun calculateProgress(read: Long, total: Long): Float =
        if (total <= 0) 0f else (read * 100f / total).coerceIn(0f, 100f)

    /** Checks that a downloaded media file starts with the signature of its type (JPEG, PNG, AVI, MP4, WAV, MPEG audio). */
    fun verifyMediaFile(path: String, fileName: String): Boolean {
        val file = File(path)
        if (!file.isFile || file.length() == 0L) return false
        val head = ByteArray(12)
        val n = RandomAccessFile(file, "r").use { it.read(head) }
        if (n < 4) return false
        fun ascii(from: Int, len: Int) = String(head, from, len, Charsets.US_ASCII)
        val b0 = head[0].toInt() and 0xFF
        val b1 = head[1].toInt() and 0xFF
        return when (getFileExtension(fileName).lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> b0 == 0xFF && b1 == 0xD8
            "png" -> b0 == 0x89 && ascii(1, 3) == "PNG"
            "avi" -> n >= 12 && ascii(0, 4) == "RIFF" && ascii(8, 4) == "AVI "
            "wav" -> ascii(0, 4) == "RIFF" || (b0 == 0xFF && b1 and 0xE0 == 0xE0)
            "mp4", "m4v", "mov", "3gp" -> n >= 8 && ascii(4, 4) == "ftyp"
            "mp3", "mp2" -> ascii(0, 3) == "ID3" || (b0 == 0xFF && b1 and 0xE0 == 0xE0)
            else -> true
        }
    }

    /** Cuts the transfer in progress by closing its session, so a blocked read returns at once. */
    fun abortActiveDownload() {
        val client = activeClient ?: return
        runCatching { client.disconnect() }
        AppLog.w(TAG, "[abortActiveDownload] 已中断当前下载连接")
    }

    fun clearDownloadingFiles() {
        downloadingFiles.clear()
    }

    /**
     * Downloads one file of the FtpManager's current server into its media folder. Returns (downloaded,
     * local path or "", skipped); a file is always fetched again, so skipped stays false. The file's size is the
     * one LIST gave, which FtpManager posts as this file's progress just before the call.
     */
    fun downloadFile(
        fileName: String,
        remotePath: String,
        callback: FtpManager.DownloadCallback?,
        index: Int,
        onProgress: (Float, Long, Long) -> Unit,
    ): Triple<Boolean, String, Boolean> {
        val config = FtpManager.getInstance().getCurrentConnectionConfig()
            ?: return Triple(false, "", false)
        var result = Triple(false, "", false)
        val listed = FtpManager.getInstance().downloadProgress.value?.takeIf { it.fileName == fileName }
        val file = FTPFile().apply { name = fileName; size = listed?.totalSize ?: -1L }
        DownloadFileCoroutine(file, this, config.server, config.port, object : DownloadProgressCallback {
            override fun onProgress(fileName: String, progress: Float, fileSize: Long) {
                onProgress(progress, (fileSize * progress / 100f).toLong(), fileSize)
            }

            override fun onSuccess(fileName: String, filePath: String) {
                result = Triple(true, filePath, false)
            }

            override fun onError(fileName: String, error: String) {
                AppLog.w(TAG, "[downloadFile] #$index $fileName 失败: $error")
            }
        }, config.username, config.password, remotePath.trimEnd('/')).download()
        return result
    }

    /** Downloads one file in its own session; results go to [callback]. */
    fun downloadFile(
        ftpFile: FTPFile,
        ftpServer: String,
        ftpPort: Int,
        ftpUsername: String,
        ftpPassword: String,
        remotePath: String,
        callback: DownloadProgressCallback?,
    ) {
        DownloadFileCoroutine(ftpFile, this, ftpServer, ftpPort, callback, ftpUsername, ftpPassword, remotePath.trimEnd('/'))
            .download()
    }

    /**
     * Downloads [ftpFiles] one after another from the remote folder [localPath], reporting each step to
     * [callback]. [deleteAfterDownload] is the caller's setting: removing the remote copy is left to the
     * callback's onFileSuccess, which knows the folder.
     */
    fun downloadFiles(
        ftpFiles: List<FTPFile>,
        server: String,
        port: Int,
        username: String,
        password: String,
        localPath: String,
        deleteAfterDownload: Boolean,
        callback: BatchDownloadCallback?,
    ) {
        AppLog.i(TAG, "[downloadFiles] ${ftpFiles.size} 个文件, deleteAfterDownload=$deleteAfterDownload")
        callback?.onBatchStart(ftpFiles.size)
        var success = 0
        var fail = 0
        for ((i, file) in ftpFiles.withIndex()) {
            callback?.onFileStart(file.name, i, ftpFiles.size, file.size)
            var ok = false
            downloadFile(file, server, port, username, password, localPath, object : DownloadProgressCallback {
                override fun onProgress(fileName: String, progress: Float, fileSize: Long) {
                    callback?.onFileProgress(fileName, progress, fileSize)
                }

                override fun onSuccess(fileName: String, filePath: String) {
                    ok = true
                    callback?.onFileSuccess(fileName, filePath)
                }

                override fun onError(fileName: String, error: String) {
                    callback?.onFileError(fileName, error)
                }
            })
            if (ok) success++ else fail++
        }
        callback?.onBatchComplete(success, fail)
    }

    /** [downloadFiles] reporting only the totals. */
    fun downloadFilesBatch(
        files: List<FTPFile>,
        ftpServer: String,
        ftpPort: Int,
        username: String,
        password: String,
        remotePath: String,
        callback: DownloadCallback?,
    ) {
        if (files.isEmpty()) {
            callback?.onDownloadComplete(0, 0)
            return
        }
        try {
            downloadFiles(files, ftpServer, ftpPort, username, password, remotePath, false, object : BatchDownloadCallback {
                override fun onBatchStart(totalFiles: Int) = Unit
                override fun onFileStart(fileName: String, index: Int, total: Int, fileSize: Long) = Unit
                override fun onFileProgress(fileName: String, progress: Float, totalSize: Long) = Unit
                override fun onFileSuccess(fileName: String, filePath: String) = Unit
                override fun onFileError(fileName: String, error: String) = Unit
                override fun onBatchComplete(successCount: Int, failCount: Int) {
                    callback?.onDownloadComplete(successCount, failCount)
                }
            })
        } catch (e: Exception) {
            callback?.onDownloadError(e.message ?: e.toString())
        }
    }

    internal fun beginTransfer(fileName: String, client: FTPClient) {
        downloadingFiles.add(fileName)
        activeClient = client
    }

    internal fun endTransfer(fileName: String, client: FTPClient) {
        downloadingFiles.remove(fileName)
        if (activeClient === client) activeClient = null
    }

    fun getImagesFolderPath(): String = folder(IMAGES_FOLDER).absolutePath
    fun getVideoFolderPath(): String = folder(VIDEO_FOLDER).absolutePath
    fun getAudioFolderPath(): String = folder(AUDIO_FOLDER).absolutePath

    fun getLocalImageFiles(): List<File> = getLocalFilesInFolder(IMAGES_FOLDER)
    fun getLocalVideoFiles(): List<File> = getLocalFilesInFolder(VIDEO_FOLDER)
    fun getLocalAudioFiles(): List<File> = getLocalFilesInFolder(AUDIO_FOLDER)

    /** The files of one media folder, newest first. */
    fun getLocalFilesInFolder(folderName: String): List<File> =
        folder(folderName).listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()

    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", size / 1024f)
        size < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f MB", size / (1024f * 1024f))
        else -> String.format(Locale.ROOT, "%.2f GB", size / (1024f * 1024f * 1024f))
    }

    private fun folder(name: String): File = File(downloadDir, name).also { if (!it.exists()) it.mkdirs() }

    companion object {
        private const val TAG = "FtpClientDownloadManager"
        const val IMAGES_FOLDER = "images"
        const val VIDEO_FOLDER = "video"
        /** The recordings screen lists this folder. */
        const val AUDIO_FOLDER = "FileAudio"
        const val OTHER_FOLDER = "other"
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")
        private val VIDEO_EXTENSIONS = setOf("mp4", "avi", "mov", "mkv", "3gp", "m4v")
        private val AUDIO_EXTENSIONS = setOf("mp3", "mp2", "wav", "aac", "m4a", "amr", "pcm", "opus")
    }
}

/*
 * Publishes a media listing by storing it in fileList, logging how many files it holds, and then
 * handing the same list to the optional callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import org.apache.commons.net.ftp.FTPFile

fun DebugFtpViewModel.showMediaFiles(mediaFiles: List<FTPFile>, callback: DebugFtpViewModel.FileListCallback?) {
    fileList.value = mediaFiles
    appendLog("找到 ${mediaFiles.size} 个媒体文件")
    callback?.onFileListReady(mediaFiles)
}

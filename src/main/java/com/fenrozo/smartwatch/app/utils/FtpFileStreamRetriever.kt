package com.fenrozo.smartwatch.app.utils

import java.io.InputStream
import kotlin.jvm.internal.Ref
import org.apache.commons.net.ftp.FTPClient

/**
 * Lambda 类，用于检索指定路径的文件流。
 *
 * @param ftpClientRef 一个 ObjectRef 对象，包含一个 FTPClient 实例，用于处理 FTP 连接。
 * @param path 文件路径，表示您想要检索的文件的路径。
 */
internal class FtpFileStreamRetriever(
    private val ftpClientRef: Ref.ObjectRef<FTPClient>,
    private val path: String
) {
    /**
     * 该函数用于检索指定路径的文件流。它使用存储在 ftpClientRef 中的 FTPClient 实例
     * 来检索文件流，并将其返回。
     *
     * @return 返回文件流的 InputStream 对象。
     */
    operator fun invoke(): InputStream? {
        // The client is read at call time. Null means no stream was opened; a returned stream must
        // be closed before completePendingCommand.
        return ftpClientRef.element.retrieveFileStream(path)
    }
}

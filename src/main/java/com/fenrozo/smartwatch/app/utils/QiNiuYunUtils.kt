/*
 * Uploads files to Qiniu cloud storage under generated object keys. A single UploadManager,
 * obtained from HttpHelper on first use, is shared by both upload methods. Each upload call builds
 * a fresh key from a path prefix, the Base64 of the current epoch milliseconds as a decimal
 * string, and a random number from 0 to 9999.
 */
package com.fenrozo.smartwatch.app.utils

import android.util.Base64
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File
import java.util.Random

/**
 * 七牛云存储
 */
object QiNiuYunUtils {

    /**
     * SYNCHRONIZED mode means that concurrent first uploads still create only one manager.
     */
    private val uploadManagerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createUploadManager()
    }

    private val uploadManager: UploadManager
        get() = uploadManagerLazy.value

    private fun createUploadManager(): UploadManager {
        return com.fenrozo.smartwatch.app.api.HttpHelper.qiniuUploadManager()
    }

    fun getAdviceKey(): String {
        // A 13-digit millisecond string is 13 bytes, which encode to 20 Base64 characters ending
        // in "==". NO_WRAP keeps that padding, so the random digits follow directly after "==".
        return "user/advice/" +
                Base64.encodeToString(
                    System.currentTimeMillis().toString().toByteArray(),
                    Base64.NO_WRAP
                ) +
                Random().nextInt(10000)
    }

    fun getAvatarKey(): String {
        return "user/avatar/" +
                Base64.encodeToString(
                    System.currentTimeMillis().toString().toByteArray(),
                    Base64.NO_WRAP
                ) +
                Random().nextInt(10000)
    }

    fun uploadAdviceFile(
        file: File,
        token: String,
        handler: UpCompletionHandler,
        options: UploadOptions?
    ) {
        uploadManager.put(file, getAdviceKey(), token, handler, options)
    }

    fun uploadAvatarFile(
        file: File,
        token: String,
        handler: UpCompletionHandler,
        options: UploadOptions?
    ) {
        uploadManager.put(file, getAvatarKey(), token, handler, options)
    }
}

/*
 * Builds object keys for Qiniu uploads and sends files to the shared `UploadManager` under them.
 * Each upload method creates a new key per call and passes the caller's token, completion handler
 * and options through unchanged. The key is made from the Base64 form of the current epoch
 * milliseconds plus a random number, under a fixed folder prefix that differs between advice files
 * and avatars.
 */
package com.fenrozo.smartwatch.app.utils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Random;

public class QiLiuYunUtils {
    /**
     * Created once, when the class is first loaded, and shared by every upload in the process.
     */
    static UploadManager uploadManager = com.fenrozo.smartwatch.app.api.HttpHelper.qiniuUploadManager();

    public static String getAdviceKey() {
        // Encodes the decimal text of the current time in milliseconds, so keys made in different
        // milliseconds differ.
        String key = new String(EncodeUtils.base64Encode(TimeUtils.getNowMills() + ""));
        // Appends 0 to 9999 without padding, so the suffix is one to four digits; for example, 7
        // adds "7" and 1234 adds "1234".
        key = key + new Random().nextInt(10000);
        key = "user/advice/" + key;
        return key;
    }

    public static String getAvatarKey() {
        String key = new String(EncodeUtils.base64Encode(TimeUtils.getNowMills() + ""));
        key = key + new Random().nextInt(10000);
        key = "user/avatar/" + key;
        return key;
    }

    public static void uploadAdviceFile(File filePath, String upToken, UpCompletionHandler llUpCompletionHandler, UploadOptions options) {
        // A new key is made on every call, so uploading the same file twice stores two separate
        // objects.
        uploadManager.put(filePath, getAdviceKey(), upToken, llUpCompletionHandler, options);
    }

    public static void uploadAvatarFile(File filePath, String upToken, UpCompletionHandler llUpCompletionHandler, UploadOptions options) {
        uploadManager.put(filePath, getAvatarKey(), upToken, llUpCompletionHandler, options);
    }
}

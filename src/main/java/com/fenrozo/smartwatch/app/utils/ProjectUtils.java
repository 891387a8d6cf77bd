/*
 * Holds the app's working directory paths as public static fields resolved from PathUtils when the
 * class loads, and init creates each of those directories on external storage. The fields are
 * mutable, so reassigning one before init changes which folder gets created.
 */
package com.fenrozo.smartwatch.app.utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SDCardUtils;

/*******************************************************************************
 * 为项目初始化目录的工具类
 ******************************************************************************/
public class ProjectUtils {

    // 项目名称
    public static String PROJECT_NAME = AppUtils.getAppName();

    // 下载目录
    public static String DOWNLOAD_DIR = PathUtils.getDownloadDir();
    // 根目录
    public static String ROOT_PATH = PathUtils.getExternalStoragePath();
    // 数据库存放目录
    public static String DB = PathUtils.getDbDir();
    // 日志文件存放目录
    public static String LOG = PathUtils.getLogDir();

    /**
     * Cache directory path, fixed at class load like the other fields.
     */
    public static String CACHE = PathUtils.getCacheDir();
    // 其他文件目录
    public static String OTHER = PathUtils.getOtherDir();

    // 照片存放目录
    public static String CAMERA = PathUtils.getCameraDir();

    // patch存放目录
    public static String PATCH = PathUtils.getPatchDir();

    // ota存放目录
    public static String OTA = PathUtils.getOTADir();

    // APK下载存放目录
    public static String APK = PathUtils.getAPKDir();

    // crash存放目录
    public static String CRASH = PathUtils.getCrashDir();

    /**
     * Creates every directory in field order; createOrExistsDir leaves an existing directory in
     * place, so repeated calls are harmless.
     */
    public static boolean init() {

        // When external storage is unavailable, no directory is created, yet the method still
        // returns true.
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            // 创建目录
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(DOWNLOAD_DIR);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(ROOT_PATH);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(DB);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(LOG);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(CACHE);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(OTHER);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(CAMERA);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(PATCH);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(OTA);
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(APK);

            // Only the crash directory's result is returned, so a failure on any earlier directory
            // goes unreported.
            return com.blankj.utilcode.util.FileUtils.createOrExistsDir(CRASH);
        }

        return true;
    }
}

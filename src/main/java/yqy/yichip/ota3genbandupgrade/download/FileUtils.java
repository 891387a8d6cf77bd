package yqy.yichip.ota3genbandupgrade.download;

import java.io.File;

/** File checks of the download code; blankj's FileUtils (used by the app) does the work. */
class FileUtils {
    static boolean createOrExistsDir(String dirPath) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsDir(dirPath);
    }

    static boolean isFileExists(File file) {
        return com.blankj.utilcode.util.FileUtils.isFileExists(file);
    }

    static boolean createOrExistsFile(File file) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsFile(file);
    }
}

/*
 * Holds a file's path, name and checked flag for selection lists, plus static helpers that locate
 * the Download folder on storage.
 */
package com.telrolin.telrolin_ota;

import android.os.Environment;

import java.io.File;

public class FileInfo {

    private String path;
    private String fileName;
    private boolean isChecked;

    public FileInfo(String pathName, String name) {
        this.path = pathName;
        this.fileName = name;
    }

    public static String getOTAFilePath() {
        File OTAPath = new File(getSDPath() + "/" + "Download");
        // mkdir creates only this last directory and its result is ignored, so the path is
        // returned even when creation fails.
        if (!OTAPath.exists()) {
            OTAPath.mkdir();
        }
        return getSDPath() + "/" + "Download";
    }

    public static String getSDPath() {
        // Uses external storage when it is mounted; otherwise falls back to the download cache
        // directory.
        String sdPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().toString()
                : Environment.getDownloadCacheDirectory().toString();
        return sdPath;
    }

    public String getFileName() {
        return fileName;
    }
    public boolean getIsCheck() {
        return isChecked;
    }
    public String getPath() {
        return path;
    }
    public void setChecked(boolean vIsChecked) {
        this.isChecked = vIsChecked;
    }
}

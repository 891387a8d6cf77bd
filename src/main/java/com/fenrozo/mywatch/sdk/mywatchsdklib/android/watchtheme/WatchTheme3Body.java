/*
 * Carries the settings for one watch theme: an integer id, file paths for the theme, its preview
 * images and background binaries, a background colour with a flag for showing it, a file size, a
 * 4k alignment flag and a file type. Every field is public and mirrored by a getter and setter
 * with no validation, so nulls, negative sizes and any colour value are stored unchanged.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme;

/**
 * 表盘主题配置
 */
public class WatchTheme3Body {

    /**
     * Declared int, unlike the long id in Watch3, so id values above Integer.MAX_VALUE cannot be
     * held here.
     */
    public int watchID;

    /**
     *表盘文件路径
     */
    public String watchThemePath;

    /**
     * 是否显示背景颜色
     */
    public boolean isShowBgColor;

    /**
     * 背景颜色
     */
    public int bgColor;

    /**
     * 表盘预览图
     */
    public String previewImageOfWatchPath;

    /**
     * 表盘预览缩放图
     */
    public String previewScaleImageOfWatchPath;

    /**
     * 背景图片
     */
    public String bgBinPath;

    /**
     * 升级文件的大小
     */
    public long upgradeFileSize;

    /**
     * 默认表盘BIN 路径
     */
    public String defaultBgBinPath;

    /**
     * 是否4k对齐
     */
    public boolean is4kAlign;

    /**
     * 文件类型
     */
    public int fileType;

    public String getBgBinPath() {
        return bgBinPath;
    }

    /**
     * Returns bgColor even when isShowBgColor is false; this class does not tie the two fields
     * together.
     */
    public int getBgColor() {
        return bgColor;
    }

    public String getDefaultBgBinPath() {
        return defaultBgBinPath;
    }

    public int getFileType() {
        return fileType;
    }

    public String getPreviewImageOfWatchPath() {
        return previewImageOfWatchPath;
    }

    public String getPreviewScaleImageOfWatchPath() {
        return previewScaleImageOfWatchPath;
    }

    /**
     * Held as a long, so byte counts beyond Integer.MAX_VALUE fit without overflow.
     */
    public long getUpgradeFileSize() {
        return upgradeFileSize;
    }

    public int getWatchID() {
        return watchID;
    }

    public String getWatchThemePath() {
        return watchThemePath;
    }

    public boolean is4kAlign() {
        return is4kAlign;
    }

    public boolean isShowBgColor() {
        return isShowBgColor;
    }

    /**
     * The setter name drops the "is" prefix, unlike the getter is4kAlign, but it writes the same
     * field.
     */
    public void set4kAlign(boolean is4kAlign) {
        this.is4kAlign = is4kAlign;
    }



    public void setBgBinPath(String bgBinPath) {
        this.bgBinPath = bgBinPath;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setDefaultBgBinPath(String defaultBgBinPath) {
        this.defaultBgBinPath = defaultBgBinPath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setPreviewImageOfWatchPath(String previewImageOfWatchPath) {
        this.previewImageOfWatchPath = previewImageOfWatchPath;
    }

    public void setPreviewScaleImageOfWatchPath(String previewScaleImageOfWatchPath) {
        this.previewScaleImageOfWatchPath = previewScaleImageOfWatchPath;
    }

    public void setShowBgColor(boolean showBgColor) {
        isShowBgColor = showBgColor;
    }
    public void setUpgradeFileSize(long upgradeFileSize) {
        this.upgradeFileSize = upgradeFileSize;
    }

    public void setWatchID(int watchID) {
        this.watchID = watchID;
    }

    public void setWatchThemePath(String watchThemePath) {
        this.watchThemePath = watchThemePath;
    }

    /**
     * Path fields are wrapped in single quotes, so an empty path prints as '' and a null one as
     * 'null', which keeps them apart in logs.
     */
    @Override
    public String toString() {
        return "WatchTheme3Body{" +
                "watchID=" + watchID +
                ", watchThemePath='" + watchThemePath + '\'' +
                ", isShowBgColor=" + isShowBgColor +
                ", bgColor=" + bgColor +
                ", previewImageOfWatchPath='" + previewImageOfWatchPath + '\'' +
                ", previewScaleImageOfWatchPath='" + previewScaleImageOfWatchPath + '\'' +
                ", bgBinPath='" + bgBinPath + '\'' +
                ", upgradeFileSize=" + upgradeFileSize +
                ", defaultBgBinPath='" + defaultBgBinPath + '\'' +
                ", is4kAlign=" + is4kAlign +
                ", fileType=" + fileType +
                '}';
    }
}

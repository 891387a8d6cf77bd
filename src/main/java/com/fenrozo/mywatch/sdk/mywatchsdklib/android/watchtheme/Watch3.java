/*
 * Plain holder for one watch face entry: a long id, a long size and four boolean flags. Each field
 * can be read and written directly or through accessors, and no value is checked, so negative ids
 * or sizes are kept as given.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme;

public class Watch3 {
    /**
     * 表盘编号
     */
    public long watchId;

    /**
     * 是否使用
     */
    public boolean use;

    /**
     *是否是自定义表盘
     */
    public boolean isCustom;

    /**
     * 是否预设表盘
     */
    public boolean isPreset;

    /**
     *是否显示
     */
    public boolean isShowElement;

    /**
     * 表盘文件大小
     */
    public long watchSize;

    public long getWatchId() {
        return watchId;
    }

    public long getWatchSize() {
        return watchSize;
    }

    /**
     * Getters keep the "is" prefix but the setters drop it, so setCustom, setPreset and
     * setShowElement write isCustom, isPreset and isShowElement.
     */
    public boolean isCustom() {
        return isCustom;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public boolean isShowElement() {
        return isShowElement;
    }

    public boolean isUse() {
        return use;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }

    public void setShowElement(boolean showElement) {
        isShowElement = showElement;
    }

    /**
     * Writes the field use, which is read back through isUse.
     */
    public void setUse(boolean use) {
        this.use = use;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public void setWatchSize(long watchSize) {
        this.watchSize = watchSize;
    }

    /**
     * Labels the field use as isUse, following the getter name rather than the field name.
     */
    @Override
    public String toString() {
        return "Watch3{" +
                "watchId=" + watchId +
                ", isUse=" + use +
                ", isCustom=" + isCustom +
                ", isPreset=" + isPreset +
                ", isShowElement=" + isShowElement +
                ", watchSize=" + watchSize +
                '}';
    }
}

/*
 * Holds a type code and a selected index, set through the constructor or the setters. No range
 * check is made, so a negative or out-of-range index is stored as given.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme;

public class WatchStyleConfig {
    public int type;
    public int selectIndex;

    public WatchStyleConfig(int type, int selectIndex) {
        this.type = type;
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getType() {
        return type;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints both integers for logging.
     */
    @Override
    public String toString() {
        return "WatchStyleConfig{" +
                "type=" + type +
                ", selectIndex=" + selectIndex +
                '}';
    }
}

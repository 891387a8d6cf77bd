/*
 * Pairs an integer type code with a byte array of settings; the fields are public, so the
 * accessors and direct writes reach the same state.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme;

import java.util.Arrays;

public class MixStyleModel {
    public int mixType;//混搭类型
    public byte[] configs;//混搭配置

    /**
     * Stores the array reference as passed, so later changes made by the caller through that array
     * show up in this model.
     */
    public MixStyleModel(int mixType, byte[] configs) {
        this.mixType = mixType;
        this.configs = configs;
    }

    public byte[] getConfigs() {
        return configs;
    }

    public int getMixType() {
        return mixType;
    }

    public void setConfigs(byte[] configs) {
        this.configs = configs;
    }

    public void setMixType(int mixType) {
        this.mixType = mixType;
    }

    @Override
    public String toString() {
        return "MixStyleModel{" +
                "mixType=" + mixType +
                ", configs=" + Arrays.toString(configs) +
                '}';
    }
}

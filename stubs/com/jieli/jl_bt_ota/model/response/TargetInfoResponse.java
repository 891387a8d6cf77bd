package com.jieli.jl_bt_ota.model.response;

/** Stand-in for the JieLi OTA SDK's device information answer. */
public class TargetInfoResponse {
    private int versionCode;
    private String versionName;
    private String pid;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPid() {
        return pid;
    }
}

/*
 * Associates each notification category with the Android package name of its source app;
 * getPkgName returns that string unchanged.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

/**
 * 推送消息类型与其应用包名
 */
public enum NotifyMsgTypeEnm {
    CALL("com.android.incallui"),
    MMS("com.android.mms"),
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    SKYPE("com.skype.raider"),
    LINE("jp.naver.line.android"),
    WATSAPP("com.whatsapp"),
    QQ("com.tencent.mobileqq"),
    KAKAOTALK("com.kakao.talk"),
    WeChat("com.tencent.mm"),
    INSTAGRAM("com.instagram.android"),
    LINKEDIN("com.linkedin.android");

    /**
     * Holds the package name given in the constant's declaration, such as com.whatsapp for
     * WATSAPP.
     */
    private final String pkgName;

    NotifyMsgTypeEnm(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}

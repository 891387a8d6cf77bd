/*
 * A device event holding one notification switch for calls, for SMS and for each messaging app,
 * plus linkedLineState. Each field has a getter named after it, so the capitalised fields SMS and
 * QQ give isSMS and isQQ.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

/**
 * 消息提醒开关
 */
public class MessageStatusEvent extends BaseEvent {
    /**
     * Java booleans start false, so any field never assigned reads as off.
     */
    private boolean call;
    private boolean SMS;
    private boolean wechat;
    private boolean QQ;
    private boolean facebook;
    private boolean twitter;
    private boolean skype;
    private boolean line;
    private boolean whatsApp;
    private boolean kakaoTalk;
    private boolean instagram;
    private boolean linkedLineState;

    public boolean isCall() {
        return call;
    }

    public boolean isSMS() {
        return SMS;
    }

    public boolean isWechat() {
        return wechat;
    }

    public boolean isQQ() {
        return QQ;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public boolean isTwitter() {
        return twitter;
    }

    public boolean isSkype() {
        return skype;
    }

    public boolean isLine() {
        return line;
    }

    public boolean isWhatsApp() {
        return whatsApp;
    }

    public boolean isKakaoTalk() {
        return kakaoTalk;
    }

    public boolean isInstagram() {
        return instagram;
    }

    public boolean isLinkedLineState() {
        return linkedLineState;
    }
}

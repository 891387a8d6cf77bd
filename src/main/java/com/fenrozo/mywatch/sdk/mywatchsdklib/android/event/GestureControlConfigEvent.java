/*
 * A device event holding four air-gesture switches (answering calls, rejecting calls, video and
 * music), each kept in a private boolean and read through its own getter.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

/**
 * 空中手势开关
 */
public class GestureControlConfigEvent extends BaseEvent {
    private boolean enableOfGestureAnswer;
    private boolean enableOfGestureRejection;
    private boolean enableOfGestureVideo;
    private boolean enableOfGestureMusic;

    public boolean isEnableOfGestureAnswer() {
        return enableOfGestureAnswer;
    }

    public boolean isEnableOfGestureRejection() {
        return enableOfGestureRejection;
    }

    public boolean isEnableOfGestureVideo() {
        return enableOfGestureVideo;
    }

    public boolean isEnableOfGestureMusic() {
        return enableOfGestureMusic;
    }
}

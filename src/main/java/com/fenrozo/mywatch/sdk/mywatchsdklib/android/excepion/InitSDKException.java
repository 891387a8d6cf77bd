package com.fenrozo.mywatch.sdk.mywatchsdklib.android.excepion;

/**
 * Thrown when a command needs the SDK's connection core before WatchSDK.init has set it.
 */
public class InitSDKException extends RuntimeException {
    public InitSDKException() {
        super("WatchSDK is not initialized");
    }
}

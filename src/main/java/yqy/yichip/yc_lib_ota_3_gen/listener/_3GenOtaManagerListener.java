package yqy.yichip.yc_lib_ota_3_gen.listener;

/** Answer of initManager: whether the OTA service is bound. */
public interface _3GenOtaManagerListener {
    void onInitManager(boolean bound);
}

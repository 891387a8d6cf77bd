/*
 * Singleton entry point of the watch SDK. init stores the Application and puts a main-looper
 * Handler and the BleCore instance into Constant. The Config object holds options that dispatch
 * reads. Listeners registered here receive every non-null event passed to doSendBroadcast, called
 * synchronously on the caller's thread. Connection changes go through doConnectStatusBroadCast,
 * which writes Constant.BleState before broadcasting.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fenrozo.gadgets.log.api.HostLoggerRegistry;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.Constant;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.BleCore;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.BluetoothStatusEnum;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBleGattConnectionStatusEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ConnectStatusEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 入口：持有配置，分发设备事件给监听器
 */
public class WatchSDK {

    private static final String TAG = "WatchSDK";

    /**
     * Created eagerly when the class loads, so the static dispatch methods can reach config and
     * the listener list even before init runs.
     */
    public static final WatchSDK SDK = new WatchSDK();

    /**
     * Non-null from the start: Profile reads the main service UUID from it when it is loaded.
     */
    private Config config = new Config();

    private Application application;

    /**
     * Copy-on-write: each loop in doSendBroadcast walks a snapshot. A listener that adds or
     * removes listeners inside onEvent does not disturb the dispatch in progress.
     */
    private final List<OnEventListener> onEventListeners = new CopyOnWriteArrayList<>();

    public interface OnEventListener {
        void onEvent(BaseEvent event);
    }

    /**
     * The private constructor keeps SDK the only instance.
     */
    private WatchSDK() {
    }

    public static WatchSDK getSDK() {
        return SDK;
    }

    /**
     * Must run before any command that reaches Constant.mService. Calling it again replaces the
     * Handler and fetches BleCore.getInstance() again.
     */
    public void init(Application application) {
        this.application = application;
        Constant.mHandler = new Handler(Looper.getMainLooper());
        Constant.mService = BleCore.getInstance();
    }

    public Application getApplication() {
        return application;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        // Null falls back to a default Config, so the static methods that read SDK.config never
        // meet null.
        this.config = config == null ? new Config() : config;
    }

    public void addOnEventListener(OnEventListener listener) {
        // The contains check stops a listener from being added twice, so it is called once per
        // event.
        if (listener != null && !onEventListeners.contains(listener)) {
            onEventListeners.add(listener);
        }
    }

    public void removeOnEventListener(OnEventListener listener) {
        onEventListeners.remove(listener);
    }

    public static void doSendBroadcast(BaseEvent event) {
        if (event == null) {
            return;
        }
        // The log line, when enabled by config, is written before any listener sees the event.
        if (SDK.config.isSdkEventLogFullJsonEnabled()) {
            HostLoggerRegistry.get().d(TAG, "event " + event.getClass().getSimpleName() + " mac=" + event.getMacAddress());
        }
        for (OnEventListener listener : SDK.onEventListeners) {
            listener.onEvent(event);
        }
    }

    public static void doSendBroadcast(BaseEvent event, String mac) {
        // Stamps the MAC onto the event itself. A null mac leaves whatever address the event
        // already had.
        if (event != null && mac != null) {
            event.setMacAddress(mac);
        }
        doSendBroadcast(event);
    }

    /**
     * Keeps Constant.BleState (read by SDKCmdManager.isConnected) and reports the GATT state; the
     * plain ConnectStatusEvent is left out when the config disables it.
     */
    public static void doConnectStatusBroadCast(int state, String mac) {
        Constant.BleState = state;
        if (!SDK.config.isDisableConnectEventBroadcast()) {
            doSendBroadcast(new ConnectStatusEvent(state), mac);
        }
        // Sent on every call, even when the ConnectStatusEvent is disabled, so GATT-status
        // listeners see each state change.
        doSendBroadcast(new AIGlassesBleGattConnectionStatusEvent(
                AIGlassesBleGattConnectionStatusEvent.ConnectionStatus.fromState(state)), mac);
    }

}

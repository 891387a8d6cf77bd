/*
 * Lazily created singleton that answers whether ordinary BLE sends should be held back while
 * WatchTheme3Tools reports an upgrade or PreviewManager reports a preview in progress.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme.WatchTheme3Tools;
import com.fenrozo.mywatch.sdk.realtimepreview.manager.PreviewManager;

public class BleDataSendManager {

    public static BleDataSendManager instance;

    /**
     * Method-level synchronization keeps concurrent first calls from each creating an instance.
     */
    public static synchronized BleDataSendManager getInstance() {
        if (instance == null) {
            instance = new BleDataSendManager();
        }
        return instance;
    }

    /**
     * 是否 拦截 其他数据，禁止发送其他数据
     */
    public boolean isBlockingOtherData() {
        // Either condition alone blocks sending, and false comes back only when both report idle.
        if (WatchTheme3Tools.getInstance().isUpgrade()) {
            return true;
        }
        if (PreviewManager.getInstance().isPreviewing()) {
            return true;
        }
        return false;
    }
}

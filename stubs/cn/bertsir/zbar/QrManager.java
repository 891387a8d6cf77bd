package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

import cn.bertsir.zbar.Qr.ScanResult;

/**
 * Replacement for zBarLibary's entry point (not served by any registry here): keeps the scan settings and opens the
 * scan screen (QRActivity), which hands the decoded code, or null when it closes without one, to the callback.
 */
public class QrManager {
    private static final QrManager INSTANCE = new QrManager();

    private QrConfig options = new QrConfig.Builder().setScanType(QrConfig.TYPE_QRCODE).create();
    private OnScanResultCallback resultCallback;

    public interface OnScanResultCallback {
        void onScanSuccess(ScanResult result);
    }

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        if (config != null) {
            options = config;
        }
        return this;
    }

    QrConfig getOptions() {
        return options;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
        resultCallback = callback;
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    /** Called once by the scan screen: the code it read, or null. */
    void deliver(ScanResult result) {
        OnScanResultCallback callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            callback.onScanSuccess(result);
        }
    }
}

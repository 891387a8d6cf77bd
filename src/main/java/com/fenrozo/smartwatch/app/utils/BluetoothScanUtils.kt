package com.fenrozo.smartwatch.app.utils

import android.app.Activity
import cn.bertsir.zbar.Qr.ScanResult
import cn.bertsir.zbar.QrManager
import com.blankj.utilcode.util.PermissionUtils
import com.fenrozo.mywatch.commonlib.PermissionHelper
import com.fenrozo.smartwatch.app.R

/**
 * Bluetooth scan utility class.
 */
object BluetoothScanUtils {


    /**
     * Scan for text code (QR code or barcode), obtain scanned content via callback.
     *
     * @param activity Current Activity.
     * @param callback Scan result callback, content is the scan result string (null means no result).
     */
    private fun startScan(activity: Activity, callback: (String?) -> Unit) {
        QrManager.getInstance()
            .startScan(activity) { result -> deliverResult(callback, result) }
    }

    private fun deliverResult(callback: (String?) -> Unit, result: ScanResult?) {
        // Both a null result and a result with null content reach the callback as null.
        callback(result?.content)
    }

    /**
     * Scan for text code (QR code or barcode), obtain scanned content via callback.
     * Requests the camera permission first if it is not granted.
     *
     * @param activity Current Activity.
     * @param callback Scan result callback, content is the scan result string (null means no result).
     */
    fun startQrCodeScan(activity: Activity, callback: (String?) -> Unit) {
        // Without camera permission, the user is asked first; on grant the whole method runs
        // again, re-checking permission before scanning.
        if (!PermissionUtils.isGranted("android.permission.CAMERA")) {
            PermissionHelper.showPermissionDialogRequestPermissions(object :
                PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    startQrCodeScan(activity, callback)
                }

                // On denial the callback is never invoked, so callers get neither a result nor
                // null.
                override fun onDenied() {

                }
            }, activity.getString(R.string.scan_blutooth_function), "android.permission.CAMERA")
            return
        }

        startScan(activity, callback)
    }

}

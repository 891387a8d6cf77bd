package com.galnodor.otalib.ble;

import android.content.Context;

/**
 * Stand-in for the BLE OTA core of a device vendor's library (no registry serves it). The demo only obtains the
 * shared instance; the vendor's scan and upgrade protocol is not rebuilt.
 */
public class OTACore {
    private static OTACore instance;
    private final Context context;

    private OTACore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OTACore getInstance(Context context) {
        if (instance == null) {
            instance = new OTACore(context);
        }
        return instance;
    }
}

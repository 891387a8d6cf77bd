/*
 * Holds process-wide state that init sets up once: the application context, the preference store
 * named "data_config" and the OTACore instance. The getters only return what init stored, so init
 * must run before context or getOtaCore are used, or they are null.
 */
package com.galnodor.ota_demo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.galnodor.ota_demo.basic.ActivityManager;
import com.galnodor.ota_demo.utils.EasySP;
import com.galnodor.otalib.ble.OTACore;

public class PhyOTA {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    //蓝牙连接类
    @SuppressLint("StaticFieldLeak")
    private static OTACore otaCore;

    /**
     * 初始化
     * @param application
     */
    public static void init(Application application){
        context = application;
        EasySP.init(application, "data_config");
        otaCore = OTACore.getInstance(context);
    }
    public static OTACore getOtaCore() {
        return otaCore;
    }

    public static ActivityManager getActivityManager(){
        return ActivityManager.getInstance();
    }
}

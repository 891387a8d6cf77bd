/*
 * Keeps one process-wide manager that binds to the OTA service and passes scanning, Bluetooth
 * setup, logging and OTA start and stop calls on to it. initManager must be called first: it binds
 * the service, and the connection callback stores the service reference, sets the bound flag and
 * reports the result to the listener. Until that callback runs, the forwarding methods return
 * false (getBondedDevices returns null, and logging does nothing) instead of reaching the service.
 * destroyManager unbinds and clears the reference, so initManager must run again before later
 * calls can work.
 */
package yqy.yichip.yc_lib_ota_3_gen.manager;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import yqy.yichip.yc_lib_ota_3_gen._3GenOtaService;
import yqy.yichip.yc_lib_ota_3_gen.listener._3GenOtaManagerListener;
import yqy.yichip.yc_lib_ota_3_gen.listener._3GenOtaServiceActivityListener;

public class _3GenOtaManager {
    private static volatile _3GenOtaManager instance;
    private _3GenOtaService service;
    private Context context;
    /**
     * True from a successful connection callback until destroyManager; initManager checks it so it
     * does not bind again.
     */
    private boolean bound;
    private _3GenOtaManagerListener listener;

    private _3GenOtaManager(Context context) {
        Log.d("_3GenOtaManager", "_3GenOtaManager()-->");
        this.service = null;
        this.context = context;
        this.bound = false;
    }

    // Double check lock
    public static synchronized _3GenOtaManager getManager(Context context) {
        if (instance == null) {
            synchronized (_3GenOtaManager.class) {
                if (instance == null) {
                    // Only the context from the first call is kept for the life of the singleton;
                    // context arguments on later calls are ignored.
                    instance = new _3GenOtaManager(context);
                }
            }
        }
        return instance;
    }

    public void destroyManager() {
        Log.d("_3GenOtaManager", "destroyManager()---> = " + bound);
        // Because of this guard, calling this before any connection, or calling it twice, does
        // nothing.
        if (this.bound) {
            context.unbindService(serviceConnection);
            this.service = null;
            this.bound = false;
        }
    }

    // return null if was not initialized
    public List<BluetoothDevice> getBondedDevices() {
        return service == null ? null : service.getBondedDevices();
    }

    public boolean initBluetooth(boolean isEnable) {
        if (service == null) {
            return false;
        } else {
            service.initBluetooth(isEnable);
            return true;
        }
    }

    public void initManager(_3GenOtaManagerListener listener) {
        this.listener = listener;
        if (bound) {
            // When already bound, success is reported at once on the caller's thread; otherwise it
            // arrives later through onServiceConnected.
            listener.onInitManager(true);
        } else {
            Intent intent = new Intent(context, _3GenOtaService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the listener learns the
            // outcome only through the connection callback.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void logSaveOrConsoleOrUI(String log, boolean save2File, boolean console, boolean print2UI, int forgroundColor) {
        if (service != null) {
            service.logSaveOrConsoleOrUI(log, save2File, console, print2UI, forgroundColor);
        }
    }

    public boolean scanDevice() {
        if (service == null) {
            return false;
        } else {
            service.scanDevice();
            return true;
        }
    }

    public boolean setA3GenOtaServiceActivityListener(_3GenOtaServiceActivityListener a3GenOtaServiceActivityListener) {
        if (service == null) {
            return false;
        } else {
            Log.d("_3GenOtaManager", "setA3GenOtaServiceActivityListener()-->");
            service.setA3GenOtaServiceActivityListener(a3GenOtaServiceActivityListener);
            return true;
        }
    }

    public boolean start_2GenOta(String authorization, int channel, BluetoothDevice bluetoothDevice) {
        if (service == null) {
            return false;
        } else {
            // Passes the authorization, channel and device to the service's OTA start and returns
            // true; it returns false without starting anything while no service is connected.
            service.start_3GenOta(authorization, channel, bluetoothDevice);
            return true;
        }
    }

    public boolean stopScanDevice() {
        if (service == null) {
            return false;
        } else {
            service.stopScanDevice();
            return true;
        }
    }

    public boolean stopTest() {
        if (service == null) {
            return false;
        } else {
            // Stops the running OTA through the service; it returns false only when no service is
            // connected.
            service.stop_3GenOta();
            return true;
        }
    }

    /**
     * -------------------------------------------------------------------------------------------------------------------------
     * private
     */

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder to be the service's own ServiceBinder, which a service
            // bound in the same process hands back.
            _3GenOtaService.ServiceBinder serviceBinder = (_3GenOtaService.ServiceBinder) service;
            Log.d("_3GenOtaManager", "onServiceConnected()-->" + serviceBinder.getService().getClass().getName());
            _3GenOtaManager.this.service = serviceBinder.getService();
            // bound depends on whether getService gave back a reference, and both branches pass
            // that same flag to the listener.
            _3GenOtaManager.this.bound = _3GenOtaManager.this.service != null;
            if (listener != null) {
                if (_3GenOtaManager.this.service == null) {
                    listener.onInitManager(_3GenOtaManager.this.bound);
                } else {
                    listener.onInitManager(_3GenOtaManager.this.bound);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs here: service and bound keep their old values until destroyManager clears
            // them.
            Log.d("_3GenOtaManager", "onServiceDisconnected()-->" + name.getClassName());
        }
    };

}

package com.jieli;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the JieLi OTA SDK's upgrade engine (a device vendor's AAR, no registry serves it). It opens a GATT
 * link to the device it is given, and an upgrade writes the firmware file's bytes in order, in chunks of the
 * configured MTU less the 3-byte ATT header, to the first writable characteristic of the updater's service 0xAE00
 * (else of any other service outside the generic 0x1800/0x1801), each chunk after the previous write is confirmed.
 * The vendor's command protocol (target information, mandatory-update query, device-driven offsets, the reboot and
 * reconnect check) is not spoken: the mandatory-update query answers {@link #ERROR_NOT_SUPPORTED}, and the upgrade ends after its last chunk.
 * Callbacks run on the main thread.
 */
@SuppressLint("MissingPermission")
public class OTAManager2 {
    public static final int ERROR_NOT_SUPPORTED = 0x4001;
    public static final int ERROR_NOT_CONNECTED = 0x4002;
    public static final int ERROR_FILE = 0x4003;
    public static final int ERROR_WRITE = 0x4004;
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID JL_OTA_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BtEventCallback> callbacks = new ArrayList<>();
    private final Semaphore written = new Semaphore(0);
    private BluetoothOTAConfigure option = BluetoothOTAConfigure.createDefault();
    private BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic otaCharacteristic;
    private volatile BluetoothDevice connectedDevice;
    private volatile boolean writeOk;
    private volatile Thread upgrade;

    public OTAManager2(Context context) {
        this.context = context;
    }

    public void configure(BluetoothOTAConfigure configure) {
        option = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return option;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        callbacks.add(callback);
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public boolean isOTA() {
        return upgrade != null;
    }

    public void connectBluetoothDevice(BluetoothDevice device) {
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void queryMandatoryUpdate(IActionCallback<TargetInfoResponse> callback) {
        main.post(() -> callback.onError(new BaseError(ERROR_NOT_SUPPORTED, 0,
                "the stand-in does not query the device's target information")));
    }

    public void startOTA(IUpgradeCallback callback) {
        if (upgrade != null) {
            return;
        }
        Thread t = new Thread(() -> runUpgrade(callback), "OTAManager2");
        t.setDaemon(true);
        upgrade = t;
        t.start();
    }

    public void cancelOTA() {
        Thread t = upgrade;
        if (t != null) {
            t.interrupt();
        }
    }

    public void release() {
        cancelOTA();
        callbacks.clear();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connectedDevice = null;
    }

    private void runUpgrade(IUpgradeCallback callback) {
        Thread self = Thread.currentThread();
        String path = option.getFirmwareFilePath();
        File file = path != null ? new File(path) : null;
        BaseError error = null;
        boolean cancelled = false;
        if (connectedDevice == null || otaCharacteristic == null) {
            error = new BaseError(ERROR_NOT_CONNECTED, 0, "device not connected");
        } else if (file == null || !file.isFile() || file.length() == 0) {
            error = new BaseError(ERROR_FILE, 0, "firmware file missing or empty: " + path);
        } else {
            main.post(callback::onStartOTA);
            int chunk = Math.max(20, option.getMtu() - 3);
            long total = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[chunk];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (self.isInterrupted()) {
                        cancelled = true;
                        break;
                    }
                    byte[] data = n == chunk ? buffer.clone() : Arrays.copyOf(buffer, n);
                    if (!write(data)) {
                        error = new BaseError(ERROR_WRITE, 0, "write failed at byte " + sent);
                        break;
                    }
                    sent += n;
                    float progress = sent * 100f / total;
                    main.post(() -> callback.onProgress(0, progress));
                }
            } catch (InterruptedException e) {
                cancelled = true;
            } catch (IOException e) {
                error = new BaseError(ERROR_FILE, 0, e.getMessage());
            }
        }
        BaseError result = error;
        boolean wasCancelled = cancelled;
        main.post(() -> {
            upgrade = null;
            if (wasCancelled) {
                callback.onCancelOTA();
            } else if (result != null) {
                callback.onError(result);
            } else {
                callback.onStopOTA();
            }
        });
    }

    /** Writes one chunk and waits for the device to confirm it. */
    private boolean write(byte[] data) throws InterruptedException {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = otaCharacteristic;
        if (g == null || c == null) {
            return false;
        }
        int type = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        written.drainPermits();
        if (g.writeCharacteristic(c, data, type) != 0) {
            return false;
        }
        return written.tryAcquire(Math.max(1000, option.getTimeoutMs()), TimeUnit.MILLISECONDS) && writeOk;
    }

    private void notifyConnection(BluetoothDevice device, int status) {
        main.post(() -> {
            for (BtEventCallback cb : new ArrayList<>(callbacks)) {
                cb.onConnection(device, status);
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connectedDevice != null;
                connectedDevice = null;
                otaCharacteristic = null;
                if (wasConnected || status != BluetoothGatt.GATT_SUCCESS) {
                    notifyConnection(g.getDevice(), 0);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // the updater's own service first (the order of discovered services is not fixed), then any other
            List<BluetoothGattService> services = new ArrayList<>(g.getServices());
            services.sort((a, b) -> Boolean.compare(!JL_OTA_SERVICE.equals(a.getUuid()), !JL_OTA_SERVICE.equals(b.getUuid())));
            for (BluetoothGattService service : services) {
                if (GENERIC_ACCESS.equals(service.getUuid()) || GENERIC_ATTRIBUTE.equals(service.getUuid())) {
                    continue;
                }
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        otaCharacteristic = c;
                        connectedDevice = g.getDevice();
                        notifyConnection(g.getDevice(), 1);
                        return;
                    }
                }
            }
            // Nothing to write the firmware to: the link is of no use for an upgrade.
            g.disconnect();
            notifyConnection(g.getDevice(), 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            writeOk = status == BluetoothGatt.GATT_SUCCESS;
            written.release();
        }
    };
}

/*
 * A bound client gets this service through ServiceBinder, sets the listener, scans, then calls
 * start_3GenOta, which runs the whole upgrade on one daemon thread in runOta. That thread blocks
 * in two places. First, connect waits on linkLock until signal reports the GATT link ready or
 * broken. Then each command writes one frame and waits on the replies queue, which the notify
 * callback fills from the Bluetooth thread. Every report to the listener, whether scan result, log
 * line, progress or result, is posted to the main thread. stop_3GenOta interrupts the upgrade
 * thread and closes the link. A disconnection clears writeChar through signal, so the next command
 * fails at once.
 */
package yqy.yichip.yc_lib_ota_3_gen;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import yqy.yichip.lib_common.constant._3GenBandOtaFileCons;
import yqy.yichip.lib_common.util.TimeUtil;
import yqy.yichip.yc_lib_ota_3_gen.helper._3GenOtaSPHelper;
import yqy.yichip.yc_lib_ota_3_gen.listener._3GenOtaServiceActivityListener;

/**
 * The band's BLE OTA engine. It scans for bands, and an upgrade connects to the band's OTA service (the UUIDs of
 * the channel, see _3GenOtaCons.getUUIDArray), then runs the command steps in _3GenOtaCons order: protocol version,
 * bucket size, work mode (switching it when the band is not in OTA mode), flash checksum, start, data, end. A
 * command is written as [code][payload]; the band answers on the notify characteristic with [code + 1][status][...],
 * status 0 meaning success. Data packets carry a 5-byte header [0x80][index LE32] and at most the bucket size of
 * firmware each. The firmware is the newest file in _3GenBandOtaFileCons.CACHE_SAVE_FILE, where the download saves it.
 */
@SuppressLint("MissingPermission")
public class _3GenOtaService extends Service {
    private static final String TAG = "_3GenOtaService";
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it turns on the band's notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The work mode expected in byte 2 of the work-mode reply. When the band reports anything
     * else, this value is sent to switch it.
     */
    private static final int OTA_WORK_MODE = 1;

    private final ServiceBinder binder = new ServiceBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The queue is filled by onCharacteristicChanged and drained by command. It holds at most 16
     * replies.
     */
    private final BlockingQueue<byte[]> replies = new ArrayBlockingQueue<>(16);
    private BluetoothAdapter adapter;
    private _3GenOtaServiceActivityListener activityListener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    /**
     * The running upgrade thread, or null. While it is set, start_3GenOta refuses a second
     * upgrade, and runOta clears it when finished.
     */
    private volatile Thread ota;
    /**
     * linkLock guards linkReady: connect waits on it, and signal sets the flag and wakes the
     * waiter.
     */
    private final Object linkLock = new Object();
    private volatile boolean linkReady;

    public class ServiceBinder extends Binder {
        public _3GenOtaService getService() {
            return _3GenOtaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when there is no Bluetooth manager. The bonded-device, enable and
        // scan methods then return empty results or do nothing.
        adapter = manager != null ? manager.getAdapter() : null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Ends any scan and upgrade and closes the GATT link, so none of them outlives the
        // service.
        stopScanDevice();
        stop_3GenOta();
        super.onDestroy();
    }

    public List<BluetoothDevice> getBondedDevices() {
        return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
    }

    public void initBluetooth(boolean isEnable) {
        if (adapter == null) {
            return;
        }
        // Changes the adapter state only when it differs from the requested one.
        if (isEnable && !adapter.isEnabled()) {
            adapter.enable();
        } else if (!isEnable && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    public void scanDevice() {
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            logSaveOrConsoleOrUI("scan: Bluetooth is off", false, true, true, 0xFFFF0000);
            return;
        }
        scanner.startScan(scanCallback);
        // The scan stops itself after _3GenOtaCons.SCAN_OUT_TIME milliseconds.
        main.postDelayed(this::stopScanDevice, _3GenOtaCons.SCAN_OUT_TIME);
    }

    public void stopScanDevice() {
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void setA3GenOtaServiceActivityListener(_3GenOtaServiceActivityListener listener) {
        activityListener = listener;
    }

    /** A log line to the save file, the console and/or the screen (in the given colour). */
    public void logSaveOrConsoleOrUI(String log, boolean save2File, boolean console, boolean print2UI,
            int forgroundColor) {
        if (console) {
            Log.d(TAG, log);
        }
        if (save2File) {
            // Lines are appended to a file in the app's external files folder, each prefixed with
            // the local time. A write error is only logged.
            File file = new File(getExternalFilesDir(null), "3gen_ota_log.txt");
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((TimeUtil.getCurTimeWithYear() + " " + log + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(TAG, "log file: " + e.getMessage());
            }
        }
        if (print2UI) {
            // The listener is read and called on the main thread, even when the log comes from the
            // upgrade thread.
            main.post(() -> {
                if (activityListener != null) {
                    activityListener.onLog(log, forgroundColor);
                }
            });
        }
    }

    /** Upgrades the band on the given channel (_3GenOtaCons.OTA_TYPE_*); authorization goes with the start step. */
    public void start_3GenOta(String authorization, int channel, BluetoothDevice device) {
        if (ota != null) {
            logSaveOrConsoleOrUI("OTA already running", false, true, true, 0xFFFF0000);
            return;
        }
        new _3GenOtaSPHelper(this).saveTestStartTime(TimeUtil.getCurTimeWithYear());
        Thread t = new Thread(() -> runOta(authorization, channel, device), TAG);
        t.setDaemon(true);
        // The field is set before the thread starts, so an immediate second call already sees it.
        ota = t;
        t.start();
    }

    public void stop_3GenOta() {
        Thread t = ota;
        if (t != null) {
            t.interrupt();
        }
        closeLink();
    }

    private void runOta(String authorization, int channel, BluetoothDevice device) {
        String failure = null;
        try {
            // A null UUID array is reported as an unknown channel. Otherwise connect uses index 0
            // as the service, index 1 as the write characteristic and index 2 as the notify
            // characteristic.
            String[] uuids = _3GenOtaCons.getUUIDArray(channel);
            File firmware = newestFirmware();
            if (uuids == null) {
                failure = "unknown OTA channel " + channel;
            } else if (firmware == null) {
                failure = "no firmware in " + _3GenBandOtaFileCons.CACHE_SAVE_FILE;
            } else if (!connect(device, uuids)) {
                failure = "connect failed";
            } else {
                // The whole firmware file is read into memory before the steps begin.
                failure = upgrade(authorization, Files.readAllBytes(firmware.toPath()));
            }
        } catch (InterruptedException e) {
            failure = "stopped";
        } catch (IOException e) {
            failure = "firmware: " + e.getMessage();
        }
        // On every path, the link is closed and ota is cleared before the result is posted, so a
        // new upgrade can be started from the result callback.
        closeLink();
        ota = null;
        String result = failure;
        logSaveOrConsoleOrUI(result == null ? "OTA success" : "OTA failed: " + result, true, true, true,
                result == null ? 0xFF008000 : 0xFFFF0000);
        main.post(() -> {
            if (activityListener != null) {
                activityListener.onOtaResult(result == null, result == null ? "success" : result);
            }
        });
    }

    /** The command steps; null on success, else what failed. */
    private String upgrade(String authorization, byte[] firmware) throws InterruptedException {
        // Only the success status of this reply matters; its content is not used.
        byte[] reply = command(_3GenOtaCons.STATUS_CMD_PROTOCOL_VERSION_REQUEST, new byte[0]);
        if (reply == null) {
            return "protocol version";
        }
        reply = command(_3GenOtaCons.STATUS_CMD_BUCK_SIZE_REQUEST, new byte[0]);
        if (reply == null || reply.length < 4) {
            return "bucket size";
        }
        // The bucket size is the little-endian 16-bit value in reply bytes 2 and 3. For example,
        // 0x00 0x02 gives 512. The minimum of 1 ensures the data loop always advances.
        int bucket = Math.max(1, (reply[2] & 0xFF) | (reply[3] & 0xFF) << 8);
        reply = command(_3GenOtaCons.STATUS_CMD_WORK_MODE_REQUEST, new byte[0]);
        if (reply == null || reply.length < 3) {
            return "work mode";
        }
        // Because of &&, the switch command is sent only when the band is not already in OTA mode,
        // and only a failed switch aborts.
        if (reply[2] != OTA_WORK_MODE
                && command(_3GenOtaCons.STATUS_CMD_SWITCH_WORK_MODE_REQUEST, new byte[] {OTA_WORK_MODE}) == null) {
            return "switch work mode";
        }
        // The CRC32 covers the whole image. Casting to int keeps its 32 bits, which le32 then
        // sends low byte first.
        CRC32 crc = new CRC32();
        crc.update(firmware);
        if (command(_3GenOtaCons.STATUS_CMD_FLASH_CHECKSUM_REQUEST, le32((int) crc.getValue())) == null) {
            return "flash checksum";
        }
        byte[] auth = authorization != null ? authorization.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // The start payload is the firmware length as LE32, followed by the UTF-8 authorization
        // bytes. For example, 1000 bytes and "ab" give E8 03 00 00 61 62. A null authorization
        // sends only the length.
        byte[] start = Arrays.copyOf(le32(firmware.length), 4 + auth.length);
        System.arraycopy(auth, 0, start, 4, auth.length);
        if (command(_3GenOtaCons.STATUS_CMD_START_REQUEST, start) == null) {
            return "start";
        }
        int index = 0;
        // Each packet is the LE32 packet index followed by up to bucket bytes of firmware. For
        // example, 1000 bytes with a bucket of 512 give packet 0 with 512 bytes and packet 1 with
        // 488. The last packet is shorter.
        for (int offset = 0; offset < firmware.length; offset += bucket, index++) {
            byte[] payload = Arrays.copyOfRange(firmware, offset, Math.min(firmware.length, offset + bucket));
            byte[] packet = Arrays.copyOf(le32(index), 4 + payload.length);
            System.arraycopy(payload, 0, packet, 4, payload.length);
            if (command(_3GenOtaCons.STATUS_CMD_DATA_WRITE_REQUEST, packet) == null) {
                return "data packet " + index;
            }
            // The long arithmetic keeps sent*100 from overflowing for large images. In the
            // example, packet 0 reports 51 (51200 / 1000) and packet 1 reports 100.
            int progress = (int) ((offset + payload.length) * 100L / firmware.length);
            main.post(() -> {
                if (activityListener != null) {
                    activityListener.onOtaProgress(progress);
                }
            });
        }
        // The upgrade counts as a success only if the band also acknowledges the end step.
        return command(_3GenOtaCons.STATUS_CMD_END_REQUEST, new byte[0]) == null ? "end" : null;
    }

    /** Writes [code][payload] and waits for [code + 1][0]...; null on a timeout or a failed status. */
    private byte[] command(int code, byte[] payload) throws InterruptedException {
        byte[] frame = new byte[payload.length + 1];
        frame[0] = (byte) code;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        // Clearing the queue first drops earlier notifications, so only replies arriving after
        // this write can match.
        replies.clear();
        BluetoothGatt g = gatt;
        // With no link, or a write the stack does not accept, the method returns null at once
        // without waiting.
        if (g == null || writeChar == null || g.writeCharacteristic(writeChar, frame,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) != BluetoothGatt.GATT_SUCCESS) {
            return null;
        }
        // The deadline is fixed once, so unrelated notifications do not extend the wait, and each
        // poll waits only for the time left.
        long end = System.currentTimeMillis() + _3GenOtaCons.REPO_OUT_TIME;
        while (System.currentTimeMillis() < end) {
            byte[] reply = replies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Only a notification whose first byte is code + 1 answers this command; others are
            // discarded. Status 0 returns the whole reply, and any other status gives null.
            if (reply != null && reply.length >= 2 && (reply[0] & 0xFF) == code + 1) {
                return reply[1] == 0 ? reply : null;
            }
        }
        return null;
    }

    private boolean connect(BluetoothDevice device, String[] uuids) throws InterruptedException {
        // Reset before connecting, so a ready flag left from an earlier link is not reused.
        linkReady = false;
        gatt = device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Services are discovered only after the connection is up;
                    // onServicesDiscovered then finishes the setup.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect at any time signals false. This wakes a waiting connect, or
                    // clears writeChar during an upgrade.
                    signal(false);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(UUID.fromString(uuids[0]));
                BluetoothGattCharacteristic notify =
                        service != null ? service.getCharacteristic(UUID.fromString(uuids[2])) : null;
                writeChar = service != null ? service.getCharacteristic(UUID.fromString(uuids[1])) : null;
                if (writeChar == null || notify == null) {
                    signal(false);
                    return;
                }
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
                if (cccd != null) {
                    // When the descriptor exists, readiness waits for onDescriptorWrite. Without
                    // it, notifications are enabled only locally and the link is declared ready at
                    // once.
                    if (g.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                            != BluetoothGatt.GATT_SUCCESS) {
                        signal(false);
                    }
                    return;
                }
                signal(true);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (CCCD.equals(d.getUuid())) {
                    // Only the CCCD write decides readiness, and it succeeds only with
                    // GATT_SUCCESS.
                    signal(status == BluetoothGatt.GATT_SUCCESS);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                // offer does not block: when 16 replies are already queued, the new one is
                // dropped.
                replies.offer(value.clone());
            }
        }, BluetoothDevice.TRANSPORT_LE);
        // Waits up to CONNECT_OUT_TIME for signal, re-checking after each wake. The loop ends
        // early when closeLink clears gatt. The result is false on a timeout.
        synchronized (linkLock) {
            long end = System.currentTimeMillis() + _3GenOtaCons.CONNECT_OUT_TIME;
            while (!linkReady && gatt != null && System.currentTimeMillis() < end) {
                // The minimum of 1 keeps the argument positive. wait(0) would wait with no limit,
                // and a negative value throws.
                linkLock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return linkReady;
    }

    private void signal(boolean ready) {
        synchronized (linkLock) {
            // Clearing writeChar on failure makes later commands fail immediately instead of
            // writing to a dead link.
            linkReady = ready;
            if (!ready) {
                writeChar = null;
            }
            linkLock.notifyAll();
        }
    }

    private void closeLink() {
        // gatt is taken and cleared first, so the connect loop and command see no link. disconnect
        // and close then release the GATT client, and signal(false) wakes a waiting connect.
        BluetoothGatt g = gatt;
        gatt = null;
        writeChar = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        signal(false);
    }

    private static File newestFirmware() {
        // Picks the non-empty file with the latest modification time. It returns null when the
        // folder is missing, is empty, or holds only empty files.
        File[] files = new File(_3GenBandOtaFileCons.CACHE_SAVE_FILE).listFiles(File::isFile);
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (f.length() > 0 && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest;
    }

    private static byte[] le32(int v) {
        // Low byte first; for example, 0x12345678 gives 78 56 34 12.
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each scan result is handed to the listener on the main thread, with the device and
            // its RSSI.
            main.post(() -> {
                if (activityListener != null) {
                    activityListener.onScanDevice(result.getDevice(), result.getRssi());
                }
            });
        }
    };
}

package standin.glasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the AI glasses, which these machines lack: a BLE peripheral on Robolectric's Bluetooth shadows.
 * <p>
 * It switches the phone's adapter on, advertises (a stored scan result that each BLE scan receives: the glasses'
 * name, the UART service 7E400001-B5A3-F393-E0A9-E50E24DCCA9D and manufacturer data 0xAA01 whose bytes 10-11 are
 * 01 DD, device type 1 = AI glasses), accepts the GATT connection of that device and serves:
 * <ul>
 * <li>UART service: write 7E400002 (the app's frames), notify 7E400003 (the glasses' frames);</li>
 * <li>Device information 180A: 2A26 firmware version, 2A28 function string; Battery 180F: 2A19 (read, notify);
 * GAP 1800: 2A00 name.</li>
 * <li>Firmware update AE00 (the service a JieLi updater looks for): write AE01 takes the image; the glasses boot it
 * when the next link comes (see {@link GlassesState#installFirmware}).</li>
 * </ul>
 * Frames written by the app are reassembled and handed to {@link GlassesFrames}, which answers from its own
 * state {@link GlassesState}; its header lists the frames. The file-transfer module is {@link GlassesFileTransfer}, served
 * over BLE and over the glasses' classic-Bluetooth SPP link ({@link GlassesSpp}). Replies are notified on the main looper, to the link that
 * subscribed to the UART notifications (an updater's second link, which only writes AE01, gets none).
 */
public final class GlassesStandIn {

    public static final String MAC = "C0:FF:EE:26:00:01";
    public static final String NAME = "AI Glasses 26";
    /** Manufacturer id of the advertisement (public builds accept any 0xAAxx id). */
    public static final int MANUFACTURER_ID = 0xAA01;

    static final UUID UART_SERVICE = UUID.fromString("7E400001-B5A3-F393-E0A9-E50E24DCCA9D");
    static final UUID UART_WRITE = UUID.fromString("7E400002-B5A3-F393-E0A9-E50E24DCCA9D");
    static final UUID UART_NOTIFY = UUID.fromString("7E400003-B5A3-F393-E0A9-E50E24DCCA9D");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID FUNCTION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID GAP_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");

    private static GlassesStandIn instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GlassesState state = new GlassesState();
    private final GlassesFrames frames = new GlassesFrames(state);
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private Context app;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;

    private GlassesStandIn() {
    }

    /** Switches the glasses on (once per application); later calls return the same glasses. */
    public static synchronized GlassesStandIn start(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new GlassesStandIn();
            instance.app = app;
            instance.install(context);
        }
        return instance;
    }

    /** The running glasses, or null before {@link #start}. */
    public static synchronized GlassesStandIn get() {
        return instance;
    }

    public GlassesState state() {
        return state;
    }

    public GlassesFrames frames() {
        return frames;
    }

    public BluetoothDevice device() {
        return device;
    }

    private void install(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        Shadows.call(adapter, "setEnabled", true);
        Shadows.call(adapter, "setState", BluetoothAdapter.STATE_ON);
        // as the system does when Bluetooth comes on (receivers registered before the glasses were switched on)
        context.sendBroadcast(new android.content.Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        device = adapter.getRemoteDevice(MAC);
        Shadows.call(device, "setName", NAME);
        Shadows.call(device, "setGattConnectionInterceptor", Shadows.gattInterceptor(this::onNewGattConnection));
        Shadows.call(adapter.getBluetoothLeScanner(), "addScanResult", advertisement());
        frames.setSender(this::notifyFrame);
        File storage = storage(new File(app.getFilesDir(), "standin-glasses-storage"));
        frames.on(0x26, 0x01, new GlassesFileTransfer(frames::send, storage)::onPacket);
        new GlassesSpp(this, storage).start();
        state.setBatteryListener(this::notifyBattery);
        state.mediaFolder = standin.ftp.GlassesFtpServer.folder(app);
        main.postDelayed(minute, 60_000);
    }

    /** Each minute on, the glasses use one percent of their battery, or gain one while charging. */
    private final Runnable minute = () -> {
        int level = state.battery();
        state.setBattery(state.charging() ? Math.min(100, level + 1) : Math.max(0, level - 1), state.charging());
    };

    /** The glasses' storage for the Bluetooth file transfer: a fresh set of media files each start. */
    private static File storage(File dir) {
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        try {
            standin.ftp.GlassesMediaFiles.fill(dir);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("glasses storage", e);
        }
        return dir;
    }

    private ScanResult advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[60];
        int i = 0;
        record[i++] = 2; // flags
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (name.length + 1); // complete local name
        record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, name.length);
        i += name.length;
        record[i++] = 17; // complete list of 128-bit service UUIDs
        record[i++] = 0x07;
        i = putUuid(record, i, UART_SERVICE);
        // manufacturer data: id (little-endian), then 12 bytes: 6 bytes MAC, state word (firmware version 1,
        // battery in bits 17-23), device type 1, 0xDD
        record[i++] = 15;
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) (MANUFACTURER_ID & 0xFF);
        record[i++] = (byte) (MANUFACTURER_ID >> 8);
        for (String part : MAC.split(":")) {
            record[i++] = (byte) Integer.parseInt(part, 16);
        }
        int stateWord = 1 | (state.battery() << 17);
        for (int b = 0; b < 4; b++) {
            record[i++] = (byte) (stateWord >> (8 * b));
        }
        record[i++] = 1;
        record[i++] = (byte) 0xDD;
        ScanRecord scanRecord = ScanRecord.parseFromBytes(Arrays.copyOf(record, i));
        return new ScanResult(device, scanRecord, -50, SystemClock.elapsedRealtimeNanos());
    }

    private static int putUuid(byte[] out, int i, UUID uuid) {
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        for (int b = 0; b < 8; b++) {
            out[i++] = (byte) (lsb >> (8 * b));
        }
        for (int b = 0; b < 8; b++) {
            out[i++] = (byte) (msb >> (8 * b));
        }
        return i;
    }

    /** Each connectGatt of the glasses: serve the services and connect (as the radio would) on the main looper. */
    private void onNewGattConnection(BluetoothGatt newGatt) {
        state.installFirmware();
        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(new BluetoothGattCharacteristic(OTA_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = notifying(UART_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        uart.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(VERSION, state.firmwareVersion()));
        info.addCharacteristic(readable(FUNCTION, state.function()));
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = notifying(BATTERY,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        level.setValue(new byte[]{state.batteryByte()});
        battery.addCharacteristic(level);
        BluetoothGattService gap = new BluetoothGattService(GAP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap.addCharacteristic(readable(DEVICE_NAME, NAME));
        for (BluetoothGattService service : new BluetoothGattService[]{ota, uart, info, battery, gap}) {
            Shadows.call(newGatt, "addDiscoverableService", service);
        }
        Shadows.call(newGatt, "allowCharacteristicNotification", notify);
        Shadows.call(newGatt, "allowCharacteristicNotification", level);
        BluetoothGattCallback callback = (BluetoothGattCallback) Shadows.call(newGatt, "getGattCallback");
        synchronized (this) {
            // A second link (an updater's) does not take the frames from the app's live link.
            if (gatt == null || !Shadows.isConnected(gatt)) {
                gatt = newGatt;
                appCallback = callback;
                incoming.reset();
            }
        }
        Shadows.call(newGatt, "setGattCallback", new Radio(callback));
        main.post(newGatt::connect);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value.getBytes(StandardCharsets.UTF_8));
        return characteristic;
    }

    /** Bytes the app wrote to the UART write characteristic: complete frames go to the frame handlers. */
    private void onWrite(byte[] value) {
        byte[][] complete;
        synchronized (this) {
            incoming.write(value, 0, value.length);
            complete = completeFrames(incoming);
        }
        for (byte[] frame : complete) {
            frames.onFrame(frame);
        }
    }

    /** The complete frames in what a link has received so far; an unfinished frame stays in {@code incoming}. */
    static byte[][] completeFrames(ByteArrayOutputStream incoming) {
        byte[] data = incoming.toByteArray();
        java.util.List<byte[]> list = new java.util.ArrayList<>();
        int offset = 0;
        while (data.length - offset >= 3) {
            int head = data[offset] & 0xFF;
            if (head != 0xCD && head != 0xDC) {
                offset++;
                continue;
            }
            int total = (((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF)) + 3;
            // other bytes (an updater's raw firmware chunks) are no frame: a command has 01 after its type,
            // an ack is 8 or 9 bytes long
            boolean frame = head == 0xCD ? total >= 8 && (data.length - offset < 5 || data[offset + 4] == 1)
                    : total == 8 || total == 9;
            if (!frame) {
                offset++;
                continue;
            }
            if (data.length - offset < total) {
                break;
            }
            list.add(Arrays.copyOfRange(data, offset, offset + total));
            offset += total;
        }
        incoming.reset();
        incoming.write(data, offset, data.length - offset);
        return list.toArray(new byte[0][]);
    }

    /** Notifies one frame on the UART notify characteristic. */
    private void notifyFrame(byte[] frame) {
        main.post(() -> {
            BluetoothGatt current;
            BluetoothGattCallback callback;
            synchronized (this) {
                current = gatt;
                callback = appCallback;
            }
            if (current == null || !Shadows.isConnected(current)) {
                return;
            }
            BluetoothGattCharacteristic notify = current.getService(UART_SERVICE).getCharacteristic(UART_NOTIFY);
            notify.setValue(frame);
            callback.onCharacteristicChanged(current, notify, frame);
        });
    }

    private void notifyBattery() {
        main.removeCallbacks(minute);
        main.postDelayed(minute, 60_000);
        main.post(() -> {
            BluetoothGatt current;
            BluetoothGattCallback callback;
            synchronized (this) {
                current = gatt;
                callback = appCallback;
            }
            // no notification before the app has discovered the services
            if (current == null || !Shadows.isConnected(current) || current.getService(BATTERY_SERVICE) == null) {
                return;
            }
            BluetoothGattCharacteristic level = current.getService(BATTERY_SERVICE).getCharacteristic(BATTERY);
            byte[] value = {state.batteryByte()};
            level.setValue(value);
            callback.onCharacteristicChanged(current, level, value);
        });
    }

    /** Drops the link as the glasses would when they go out of range or power off. */
    public void disconnect() {
        main.post(() -> {
            BluetoothGatt current = gatt;
            if (current != null && Shadows.isConnected(current)) {
                Shadows.call(current, "notifyDisconnection", MAC);
            }
        });
    }

    /** The app's GATT callback as the radio sees it: writes to the UART characteristic reach the glasses. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (UART_WRITE.equals(characteristic.getUuid()) && value != null) {
                onWrite(value);
            } else if (OTA_WRITE.equals(characteristic.getUuid()) && value != null) {
                state.receiveFirmware(value);
            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            state.setConnected(newState == BluetoothGatt.STATE_CONNECTED);
            Shadows.setSystemLink(GlassesStandIn.this.app.getSystemService(Context.BLUETOOTH_SERVICE), g.getDevice(),
                    newState == BluetoothGatt.STATE_CONNECTED);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (UART_NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
                // the link that listens to the UART notifications is the one the frames go to
                synchronized (GlassesStandIn.this) {
                    if (gatt != g) {
                        gatt = g;
                        appCallback = app;
                        incoming.reset();
                    }
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            app.onConnectionUpdated(g, interval, latency, timeout, status);
        }
    }
}

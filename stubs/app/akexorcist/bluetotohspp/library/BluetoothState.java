package app.akexorcist.bluetotohspp.library;

import java.util.UUID;

/**
 * Replacement for the constants of the BluetoothSPP library (not served by any registry here): the link states,
 * the request codes of its screens and the service UUIDs of its two peer kinds.
 */
public final class BluetoothState {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int REQUEST_CONNECT_DEVICE = 384;
    public static final int REQUEST_ENABLE_BT = 385;

    /** Extra of DeviceList's result: the picked device's address. */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /** The standard Serial Port Profile service, which devices other than Android phones offer. */
    public static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The service that an Android peer running this library listens on. */
    public static final UUID UUID_ANDROID_DEVICE = UUID.nameUUIDFromBytes("BluetoothSPP android peer".getBytes());

    private BluetoothState() {
    }
}

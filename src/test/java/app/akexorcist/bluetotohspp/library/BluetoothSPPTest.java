/*
 * Checks that BluetoothSPP carries raw bytes in both directions over Robolectric's RFCOMM socket
 * and reports how a link ends. setUp grants the Bluetooth permissions, enables the default adapter
 * and starts the service. It then routes the connection callbacks into `events` and every received
 * chunk into `received`. Each test drives the wrapper from the test thread and waits with `await`,
 * which drains the main looper between checks. Bytes from the peer go in through the shadow
 * socket's input feeder, and the wrapper's output is read back from that socket's output sink.
 */
package app.akexorcist.bluetotohspp.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SPP link as the app's SPPManager runs it, against a peer on Robolectric's RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothSPPTest {
    /**
     * One address serves two purposes: the wrapper connects to it, and the test builds the
     * peer-side socket from it.
     */
    private static final String PEER = "00:11:22:33:AA:BB";
    /**
     * Ordered log of connection callbacks as plain strings; tests only check membership, so order
     * and repeats do not matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Collects every chunk the data listener gets, so a payload split over several callbacks still
     * compares as one array.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothSPP spp;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        // Both permissions and the enabled adapter are set before the wrapper is constructed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        spp = new BluetoothSPP(app);
        // setupService runs before startService; after a disconnect the service is expected back
        // in STATE_LISTEN rather than stopped.
        spp.setupService();
        spp.startService(false);
        spp.setDeviceTarget(false);
        // Keeps the raw array and ignores the message argument, so the comparison is byte for byte
        // and not text.
        spp.setOnDataReceivedListener((data, message) -> received.write(data, 0, data.length));
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                events.add("connected " + address);
            }

            @Override
            public void onDeviceDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onDeviceConnectionFailed() {
                events.add("failed");
            }
        });
    }

    /**
     * Polls for up to 5000 ms, sleeping 5 ms and idling the main looper each pass so anything
     * posted there can run. The final assert makes a timeout fail the test instead of returning
     * quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void linkCarriesBytesBothWaysAndReportsItsEnd() throws Exception {
        // connect returns before the link is up, so state and address are only checked after the
        // connected event.
        spp.connect(PEER);
        await(() -> events.contains("connected " + PEER));
        assertEquals(BluetoothState.STATE_CONNECTED, spp.getServiceState());
        assertEquals(PEER, spp.getConnectedDeviceAddress());

        // The test relies on a socket created here for the same address and UUID sharing its
        // streams with the one the wrapper connected.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER)
                .createRfcommSocketToServiceRecord(BluetoothState.UUID_OTHER_DEVICE);
        ShadowBluetoothSocket peer = Shadow.extract(socket);
        // Includes 0x00 and 0xFF, so the path must pass bytes that are not printable text
        // unchanged.
        byte[] fromPeer = {0x26, 0x01, 0x00, (byte) 0xFF, 0x0A};
        peer.getInputStreamFeeder().write(fromPeer);
        peer.getInputStreamFeeder().flush();
        // Waits on total size rather than on one callback, because the five bytes may arrive in
        // pieces.
        await(() -> received.size() == fromPeer.length);
        assertArrayEquals(fromPeer, received.toByteArray());

        byte[] toPeer = {0x26, 0x02, 0x7F};
        spp.send(toPeer, false);
        // The expected bytes show that the true flag adds "\r\n" after the text: 3 raw bytes + 2
        // for "OK" + 2 = 7, which is the buffer size below.
        spp.send("OK", true);
        InputStream sink = peer.getOutputStreamSink();
        byte[] got = new byte[7];
        int n = 0;
        // A single read may return fewer bytes than asked for, so this loops until all 7 are in.
        while (n < got.length) {
            n += sink.read(got, n, got.length - n);
        }
        assertArrayEquals(new byte[] {0x26, 0x02, 0x7F, 'O', 'K', '\r', '\n'}, got);

        spp.disconnect();
        await(() -> events.contains("disconnected"));
        // After disconnect the service falls back to listening; stopService ends it.
        assertEquals(BluetoothState.STATE_LISTEN, spp.getServiceState());
        spp.stopService();
    }

    @Test
    public void badAddressFailsTheConnection() throws Exception {
        // A malformed address must end in the failed callback, not in an exception thrown from
        // connect.
        spp.connect("not an address");
        await(() -> events.contains("failed"));
        spp.stopService();
    }
}

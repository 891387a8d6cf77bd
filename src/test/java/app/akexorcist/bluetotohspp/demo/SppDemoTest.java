/*
 * A Robolectric end-to-end test of the SPP demo. It enables a shadow Bluetooth adapter with one
 * bonded device, then clicks from the launcher to the simple screen and picks the device in the
 * device list. The chosen address is fed back as an activity result. The test then checks the
 * connection toast, the bytes the send button writes to the shadow socket, and that bytes fed into
 * the socket appear as a toast.
 */
package app.akexorcist.bluetotohspp.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;
import app.akexorcist.bluetotohspp.library.R;

/** The SPP demo: the launcher opens the simple screen, which picks a paired device, connects, sends and shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SppDemoTest {
    private static final String PEER = "00:11:22:33:AA:BB";

    /**
     * Polls every 5 ms for up to 5 seconds, idling the main looper each time so that posted work
     * such as toasts can run. It then asserts that the condition holds.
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
    public void simpleScreenPicksConnectsSendsAndShowsText() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Grants the connect and scan permissions that Bluetooth calls check on Android 12 and
        // later.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peer = adapter.getRemoteDevice(PEER);
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btnSimple).performClick();
        // Under Robolectric the click only records the started intent, so the test builds each
        // next activity from that intent itself.
        Intent simpleIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), simpleIntent.getComponent().getClassName());

        ActivityController<SimpleActivity> controller = Robolectric.buildActivity(SimpleActivity.class, simpleIntent);
        SimpleActivity simple = controller.setup().get();
        simple.findViewById(R.id.btnConnect).performClick();
        Intent pick = shadowOf(simple).getNextStartedActivity();
        DeviceList list = Robolectric.buildActivity(DeviceList.class, pick).setup().get();
        // The list's first content child is taken as its ListView. Row 0 is the single bonded
        // device.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(PEER, shadowOf(list).getResultIntent().getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS));

        // The picked result is delivered by hand, which starts the connection. await then polls
        // until a toast starting with "Connected" shows.
        shadowOf(simple).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Connected"));

        // Extracts the shadow of the peer's RFCOMM socket for UUID_OTHER_DEVICE. The test reads
        // what the app sends from its output sink and writes incoming data to its input feeder.
        ShadowBluetoothSocket socket = Shadow.extract(peer.createRfcommSocketToServiceRecord(BluetoothState.UUID_OTHER_DEVICE));
        simple.findViewById(R.id.btnSend).performClick();
        InputStream sink = socket.getOutputStreamSink();
        byte[] sent = new byte[6];
        int n = 0;
        // read may return fewer bytes than asked, so the loop runs until all six bytes of
        // "Text\r\n" have arrived.
        while (n < sent.length) {
            n += sink.read(sent, n, sent.length - n);
        }
        assertEquals("Text\r\n", new String(sent, StandardCharsets.UTF_8));

        // Feeding bytes into the socket's input acts as the peer sending text, which the demo
        // shows as a toast.
        socket.getInputStreamFeeder().write("hello".getBytes(StandardCharsets.UTF_8));
        await(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the simple screen through pause, stop and destroy to end it.
        controller.pause().stop().destroy();
    }
}

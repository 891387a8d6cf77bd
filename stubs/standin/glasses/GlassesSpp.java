package standin.glasses;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The glasses stand-in's classic-Bluetooth side (their BR address): the RFCOMM (SPP) link on which they serve the
 * file-transfer module (product 0x26, module 0x01) as over BLE, with frames CD [len 2] 26 01 01 [len 2] [cmd] [payload].
 * Robolectric hands every createRfcommSocketToServiceRecord the one socket that ShadowBluetoothDevice keeps (so any
 * RFCOMM link reaches these glasses); the glasses put a fresh socket there for each link, read what the app writes
 * into it and write their replies into what it reads. Once the app has closed the link, the next socket waits.
 */
final class GlassesSpp {
    private final GlassesStandIn glasses;
    private final File storage;

    GlassesSpp(GlassesStandIn glasses, File storage) {
        this.glasses = glasses;
        this.storage = storage;
    }

    void start() {
        Thread thread = new Thread(this::serve, "standin-glasses-spp");
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves one link after the other while these glasses are the running ones. */
    private void serve() {
        while (GlassesStandIn.get() == glasses) {
            BluetoothSocket socket = Shadows.newRfcommSocket();
            InputStream fromApp = (InputStream) Shadows.call(socket, "getOutputStreamSink");
            OutputStream toApp = (OutputStream) Shadows.call(socket, "getInputStreamFeeder");
            GlassesFileTransfer files = new GlassesFileTransfer(frame -> write(toApp, frame), storage);
            ByteArrayOutputStream incoming = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            boolean linked = false;
            try {
                while (GlassesStandIn.get() == glasses) {
                    int n = fromApp.available() > 0 ? fromApp.read(buffer) : 0;
                    if (n > 0) {
                        incoming.write(buffer, 0, n);
                        onBytes(incoming, files);
                        continue;
                    }
                    boolean connected = socket.isConnected();
                    if (linked && !connected) {
                        break; // closed by the app
                    }
                    linked = connected;
                    Thread.sleep(5);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    /** Hands each complete file-transfer packet ([cmd][payload], after the 8-byte header) to the module. */
    private static void onBytes(ByteArrayOutputStream incoming, GlassesFileTransfer files) {
        for (byte[] frame : GlassesStandIn.completeFrames(incoming)) {
            if ((frame[0] & 0xFF) == 0xCD && frame.length >= 9 && frame[3] == 0x26 && frame[5] == 0x01) {
                files.onPacket(Arrays.copyOfRange(frame, 8, frame.length));
            }
        }
    }

    private static void write(OutputStream toApp, byte[] frame) {
        try {
            toApp.write(frame);
            toApp.flush();
        } catch (IOException e) {
            // the app's reader is gone: the link is closed
        }
    }
}

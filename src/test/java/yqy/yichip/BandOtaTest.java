/*
 * Runs the band upgrade module end to end inside Robolectric. A JDK HttpServer on a free local
 * port serves a JSON file list and a 1000-byte firmware. RequestUtil reads the list, and
 * DownloadUtil saves the file under the cache path set in _3GenBandOtaFileCons. Then
 * _3GenOtaService connects to a shadowed BLE device whose GATT callback is wrapped, so every
 * characteristic write gets an immediate notify reply. The test checks the result, the bytes
 * received, the order of the commands and the progress steps.
 */
package yqy.yichip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import yqy.yichip.lib_common.constant._3GenBandOtaFileCons;
import yqy.yichip.ota3genbandupgrade.download.DownloadListener;
import yqy.yichip.ota3genbandupgrade.download.DownloadUtil;
import yqy.yichip.ota3genbandupgrade.request.RequestCallback;
import yqy.yichip.ota3genbandupgrade.request.RequestUtil;
import yqy.yichip.ota3genbandupgrade.request.dataFile;
import yqy.yichip.yc_lib_ota_3_gen._3GenOtaCons;
import yqy.yichip.yc_lib_ota_3_gen._3GenOtaService;
import yqy.yichip.yc_lib_ota_3_gen.listener._3GenOtaServiceActivityListener;

/**
 * The band upgrade module's jobs: list the firmware of a server (here a local HTTP server), download the chosen file,
 * then upgrade a band over BLE (a band answering the command steps on Robolectric's GATT shadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandOtaTest {
    /**
     * serve fills this with a repeating pattern rather than zeros, so a shifted, dropped or
     * reordered piece changes the bytes compared at the end.
     */
    private final byte[] firmware = new byte[1000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The list reply has code 0 and a single entry whose url points back at this server's
        // firmware path.
        server.createContext("/files", ex -> {
            byte[] body = ("{\"code\":0,\"msg\":\"ok\",\"result\":[{\"id\":1,\"fileName\":\"band_v2.bin\",\"url\":\""
                    + base + "fw/band_v2.bin\"}]}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared, so the client knows where the body ends.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fw/band_v2.bin", ex -> {
            ex.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(firmware);
            }
        });
        server.start();
        // Points the download folder into the app's cache, with a trailing slash so a file name
        // can follow directly.
        _3GenBandOtaFileCons.CACHE_SAVE_FILE =
                new File(ApplicationProvider.<Application>getApplicationContext().getCacheDir(), "ota").getPath() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper so callbacks posted there can
     * run, then fails the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void firmwareIsListedDownloadedAndSentToTheBand() throws Exception {
        List<dataFile.ResultBean> listed = new ArrayList<>();
        // Only the base URL is passed, and the server answers the list only under /files.
        RequestUtil.RequestGson(base, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<dataFile.ResultBean> resultBeans) {
                listed.addAll(resultBeans);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        await(() -> !listed.isEmpty());
        assertEquals("band_v2.bin", listed.get(0).getFileName());

        String[] saved = new String[1];
        new DownloadUtil().downloadFile(listed.get(0).getUrl(), new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish(String path) {
                saved[0] = path;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        // The download counts as done once onFinish has given a path and the file there has the
        // full length.
        await(() -> saved[0] != null && new File(saved[0]).length() == firmware.length);
        assertArrayEquals(firmware, Files.readAllBytes(new File(saved[0]).toPath()));

        // The band: it answers each command on the notify characteristic, in OTA work mode after a switch.
        Application app = ApplicationProvider.getApplicationContext();
        // Grants the permissions that BLE calls check on newer Android versions and turns the
        // shadow adapter on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The array's first three entries serve as the service, write and notify UUIDs for this
        // OTA type.
        String[] uuids = _3GenOtaCons.getUUIDArray(_3GenOtaCons.OTA_TYPE_HEADSET_BLE);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuids[0]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(uuids[1]),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(uuids[2]),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        List<Integer> commands = new ArrayList<>();
        ByteArrayOutputStream flashed = new ByteArrayOutputStream();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice shadowBand = Shadow.extract(band);
        // The interceptor runs when the app connects to this device. It adds the service for
        // discovery, wraps the app's callback and then completes the connection.
        shadowBand.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.addDiscoverableService(service);
            // app0 is the callback the service registered; the wrapper forwards connection and
            // discovery events to it unchanged.
            BluetoothGattCallback app0 = shadowGatt.getGattCallback();
            shadowGatt.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app0.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app0.onServicesDiscovered(g, status);
                }

                // Each write is answered at once. The first byte of the frame is the command code,
                // and the reply starts with code + 1 and a zero byte.
                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] frame = c.getValue();
                    int code = frame[0] & 0xFF;
                    commands.add(code);
                    byte[] reply = {(byte) (code + 1), 0};
                    // The reply to the size request carries 200 in its third byte. 1000 bytes in
                    // pieces of 200 make five pieces, as many as the progress steps asserted
                    // below.
                    if (code == _3GenOtaCons.STATUS_CMD_BUCK_SIZE_REQUEST) {
                        reply = new byte[] {(byte) (code + 1), 0, (byte) 200, 0};
                    } else if (code == _3GenOtaCons.STATUS_CMD_WORK_MODE_REQUEST) {
                        reply = new byte[] {(byte) (code + 1), 0, 0};
                    } else if (code == _3GenOtaCons.STATUS_CMD_DATA_WRITE_REQUEST) {
                        // Data frames carry 5 bytes before the payload. Only the payload is
                        // collected, so flashed must rebuild the firmware exactly.
                        flashed.write(frame, 5, frame.length - 5);
                    }
                    // The reply arrives as a change of the notify characteristic, handed straight
                    // to the app's callback on the thread of the write.
                    app0.onCharacteristicChanged(g, notify, reply);
                }
            });
            gatt.connect();
        });

        // The service is created but not bound; start_3GenOta drives it directly.
        _3GenOtaService ota = Robolectric.buildService(_3GenOtaService.class).create().get();
        List<Integer> progress = new ArrayList<>();
        Boolean[] result = new Boolean[1];
        ota.setA3GenOtaServiceActivityListener(new _3GenOtaServiceActivityListener() {
            @Override
            public void onScanDevice(BluetoothDevice device, int rssi) {
            }

            @Override
            public void onLog(String log, int color) {
            }

            @Override
            public void onOtaProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onOtaResult(boolean success, String message) {
                result[0] = success;
            }
        });
        // The same OTA type is passed as was used to build the UUIDs above.
        ota.start_3GenOta("token", _3GenOtaCons.OTA_TYPE_HEADSET_BLE, band);
        await(() -> result[0] != null);

        assertTrue(result[0]);
        assertArrayEquals(firmware, flashed.toByteArray());
        // The codes in order: six distinct ones, five repeats of 0x80 that match the five progress
        // steps, then one final code.
        assertEquals(Arrays.asList(0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x80, 0x80, 0x80, 0x80, 0x80, 0x90), commands);
        // Progress comes in whole percents, five reports of 20 each.
        assertEquals(Arrays.asList(20, 40, 60, 80, 100), progress);
    }
}

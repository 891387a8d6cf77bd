/*
 * Checks that the scan screen decodes a QR code from a camera preview frame and hands the result
 * back exactly once. The setup configures QrManager and starts a scan from a plain host activity.
 * It then builds QRActivity from the Intent that start recorded and opens its surface. `frame`
 * paints a ZXing-encoded code into the middle of an all-white NV21 buffer. `show` pushes that
 * buffer through the shadow camera's preview callback. The scan callback writes into one-element
 * arrays, so the tests can read what it received and how often it ran.
 */
package cn.bertsir.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import cn.bertsir.zbar.Qr.ScanResult;

/** Scanning as device binding runs it: the scan screen decodes the QR code in a camera frame (ZXing). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrScanTest {
    /**
     * One-element arrays let the lambda passed to startScan store a result and a count.
     */
    private final ScanResult[] result = new ScanResult[1];
    private final int[] calls = new int[1];
    private ActivityController<QRActivity> scan;

    @Before
    public void openScanScreen() {
        QrManager.getInstance().init(new QrConfig.Builder().setScanType(1).setIsOnlyCenter(true).setShowTitle(true)
                .setTitleText("Scan").setShowDes(true).setDesText("Point at the code").create());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QrManager.getInstance().startScan(host, r -> {
            result[0] = r;
            calls[0]++;
        });
        // Robolectric records the start instead of showing a screen, so the recorded Intent is
        // used to build the scan activity with the same extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        scan = Robolectric.buildActivity(QRActivity.class, started).setup();
        // Runs before frame() or show() read the activity's private camera field.
        scan.get().surfaceCreated(null);
    }

    private byte[] frame(String text) throws Exception {
        // Reads the field by name through reflection; renaming it in QRActivity breaks these
        // tests.
        Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes; a 640x480
        // preview gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            // Centres the 240x240 code: for a 640x480 preview, left = 200 and top = 120.
            int left = (size.width - 240) / 2;
            int top = (size.height - 240) / 2;
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (code.get(x, y)) {
                        // Only the luminance plane is written, at row * width + column, with dark
                        // modules set to 0 on the white background.
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private void show(byte[] data) {
        Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
        shadowOf(camera).invokePreviewCallback(data);
    }

    @Test
    public void qrCodeInFrameIsDecodedAndHandedBack() throws Exception {
        // A blank frame must not trigger the callback.
        show(frame(null));
        assertEquals(0, calls[0]);
        show(frame("AIGlasses m=A1B2C3D4E5F6"));
        assertEquals(1, calls[0]);
        assertEquals("AIGlasses m=A1B2C3D4E5F6", result[0].getContent());
        // After a decode the screen closes itself.
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();
        // Tearing down after a result must not call back a second time.
        assertEquals(1, calls[0]);
    }

    @Test
    public void leavingWithoutACodeGivesNoResult() {
        scan.pause().stop().destroy();
        // Leaving without a code still calls back once, with a null result.
        assertEquals(1, calls[0]);
        assertNull(result[0]);
    }
}

/*
 * Opens the camera in onResume and releases it in onPause, starting the preview once both the
 * camera and the surface exist, in whichever order they arrive. Each preview frame's luminance
 * plane goes to ZXing, optionally cropped to a centred square three quarters of the shorter side.
 * The first decode beeps if asked, delivers the text and finishes. Because delivered lets delivery
 * happen only once, the null that onDestroy delivers reaches the callback only when no code was
 * read. Having no camera, or a preview that fails to start, finishes the screen.
 */
package cn.bertsir.zbar;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.bertsir.zbar.Qr.ScanResult;

/**
 * Replacement for zBarLibary's scan screen (not served by any registry here): shows the camera preview under the
 * configured title and description, and hands every preview frame to ZXing (served: com.google.zxing:core) until a
 * code is read. The result, or null when the screen closes without one (no camera, back), goes to QrManager's
 * callback once.
 */
public class QRActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    private boolean delivered;
    private ToneGenerator beep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QrConfig config = QrManager.getInstance().getOptions();
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        if (config.showTitle) {
            TextView title = new TextView(this);
            title.setText(config.titleText);
            title.setTextColor(config.titleTextColor);
            title.setBackgroundColor(config.titleBackgroundColor);
            title.setPadding(32, 32, 32, 32);
            root.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        }
        if (config.showDes) {
            TextView des = new TextView(this);
            des.setText(config.desText);
            des.setTextColor(0xFFFFFFFF);
            des.setGravity(Gravity.CENTER);
            root.addView(des, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        setContentView(root);
        preview.getHolder().addCallback(this);
        if (config.scanType == QrConfig.TYPE_QRCODE) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            reader.setHints(hints);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finish();
            return;
        }
        choosePreviewSize();
        camera.setPreviewCallback(this);
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (beep != null) {
            beep.release();
        }
        deliver(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            finish();
        }
    }

    /** The largest preview size up to 1280x960 (frames come in this size). */
    private void choosePreviewSize() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        if (params.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (size.width <= 1280 && size.height <= 960
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        } else if (params.getPreviewSize() == null) {
            params.setPreviewSize(640, 480);
        }
        camera.setParameters(params);
    }

    /** Decodes one NV21 frame (its luminance plane) and closes the screen with the first code read. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (delivered || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (data.length < width * height) {
            return;
        }
        int left = 0;
        int top = 0;
        int cropWidth = width;
        int cropHeight = height;
        if (QrManager.getInstance().getOptions().onlyCenter) {
            // Only the central square of the frame, where the scan box stands.
            int side = Math.min(width, height) * 3 / 4;
            left = (width - side) / 2;
            top = (height - side) / 2;
            cropWidth = side;
            cropHeight = side;
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            if (QrManager.getInstance().getOptions().playSound) {
                beep = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
                beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
            deliver(new ScanResult(result.getText()));
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }

    private void deliver(ScanResult result) {
        if (!delivered) {
            delivered = true;
            QrManager.getInstance().deliver(result);
        }
    }
}

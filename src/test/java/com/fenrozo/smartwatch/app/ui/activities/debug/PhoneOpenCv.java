package com.fenrozo.smartwatch.app.ui.activities.debug;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's OpenCV native layer in a test: the AAR's natives are Android .so files, so the library is loaded from
 * OpenCV's build for this host (org.openpnp:opencv), and its Android bitmap bridge (native there) copies the pixels.
 * Given to every Robolectric run (the start command's too) by src/test/resources/robolectric.properties
 * ({@code instrumentedPackages} and {@code shadows}).
 */
public final class PhoneOpenCv {
    private PhoneOpenCv() {
    }

    @Implements(className = "org.opencv.android.OpenCVLoader")
    public static final class Loader {
        @Implementation
        public static boolean initLocal() {
            nu.pattern.OpenCV.loadLocally();
            return true;
        }
    }

    @Implements(className = "org.opencv.android.Utils")
    public static final class Bitmaps {
        /** ARGB pixels into an 8-bit RGBA Mat, as the Android bridge gives them. */
        @Implementation
        public static void bitmapToMat(Bitmap bitmap, Mat mat) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            byte[] rgba = new byte[px.length * 4];
            for (int i = 0; i < px.length; i++) {
                rgba[4 * i] = (byte) (px[i] >> 16);
                rgba[4 * i + 1] = (byte) (px[i] >> 8);
                rgba[4 * i + 2] = (byte) px[i];
                rgba[4 * i + 3] = (byte) (px[i] >>> 24);
            }
            mat.create(h, w, CvType.CV_8UC4);
            mat.put(0, 0, rgba);
        }

        @Implementation
        public static void matToBitmap(Mat mat, Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (mat.cols() != w || mat.rows() != h || mat.type() != CvType.CV_8UC4) {
                throw new IllegalArgumentException("Mat " + mat + " does not fit a " + w + "x" + h + " bitmap");
            }
            byte[] rgba = new byte[w * h * 4];
            mat.get(0, 0, rgba);
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                px[i] = (rgba[4 * i + 3] & 0xFF) << 24 | (rgba[4 * i] & 0xFF) << 16 | (rgba[4 * i + 1] & 0xFF) << 8 | (rgba[4 * i + 2] & 0xFF);
            }
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
        }
    }
}

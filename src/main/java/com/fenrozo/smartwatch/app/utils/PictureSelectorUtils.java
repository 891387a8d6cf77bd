/*
 * Opens the device camera through PictureSelector, loading images with Glide, and forces a crop to
 * the caller's width and height before returning the photo.
 */
package com.fenrozo.smartwatch.app.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectorUtils {

    /**
     * 拍照并按给定宽高裁剪
     */
    public static void startCamera(Activity activity, int width, int height) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .cropImageWideHigh(width, height)
                .isEnableCrop(true)
                .forResult(188);
    }
}

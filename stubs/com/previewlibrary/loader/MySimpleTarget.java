package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Replacement for the preview library's load-result target (not served by any registry here): the loader reports
 * through it whether the image of type T is ready or failed to load.
 */
public interface MySimpleTarget<T> {
    void onResourceReady();

    void onLoadFailed(@Nullable Drawable errorDrawable);
}

/*
 * Draws a `RecyclerView` or `ScrollView` into a new bitmap. The bitmap width is the view's width
 * and its height is the sum of its attached children's heights.
 */
package com.fenrozo.smartwatch.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScreenShoot {


    public static Bitmap getRecyclerviewBitmap(RecyclerView rvChat) {
        int h = 0;
        // Only children currently attached to the `RecyclerView` are counted, so items that are
        // recycled off screen add no height.
        for (int i = 0; i < rvChat.getChildCount(); i++) {
            h += rvChat.getChildAt(i).getHeight();
        }
        // If there are no children or they have not been laid out, the height is 0 and
        // `createBitmap` throws. `ARGB_8888` takes 4 bytes per pixel, so 1080×3000 is about 13 MB.
        Bitmap bitmap = Bitmap.createBitmap(rvChat.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        rvChat.draw(canvas);
        return bitmap;
    }

    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        int h = 0;
        // A `ScrollView` normally holds one child, whose height is the full scrollable content
        // height.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }
}

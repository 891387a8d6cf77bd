/*
 * Glide transformation that takes the centered square of a bitmap and paints it as a filled
 * anti-aliased circle onto a pooled ARGB_8888 bitmap, then strokes a border ring when the stroke
 * width is positive. The border size is converted to pixels once, in the constructor, using the
 * system display metrics. transform ignores the requested output size, so the result's side comes
 * only from the source's shorter edge.
 */
package com.fenrozo.smartwatch.app.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 功能:图片圆形裁剪
 */
public class CircleCropTransform extends BitmapTransformation {
    private final float strokeWidth;
    private final Paint borderPaint;

    public CircleCropTransform() {
        this(0, 0);
    }

    public CircleCropTransform(float borderSize, int borderColor) {
        this(TypedValue.COMPLEX_UNIT_DIP, borderSize, borderColor);
    }

    public CircleCropTransform(int unit, float size, int borderColor) {
        super();
        // E.g. 2 dip at a density of 2 gives a 4 px stroke, which is also set as the paint's
        // stroke width.
        strokeWidth = TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap pSource) {
        if (pSource == null) return null;

        // The side is the shorter edge minus half the stroke, truncated; e.g. a 200x300 source
        // with a 4 px stroke gives 198, then x = 1 and y = 51 center the square.
        int size = (int) (Math.min(pSource.getWidth(), pSource.getHeight()) - strokeWidth / 2);
        int x = (pSource.getWidth() - size) / 2;
        int y = (pSource.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(pSource, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // CLAMP pins the shader to the square at the canvas origin, so a circle centered at
        // (radius, radius) covers exactly the square's area.
        paint.setShader(new BitmapShader(squared,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Only a positive width draws a ring, since Android treats a stroke width of 0 as a
        // one-pixel hairline.
        if (borderPaint != null && strokeWidth > 0) {
            // Shrinking the radius by half the stroke keeps the centered stroke inside the
            // bitmap's edge.
            canvas.drawCircle(radius, radius, radius - strokeWidth / 2, borderPaint);
        }

        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}

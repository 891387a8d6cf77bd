/*
 * Glide transformation that first center-crops the input to the requested output size, then draws
 * it into a pooled ARGB_8888 bitmap of the same size as an anti-aliased rounded rectangle, and
 * strokes a border over it with the same corner radius when a border wider than zero is given. The
 * radius is converted to pixels in the constructor using the system display metrics. Border is a
 * small value holder whose width is converted the same way when it is built. It is read through
 * static accessors, which the constructor uses to configure the border paint.
 */
package com.fenrozo.smartwatch.app.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;

/**
 * 功能:图片圆角裁剪
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private final float radius;
    private final Paint borderPaint;

    /**
     * Treats radius as dip and draws no border.
     */
    public RoundedCornersTransform(float radius) {
        this(TypedValue.COMPLEX_UNIT_DIP, radius, null);
    }

    public RoundedCornersTransform(int unit, float radius) {
        this(unit, radius, null);
    }

    public RoundedCornersTransform(int unit, float radius, Border border) {
        super();
        // E.g. a 16 dip radius at a density of 3 becomes 48 px.
        this.radius = TypedValue.applyDimension(unit, radius, Resources.getSystem().getDisplayMetrics());
        if (border != null) {
            borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Border.getColor(border));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(Border.getWidth(border));
        } else {
            // A null borderPaint means no border; roundCorners checks this before drawing one.
            borderPaint = null;
        }

    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // The output matches the input size, which transform has already center-cropped to the
        // requested dimensions.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        paint.setShader(new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle spans the whole bitmap, so a border stroke centered on its edge shows only
        // its inner half.
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Zero width is skipped because Android draws a stroke width of 0 as a one-pixel hairline;
        // GlideUitls passes such a zero-width border.
        if (borderPaint != null && borderPaint.getStrokeWidth() > 0) {
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
        }
        return result;
    }

    /**
     * The id is the class name followed by the rounded radius; e.g. 48.0 px gives the class name
     * with "48" appended.
     */
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    @Override
    protected Bitmap transform(@NotNull BitmapPool pool, @NotNull Bitmap toTransform, int outWidth, int outHeight) {
        // Center-cropping first makes the rounded corners fall on the edges of the final output
        // size.
        return roundCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(@NotNull MessageDigest messageDigest) {

    }

    /**
     * Holds a border width, already in pixels, and its color.
     */
    public static class Border {
        private final float width;
        private final int color;

        public Border(float width, int color) {
            this(TypedValue.COMPLEX_UNIT_DIP, width, color);
        }

        public Border(int unit, float width, int color) {
            // Converted to pixels here, so getWidth returns pixels whatever unit was passed.
            this.width = TypedValue.applyDimension(unit, width, Resources.getSystem().getDisplayMetrics());
            this.color = color;
        }

        static int getColor(Border border) {
            return border.color;
        }

        static float getWidth(Border border) {
            return border.width;
        }
    }
}

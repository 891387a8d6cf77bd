/*
 * Static helpers that load images through Glide into ImageViews from local paths, resource ids and
 * remote URLs. Every loadLocal overload funnels into the six-argument form, which builds cache-all
 * options, an optional placeholder and error image, center crop and an optional
 * BitmapTransformation, and swallows any exception. The server loaders use the application context
 * and skip the disk cache. They then either scale the image to a third of the screen width, set it
 * unchanged, or let Glide display it and afterwards fit the view's height to the image's aspect
 * ratio.
 */
package com.fenrozo.smartwatch.app.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.logging.AppLog;

public class GlideUitls {
    /**
     * 加载本地图片
     */
    public static void loadLocal(Context context, String url, ImageView img, RequestListener requestListener) {
        // Uses the default image both as the placeholder and as the error image, with no
        // transformation.
        loadLocal(context, url, R.mipmap.default_load_img, img, null, requestListener);
    }

    /**
     * 加载本地图片
     */
    public static void loadLocal(Context context, String url, ImageView img) {
        loadLocal(context, url, R.mipmap.default_load_img, img, null);
    }

    public static void loadLocal(Context context, String url, ImageView img, BitmapTransformation bitmapTransformation) {
        loadLocal(context, url, R.mipmap.default_load_img, img, bitmapTransformation);
    }

    /**
     * 加载本地图片
     */
    public static void loadLocal(Context context, String url, int defaultImg, ImageView img) {
        loadLocal(context, url, defaultImg, img, null);
    }

    /**
     * With no listener, this forwards to the overload below.
     */
    public static void loadLocal(Context context, String url, ImageView img, boolean isCircle) {
        loadLocal(context, url, img, isCircle, null);
    }

    public static void loadLocal(Context context, String url, ImageView img, boolean isCircle, RequestListener requestListener) {
        BitmapTransformation bitmapTransformation;
        // The border color is resolved here, but both transformations below get a zero border
        // width, so neither draws a border.
        int borderColor = ColorUtils.getColor(R.color.watch_theme2_border_color);
        if (!isCircle) {
            // 16 dip corners; RoundedCornersTransform converts this to pixels with the system
            // density.
            int cornerRadius = 16;
            RoundedCornersTransform.Border border = new RoundedCornersTransform.Border(TypedValue.COMPLEX_UNIT_DIP, 0, borderColor);
            bitmapTransformation = new RoundedCornersTransform(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, border);
        } else {
            bitmapTransformation = new CircleCropTransform(0, borderColor);
        }
        // Passing -1 turns off the placeholder and error image.
        loadLocal(context, url, -1, img, bitmapTransformation, requestListener);
    }

    /**
     * 加载本地图片
     */
    public static void loadLocal(Context context, String url, int defaultImg, ImageView img, BitmapTransformation bitmapTransformation) {
        loadLocal(context, url, defaultImg, img, bitmapTransformation, null);
    }

    /**
     * The return values of the option calls below are discarded, so these settings rely on
     * RequestOptions changing itself in place.
     */
    public static void loadLocal(Context context, String url, int defaultImg, ImageView img, BitmapTransformation bitmapTransformation, RequestListener requestListener) {
        try {
            RequestManager requestManager = Glide.with(context);
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            // -1 is the sentinel for no placeholder or error image.
            if (defaultImg != -1) {
                //在图片加载失败的时候 显示的图片
                options.error(defaultImg);
                //在图片开始下载的间显示的图片
                options.placeholder(defaultImg);
            }
            options.centerCrop();
            if (bitmapTransformation != null) {
                options.transform(bitmapTransformation);
            }
            // The url string is handed to Glide as the model, so it may be a file path or a URI
            // string.
            RequestBuilder<Drawable> builder = requestManager.load(url);
            if (requestListener != null) {
                builder.addListener(requestListener);
            }
            // Glide's into(ImageView) must be called on the main thread; any exception is caught
            // below and only printed.
            builder.apply(options).into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private entry point used by the fit-height loader's listener.
     */
    static void resizeHeight(ImageView imageView, Drawable resource) {
        resizeHeightOnPost(imageView, resource);
    }

    private static void resizeHeightOnPost(ImageView imageView, Drawable drawable) {
        // Posting defers the measurement until the view is processed on its UI thread. If the
        // width is still 0, the screen width is used instead.
        imageView.post(() -> {
            int width = imageView.getWidth();
            if (width <= 0) width = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
            int imageViewWidth = drawable.getIntrinsicWidth();
            int imageViewHeight = drawable.getIntrinsicHeight();
            if (imageViewWidth > 0 && imageViewHeight > 0) {

                // Multiplying before dividing keeps integer precision; e.g. width 1080 and a
                // 400x300 drawable give 1080 * 300 / 400 = 810.
                int height = width * imageViewHeight / imageViewWidth;

                ViewGroup.LayoutParams adjustViewBounds = imageView.getLayoutParams();
                adjustViewBounds.height = height;
                imageView.setLayoutParams(adjustViewBounds);
            }
        });
    }

    /**
     * Loads a resource id into the view with disk caching of all data, without a placeholder or
     * transformation.
     */
    public static void load(Context context, int url, ImageView img) {
        RequestManager requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestManager.load(url).apply(options).into(img);
    }

    public static void loadImgFromSever(String url, ImageView imageView) {
        try {
            int errorImg = R.mipmap.default_load_img;
            // The application context ties the request to the app's lifecycle instead of an
            // activity's.
            Glide.with(Utils.getApp())
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .autoClone()
                            .error(errorImg)
                            .placeholder(errorImg))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLog.e("aa", "error:" + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (imageView != null) {
                                // Target width is the screen width over 3.2; e.g. 1080 gives 337,
                                // so a 500 px-wide drawable is scaled by 337 / 500 = 0.674 on both
                                // axes.
                                int widthTmp = (int) (ScreenUtils.getScreenWidth() / 3.2f);
                                float scale = widthTmp * 1.0f / (drawable.getIntrinsicWidth() * 1.0f);
                                Bitmap bitmap = ImageUtils.drawable2Bitmap(drawable);
                                bitmap = ImageUtils.scale(bitmap, scale, scale);
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                // The view's size is set to the scaled bitmap's size before the
                                // bitmap is shown.
                                layoutParams.width = bitmap.getWidth();
                                layoutParams.height = bitmap.getHeight();
                                final Bitmap finalBitmap = bitmap;
                                // submit delivers the callback off the UI thread, so the view
                                // update is posted to the view's thread.
                                imageView.post(() -> {
                                    imageView.setImageBitmap(finalBitmap);
                                });
                            }
                            // Returning false lets Glide finish its normal handling; with submit
                            // there is no view target, so the view changes only through this
                            // listener.
                            return false;
                        }
                    }).submit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like the scaled loader, but the image is shown at its own size and the layout params are
     * left alone.
     */
    public static void loadImgFromSeverUnscaled(String url, ImageView imageView) {
        try {
            int errorImg = R.mipmap.default_load_img;
            Glide.with(Utils.getApp())
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .autoClone()
                            .error(errorImg)
                            .placeholder(errorImg))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLog.e("aa", "error:" + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (imageView != null) {
                                imageView.post(() -> {
                                    Bitmap bitmap = ImageUtils.drawable2Bitmap(drawable);
                                    imageView.setImageBitmap(bitmap);
                                });
                            }
                            return false;
                        }
                    }).submit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other server loaders, this one caches on disk and in memory and lets Glide set
     * the drawable itself; the listener only resizes the view's height.
     */
    public static void loadImgFromSeverFitHeight(String url, ImageView imageView) {
        try {
            int errorImg = R.mipmap.default_load_img;
            Glide.with(Utils.getApp())
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .error(errorImg)
                            .placeholder(errorImg))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLog.e("aa", "error:" + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLog.d("Glide", "Data source: " + dataSource);
                            resizeHeight(imageView, drawable);
                            return false;
                        }
                    }).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads an Integer model, such as a resource id, with disk caching of all data.
     */
    public static void loadlocal(Context context, ImageView imageView, Integer i) {

        Glide.with(context).load(i).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

    }
}

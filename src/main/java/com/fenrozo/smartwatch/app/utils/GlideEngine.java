/*
 * Loads selector images into ImageViews with Glide, as the ImageEngine for the picture selector.
 * Every load first checks ImageLoaderUtils.assertValidRequest on the context and does nothing when
 * that fails, then keys the cache with createSignature so that rewritten local files are reloaded.
 * Single-image loads show the plain image, folder and grid thumbnails are cropped to a square and
 * rounded, and one shared instance is handed out by createGlideEngine.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;

public class GlideEngine implements ImageEngine {

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .signature(createSignature(url))
                .into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // The loading indicator is shown before the request and hidden on both success and
        // failure, so it does not stay up after a finished load.
        if (callback != null) {
            callback.onShowLoading();
        }
        Glide.with(context)
                .load(url)
                .signature(createSignature(url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        // Returning false leaves Glide to handle the result as usual, so the
                        // drawable or error is still set on imageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Private so that instances come only from createGlideEngine.
     */
    private GlideEngine() {
    }

    /**
     * 创建正确的Key
     */
    private Key createSignature(String url) {
        // The signature is mixed into Glide's cache key: a path to an existing file gets its
        // last-modified time, so overwriting the file gives a new key and a fresh load; blank
        // strings, URIs and missing files get the empty signature and are cached by the URL alone.
        if (url == null || url.trim().isEmpty()) {
            return EmptySignature.obtain();
        }
        try {
            File file = new File(url);
            if (file.exists()) {
                return new ObjectKey(file.lastModified());
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return EmptySignature.obtain();
    }

    // 单例模式
    public static GlideEngine createGlideEngine() {
        // Double-checked: the lock is taken only while instance is still null, and the second
        // check stops two threads that both saw null from creating two engines.
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    private static GlideEngine instance;

    /**
     * 加载相册目录
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 承载图片ImageView
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // sizeMultiplier scales the 180x180 override, so folder covers decode at 90x90; the
        // applied transform crops to a square and rounds the corners by 8 px.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .signature(createSignature(url))
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(8))))
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 承载图片ImageView
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // Grid cells decode at 200x200, centre-cropped with 4 px rounded corners.
        Glide.with(context)
                .load(url)
                .signature(createSignature(url))
                .override(200, 200)
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(4))))
                .into(imageView);
    }
}

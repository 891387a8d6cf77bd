/*
 * Adapts Glide to the image preview library's `IZoomMediaLoader` interface. Both display methods
 * use the same placeholder and error drawable and cache everything on disk. A listener reports
 * only success or failure back to the library's `MySimpleTarget`, and returns false in each case
 * so Glide still finishes its normal handling of the request. The `onStop` and `clearMemory`
 * methods forward to the Glide request manager and Glide's memory cache.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenrozo.smartwatch.app.R;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class TestImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String path, @NonNull MySimpleTarget<Bitmap> simpleTarget) {
        // `submit()` loads without binding to a view, so the loaded drawable only warms Glide's
        // caches and the listener tells the preview library when the load has finished.
        Glide.with(context).load(path).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_default_image)
                .placeholder(R.drawable.ic_default_image)
                .centerCrop()).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The `GlideException` is discarded, and the library's target receives null in
                // place of an error drawable.
                simpleTarget.onLoadFailed(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only completion is signalled; the decoded resource is not passed on.
                simpleTarget.onResourceReady();
                return false;
            }
        }).submit();
    }


    @Override
    public void displayGifImage(@NonNull Fragment context, @NonNull String path, ImageView imageView, @NonNull MySimpleTarget simpleTarget) {
        // Unlike the static path, no `centerCrop` is applied, and the result goes straight into
        // the given `ImageView`.
        Glide.with(context).load(path).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_default_image)
                .placeholder(R.drawable.ic_default_image)
                .dontAnimate()).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                simpleTarget.onLoadFailed(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                simpleTarget.onResourceReady();
                return false;
            }

        }).into(imageView);
    }

    @Override
    public void onStop(@NonNull Fragment context) {
        // Pauses the requests managed for this fragment without clearing them.
        Glide.with(context).onStop();
    }

    @Override
    public void clearMemory(@NonNull Context c) {
        // Glide requires this call on the main thread, and it empties only the in-memory caches,
        // not the disk cache.
        Glide.get(c).clearMemory();
    }
}

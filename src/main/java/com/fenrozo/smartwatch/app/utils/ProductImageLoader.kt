/*
 * Shows product images in ImageViews through Glide and falls back to a drawable when there is no
 * path or the load fails. The home and product-info entry points use the skin-resolved default
 * from SkinManager.img, the gesture tab passes the caller's drawable, and every entry point goes
 * through bind.
 */
package com.fenrozo.smartwatch.app.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.skin.SkinManager
import java.io.File

object ProductImageLoader {

    fun bindHome(imageView: ImageView, localPath: String?) {
        bind(imageView, localPath, SkinManager.img(R.mipmap.home_rendering))
    }

    fun bindProductInfo(imageView: ImageView, localPath: String?) {
        bind(imageView, localPath, SkinManager.img(R.mipmap.home_rendering))
    }

    /** 手势页 Tab 图 */
    fun bindGestureTab(imageView: ImageView, localPath: String?, @DrawableRes placeholder: Int) {
        bind(imageView, localPath, placeholder)
    }

    fun bind(imageView: ImageView, localPath: String?, @DrawableRes placeholder: Int) {
        // A null or blank path clears any pending Glide request first, so an earlier load cannot
        // replace the placeholder once it finishes.
        if (localPath.isNullOrBlank()) {
            Glide.with(imageView.context).clear(imageView)
            imageView.setImageResource(placeholder)
            return
        }
        // Paths that start with "/" are loaded as File, and other strings are passed to Glide as
        // they are; Glide writes no disk-cache copy of these images.
        Glide.with(imageView.context)
            .load(
                if (localPath.startsWith("/")) File(localPath) else localPath,
            )
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(placeholder)
            .error(placeholder)
            .into(imageView)
    }
}

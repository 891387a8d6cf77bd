/*
 * Connects ImageViews to the current device's product image package. updateSceneImage resolves the
 * file from disk at once. observeSceneImage does that same first load, then reloads through
 * ProductInfoManager.getImagePath whenever productPackageReady reports ready for the MAC that
 * macProvider currently returns. It also makes the view clickable, so a tap forces a refresh of
 * the package.
 */
package com.fenrozo.smartwatch.app.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fenrozo.smartwatch.app.manager.ProductInfoManager
import kotlinx.coroutines.launch

object ProductImageUiHelper {

    fun updateSceneImage(
        imageView: ImageView,
        scene: ProductImageScene,
        mac: String?,
        @DrawableRes placeholder: Int,
    ) {
        val safeMac = mac.orEmpty()
        // A path is resolved only when the MAC is non-empty and the Home image exists. If Home is
        // missing, even an existing gesture image shows the placeholder.
        val path = if (safeMac.isNotEmpty() && ProductImagePaths.isPackageReady(safeMac)) {
            ProductImagePaths.resolve(safeMac, scene)?.absolutePath
        } else {
            null
        }
        ProductImageLoader.bind(imageView, path, placeholder)
    }

    fun observeSceneImage(
        owner: LifecycleOwner,
        imageView: ImageView,
        scene: ProductImageScene,
        macProvider: () -> String?,
        @DrawableRes placeholder: Int,
    ) {
        val manager = ProductInfoManager.getInstance()
        fun launchLoad(mac: String) {
            // The load runs in the owner's lifecycleScope, so it is cancelled when the owner is
            // destroyed.
            owner.lifecycleScope.launch {
                val path = manager.getImagePath(mac, scene)
                ProductImageLoader.bind(imageView, path, placeholder)
            }
        }

        imageView.isClickable = true
        imageView.isFocusable = true
        // A tap only asks the manager to refresh for the current MAC, and a blank MAC is ignored.
        // The new image arrives later through the productPackageReady observer.
        imageView.setOnClickListener {
            val mac = macProvider().orEmpty()
            if (mac.isNotBlank()) {
                manager.forceRefreshProductImage(mac)
            }
        }

        // The MAC is read again on each event, so ready events for another device, or after the
        // device changed, do not trigger a load.
        manager.productPackageReady.observe(owner) { (readyMac, ready) ->
            val currentMac = macProvider().orEmpty()
            if (ready && readyMac == currentMac && currentMac.isNotEmpty()) {
                launchLoad(readyMac)
            }
        }
        // This first load runs synchronously and does not wait for a ready event.
        updateSceneImage(imageView, scene, macProvider().orEmpty(), placeholder)
    }
}

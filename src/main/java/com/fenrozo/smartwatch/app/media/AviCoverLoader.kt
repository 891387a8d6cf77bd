/*
 * Shows a cover image for a video file in an ImageView, using the first JPEG that AviMjpegParser
 * extracts and caching it as a file under the app cache directory. If a usable cover already
 * exists, it goes to Glide at once. Otherwise the view is cleared, a background thread extracts
 * and writes the cover, and the result is posted back to the view's thread. Each request carries a
 * token, and stillCurrent checks it before any Glide load, so results for a view that has since
 * been rebound are dropped. Per-cover locks stop two threads from extracting the same cover at
 * once.
 */
package com.fenrozo.smartwatch.app.media

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.ranges.coerceAtLeast

object AviCoverLoader {
    /**
     * Two daemon threads build covers, so at most two are extracted at a time and these threads do
     * not keep the process alive.
     */
    private val ioExecutor = Executors.newFixedThreadPool(2) { runnable ->
        Thread(runnable, "avi-cover").apply { isDaemon = true }
    }
    /**
     * One lock object per cover file name; an entry is added for each distinct cover and is not
     * removed here.
     */
    private val coverLocks = ConcurrentHashMap<String, Any>()

    fun loadPreview(imageView: ImageView, video: File) {
        val token = video.absolutePath
        // Tagging the view with the video path makes this result stale if the view is later tagged
        // for another video.
        imageView.setTag(R.id.avi_cover_token, token)
        load(imageView, video, token, preview = true) { imageView.getTag(R.id.avi_cover_token) == it }
    }

    fun load(
        imageView: ImageView,
        video: File,
        token: String,
        preview: Boolean = false,
        stillCurrent: (String) -> Boolean
    ) {
        val cacheDir = File(imageView.context.applicationContext.cacheDir, "avi_covers")
        val cover = coverFileFor(cacheDir, video)
        // A cover of 32 bytes or less counts as missing and is rebuilt.
        if (cover.exists() && cover.length() > 32L) {
            loadInto(imageView, cover, token, stillCurrent, preview)
            return
        }
        try {
            // Cancels the view's earlier Glide request so an older image cannot land after this
            // one; Glide throws IllegalArgumentException for a destroyed host, and then nothing is
            // loaded.
            Glide.with(imageView).clear(imageView)
        } catch (_: IllegalArgumentException) {
            return
        }
        imageView.setImageDrawable(null)
        ioExecutor.execute {
            val coverFile = ensureCover(cacheDir, video, cover)
            // The result is posted so that Glide and the view are touched only on the view's
            // thread; a null file leaves the view blank.
            imageView.post { applyIfCurrent(token, coverFile, imageView, stillCurrent, preview) }
        }
    }

    private fun loadInto(
        imageView: ImageView,
        cover: File,
        token: String,
        stillCurrent: (String) -> Boolean,
        preview: Boolean
    ) {
        if (!stillCurrent(token)) return
        try {
            val request = Glide.with(imageView)
                .load(cover)
                .signature(ObjectKey(if (preview) "$token:${cover.lastModified()}" else token))
            if (preview) {
                val metrics = imageView.resources.displayMetrics
                // Previews decode at full screen size, at least 1 by 1; thumbnails are
                // center-cropped to 160 by 160.
                request.override(
                    metrics.widthPixels.coerceAtLeast(1),
                    metrics.heightPixels.coerceAtLeast(1)
                )
            } else {
                request.centerCrop().override(160, 160)
            }
            request.into(imageView)
        } catch (_: IllegalArgumentException) {
        }
    }

    private fun applyIfCurrent(
        token: String,
        coverFile: File?,
        imageView: ImageView,
        stillCurrent: (String) -> Boolean,
        preview: Boolean
    ) {
        if (stillCurrent(token) && coverFile != null) {
            loadInto(imageView, coverFile, token, stillCurrent, preview)
        }
    }

    private fun coverFileFor(cacheDir: File, video: File): File {
        // Length and modification time are part of the key, so a changed video gets a new cover;
        // SHA-256 yields 32 bytes, which become 64 hex digits plus ".jpg".
        val key = "${video.absolutePath}|${video.length()}|${video.lastModified()}"
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val name = digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        return File(cacheDir, "$name.jpg")
    }

    private fun ensureCover(cacheDir: File, video: File, cover: File): File? {
        if (cover.exists() && cover.length() > 32L) return cover
        val lock = coverLocks.getOrPut(cover.name) { Any() }
        synchronized(lock) {
            // Checked again under the lock, because another thread may have finished this cover
            // while this one waited.
            if (cover.exists() && cover.length() > 32L) return cover
            val jpeg = AviMjpegParser.extractFirstJpeg(video)
            if (jpeg == null || jpeg.size < 4) {
                AppLog.w("AviCoverLoader", "AVI 封面提取失败: ${video.name}")
                return null
            }
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                AppLog.w("AviCoverLoader", "AVI 封面目录创建失败: ${cacheDir.absolutePath}")
                return null
            }
            // Writing to a temporary file and renaming it keeps a partly written cover out of the
            // path the existence check reads; if the rename fails, the file is copied over
            // instead.
            val tmp = File(cacheDir, "${cover.name}.tmp")
            return try {
                tmp.writeBytes(jpeg)
                if (!tmp.renameTo(cover)) {
                    tmp.copyTo(cover, overwrite = true)
                    tmp.delete()
                }
                cover
            } catch (e: Exception) {
                AppLog.w("AviCoverLoader", "AVI 封面写入失败: ${video.name}", e)
                tmp.delete()
                null
            }
        }
    }
}

/*
 * Plays an AVI file of JPEG-encoded video frames with PCM audio onto a SurfaceView. setDataSource
 * parses the file on a background thread, opens a shared RandomAccessFile and builds an audio
 * player, then posts onPrepared to the main thread and draws the first frame. start launches a
 * render thread that moves a wall-clock position forward, queues audio chunks ahead of that clock
 * and draws each frame whose timestamp has passed. Seeks write positionMs and pendingSeekMs, and
 * the loop picks these up to reset its clock and indices. File reads lock the shared
 * RandomAccessFile because the render thread and seek callers read it at the same time, and every
 * callback is posted to the main looper.
 */
package com.fenrozo.smartwatch.app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.logging.AppLog
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class AviMjpegPlayer(
    private val surfaceView: SurfaceView,
    private val onPrepared: ((AviMetadata) -> Unit)? = null,
    private val onProgress: ((Long, Long) -> Unit)? = null,
    private val onCompletion: (() -> Unit)? = null,
    private val onError: ((String) -> Unit)? = null
) : SurfaceHolder.Callback {

    /**
     * Stays null until a parse succeeds, and seekTo, start and previewSeek return early while it
     * is null.
     */
    private var metadata: AviMetadata? = null
    private var file: File? = null
    private var randomAccessFile: RandomAccessFile? = null

    private var audioPlayer: AppPcmAudioPlayer? = null
    @Volatile private var renderThread: Thread? = null

    /**
     * Keeps the render loop running; paused keeps the loop alive but freezes its clock.
     */
    private val playing = AtomicBoolean(false)
    @Volatile private var paused = false
    @Volatile private var positionMs = 0L
    /**
     * Passes a seek from the caller's thread to the render thread, which reads it and clears it.
     */
    @Volatile private var pendingSeekMs: Long? = null

    private val handler = Handler(Looper.getMainLooper())
    private val holder = surfaceView.holder
    /**
     * Set by the SurfaceHolder callbacks; every draw is skipped while it is false.
     */
    @Volatile private var surfaceReady = false

    // Reusable paint and rects - avoid re-allocations per frame
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val srcRect = Rect()
    private val dstRect = Rect()

    init {
        holder.addCallback(this)
    }

    /**
     * Stops current playback first; the old metadata stays until the new file parses successfully.
     */
    fun setDataSource(file: File) {
        stop()
        this.file = file
        Thread({ prepareAsync(file) }, "AviMjpegPlayer-Prepare").start()
    }

    fun resume() { if (playing.get() && paused) { paused = false; audioPlayer?.play() } }
    fun pause() { if (playing.get() && !paused) { paused = true; audioPlayer?.pause() } }
    /**
     * Clears renderThread so the interrupted thread skips its final reset at the end of
     * playbackLoop; positionMs is kept.
     */
    fun stop() { playing.set(false); paused = false; audioPlayer?.stop(); renderThread?.interrupt(); renderThread = null }
    fun release() { stop(); audioPlayer?.release(); audioPlayer = null; try { randomAccessFile?.close() } catch (_: Exception) {} ; randomAccessFile = null; holder.removeCallback(this) }
    val isPlaying: Boolean get() = playing.get() && !paused
    val currentPosition: Long get() = positionMs
    val duration: Long get() = metadata?.durationMs ?: 0L

    /**
     * Restarts audio by stopping and then replaying it only when playback is active, and draws the
     * target frame at once on the calling thread. The loop draws the same frame again when it
     * picks up pendingSeekMs.
     */
    fun seekTo(targetMs: Long) {
        val meta = metadata ?: return
        val clampedTarget = targetMs.coerceIn(0L, meta.durationMs)
        positionMs = clampedTarget
        pendingSeekMs = clampedTarget
        audioPlayer?.stop()
        if (playing.get() && !paused) audioPlayer?.play()
        renderFrameAt(clampedTarget)
        handler.post { onProgress?.invoke(clampedTarget, meta.durationMs) }
    }

    fun start() {
        val meta = metadata ?: return
        // A live loop is only resumed, so no second render thread is started.
        if (renderThread?.isAlive == true && playing.get()) { if (paused) resume(); return }
        // Rewinds a finished clip; with durationMs 5000 and positionMs 5000, playback restarts
        // from 0.
        if (meta.durationMs > 0 && positionMs >= meta.durationMs) { positionMs = 0L; renderCurrentFrame(); handler.post { onProgress?.invoke(0L, meta.durationMs) } }
        playing.set(true); paused = false; audioPlayer?.play()
        renderThread = Thread({ playbackLoop(meta) }, "AviMjpegPlayer-Render").also { it.start() }
    }

    /**
     * Works like seekTo but leaves audio untouched and does not report progress itself.
     */
    fun previewSeek(targetMs: Long) {
        val meta = metadata ?: return
        val clampedTarget = targetMs.coerceIn(0L, meta.durationMs)
        positionMs = clampedTarget
        pendingSeekMs = clampedTarget
        renderFrameAt(clampedTarget)
    }

    private fun playbackLoop(meta: AviMetadata) {
        val raf = randomAccessFile ?: return
        var videoFrameIndex = findVideoFrameIndex(positionMs, meta.videoFrames).coerceAtLeast(0)
        var audioChunkIndex = findAudioChunkIndex(positionMs, meta.audioChunks)
        // The clock is clockBasePosition plus real time elapsed since clockBaseRealtime; seeks and
        // pauses reset both values.
        var clockBaseRealtime = SystemClock.elapsedRealtime()
        var clockBasePosition = positionMs

        while (playing.get()) {
            val seekTarget = pendingSeekMs
            if (seekTarget != null) {
                pendingSeekMs = null
                positionMs = seekTarget
                clockBaseRealtime = SystemClock.elapsedRealtime()
                clockBasePosition = seekTarget
                videoFrameIndex = findVideoFrameIndex(seekTarget, meta.videoFrames).coerceAtLeast(0)
                audioChunkIndex = findAudioChunkIndex(seekTarget, meta.audioChunks)
                renderFrameAt(seekTarget)
                handler.post { onProgress?.invoke(seekTarget.coerceAtMost(meta.durationMs), meta.durationMs) }
            }
            // Resets the clock base on each 20 ms pause tick, so time spent paused is not added to
            // the position.
            if (paused) {
                try { Thread.sleep(20L) } catch (_: InterruptedException) { break }
                clockBaseRealtime = SystemClock.elapsedRealtime()
                clockBasePosition = positionMs
                continue
            }
            // For example, base 2000 with 150 ms elapsed gives currentMs 2150.
            val currentMs = clockBasePosition + (SystemClock.elapsedRealtime() - clockBaseRealtime)
            positionMs = currentMs

            // Feed PCM audio up to the prebuffer lead ahead of the clock
            while (audioChunkIndex < meta.audioChunks.size && pendingSeekMs == null) {
                val chunk = meta.audioChunks[audioChunkIndex]
                // With the 300 ms lead and currentMs 2150, every chunk stamped up to 2450 is
                // queued.
                if (chunk.timestampMs > currentMs + AUDIO_PREBUFFER_LEAD_MS) break
                val audioData = ByteArray(chunk.size)
                try {
                    synchronized(raf) {
                        raf.seek(chunk.fileOffset)
                        raf.readFully(audioData)
                    }
                    audioPlayer?.enqueue(audioData)
                } catch (e: Exception) {
                    AppLog.w(TAG, "Read audio chunk failed: ${e.message}")
                }
                audioChunkIndex++
            }

            // Decode and render video frame
            if (videoFrameIndex < meta.videoFrames.size && pendingSeekMs == null) {
                val frame = meta.videoFrames[videoFrameIndex]
                if (frame.timestampMs <= currentMs) {
                    try {
                        val frameData = ByteArray(frame.size)
                        synchronized(raf) {
                            raf.seek(frame.fileOffset)
                            raf.readFully(frameData)
                        }
                        val bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.size)
                        if (bitmap != null) {
                            drawBitmapToSurface(bitmap)
                            bitmap.recycle()
                        }
                    } catch (e: Exception) {
                        AppLog.w(TAG, "Decode video frame failed: ${e.message}")
                    }
                    videoFrameIndex++
                }
            }

            // Progress is held back while a seek is pending, so the position from before the seek
            // is not reported.
            if (pendingSeekMs == null) {
                handler.post { onProgress?.invoke(currentMs.coerceAtMost(meta.durationMs), meta.durationMs) }
            }

            // Check playback completion
            if ((currentMs >= meta.durationMs || (videoFrameIndex >= meta.videoFrames.size && audioChunkIndex >= meta.audioChunks.size)) && pendingSeekMs == null) {
                positionMs = meta.durationMs
                handler.post { onProgress?.invoke(meta.durationMs, meta.durationMs); onCompletion?.invoke() }
                break
            }

            // Interrupting the thread from stop ends the loop here or at the pause sleep.
            try { Thread.sleep(10L) } catch (_: InterruptedException) { break }
        }

        // This reset runs only while this thread is still the active render thread.
        if (renderThread === Thread.currentThread()) {
            // A thread replaced by a later start must not clear playing or stop audio for the new
            // thread.
            playing.set(false)
            audioPlayer?.stop()
        }
    }

    /**
     * Binary search for the frame whose timestamp is nearest the target, assuming timestamps
     * ascend; returns -1 for an empty list. With frames at 0, 40 and 80 and a target of 55, the
     * search ends with low=2 and high=1; 40 is 15 away and 80 is 25 away, so it returns 1. A tie
     * goes to the earlier frame.
     */
    private fun findVideoFrameIndex(timestampMs: Long, frames: List<AviVideoFrame>): Int {
        if (frames.isEmpty()) return -1
        var low = 0; var high = frames.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = frames[mid].timestampMs
            when { midValue < timestampMs -> low = mid + 1; midValue > timestampMs -> high = mid - 1; else -> return mid }
        }
        val candidateIndex = when { low >= frames.size -> high; high < 0 -> low
            else -> if (abs(frames[low].timestampMs - timestampMs) < abs(frames[high].timestampMs - timestampMs)) low else high }
        return candidateIndex
    }

    /**
     * Returns the first chunk stamped at or after the target, or size if none is. With chunks at
     * 0, 100 and 200 and a target of 150, it returns 2.
     */
    private fun findAudioChunkIndex(timestampMs: Long, chunks: List<AviAudioChunk>): Int {
        var low = 0; var high = chunks.size - 1; var answer = chunks.size
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (chunks[mid].timestampMs >= timestampMs) { answer = mid; high = mid - 1 } else { low = mid + 1 }
        }
        return answer
    }

    private fun renderCurrentFrame() { renderFrameAt(positionMs) }
    /**
     * Called from both the main and render threads; the file read is locked on raf, and a failed
     * read or decode only logs.
     */
    private fun renderFrameAt(timestampMs: Long) {
        val meta = metadata ?: return; val raf = randomAccessFile ?: return
        if (!surfaceReady) return
        try {
            val frameIndex = findVideoFrameIndex(timestampMs, meta.videoFrames)
            if (frameIndex < 0 || frameIndex >= meta.videoFrames.size) return
            val frame = meta.videoFrames[frameIndex]; val frameData = ByteArray(frame.size)
            synchronized(raf) { raf.seek(frame.fileOffset); raf.readFully(frameData) }
            val bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.size) ?: return
            drawBitmapToSurface(bitmap)
            bitmap.recycle()
        } catch (e: Exception) { AppLog.w(TAG, "renderFrameAt failed: ${e.message}") }
    }

    /**
     * Scales the bitmap to fit inside the surface without changing its aspect ratio and centres
     * it, leaving black bars.
     */
    private fun drawBitmapToSurface(bitmap: Bitmap) {
        if (!surfaceReady) return
        var canvas: Canvas? = null
        try {
            canvas = holder.lockCanvas() ?: return
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR)
            canvas.drawColor(Color.BLACK)

            val surfaceW = surfaceView.width
            val surfaceH = surfaceView.height
            // Returning here still unlocks and posts the canvas through finally.
            if (surfaceW <= 0 || surfaceH <= 0) return

            val bmpW = bitmap.width
            val bmpH = bitmap.height

            // Fit to surface with aspect ratio
            val surfaceAspect = surfaceW.toFloat() / surfaceH.toFloat()
            val bmpAspect = bmpW.toFloat() / bmpH.toFloat()

            val drawW: Int
            val drawH: Int
            // A 640x480 bitmap (aspect 1.33) on a 400x400 surface is wider than the surface, so it
            // draws at 400x300 with top = 50.
            if (bmpAspect > surfaceAspect) {
                drawW = surfaceW; drawH = (surfaceW / bmpAspect).toInt()
            } else {
                drawH = surfaceH; drawW = (surfaceH * bmpAspect).toInt()
            }

            val left = (surfaceW - drawW) / 2
            val top = (surfaceH - drawH) / 2

            srcRect.set(0, 0, bmpW, bmpH)
            dstRect.set(left, top, left + drawW, top + drawH)
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
        } catch (e: Exception) {
            AppLog.w(TAG, "drawBitmapToSurface error: ${e.message}")
        } finally {
            // Unlocking may fail if the surface became invalid meanwhile
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas)
                } catch (e: Exception) {
                    AppLog.w(TAG, "unlockCanvasAndPost error: ${e.message}")
                }
            }
        }
    }

    /**
     * Redraws the current frame when the surface is recreated, since the old contents are not
     * kept.
     */
    override fun surfaceCreated(holder: SurfaceHolder) { surfaceReady = true; AppLog.d(TAG, "surfaceCreated"); metadata?.let { renderCurrentFrame() } }
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) { AppLog.d(TAG, "surfaceChanged: width=$width, height=$height") }
    override fun surfaceDestroyed(holder: SurfaceHolder) { surfaceReady = false; AppLog.d(TAG, "surfaceDestroyed") }

    /**
     * Runs on the prepare thread; any exception is logged and reported through onError on the main
     * thread.
     */
    private fun prepareAsync(path: File) {
        try {
            val meta = AviMjpegParser.parse(path)
            // A file with no video frames is treated as unparseable.
            if (meta == null || meta.videoFrames.isEmpty()) {
                handler.post { onError?.invoke("无法解析该 AVI 文件格式或无有效视频帧") }
                return
            }
            metadata = meta
            // Closes any previous file handle and audio player before opening new ones.
            try { randomAccessFile?.close() } catch (_: Exception) {}
            randomAccessFile = RandomAccessFile(path, "r")
            audioPlayer?.release()
            // Always 16-bit PCM, stereo when there are exactly two channels and mono otherwise.
            audioPlayer = AppPcmAudioPlayer(
                sampleRate = meta.audioSampleRate,
                channelConfig = if (meta.audioChannels == 2) android.media.AudioFormat.CHANNEL_OUT_STEREO else android.media.AudioFormat.CHANNEL_OUT_MONO,
                audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT,
                autoManageAudioFocus = true
            )
            // Draws the first frame on the main thread after onPrepared runs.
            handler.post { onPrepared?.invoke(meta); renderCurrentFrame() }
        } catch (e: Exception) { AppLog.e(TAG, "setDataSource failed", e); handler.post { onError?.invoke("打开视频失败: ${e.message}") } }
    }

    companion object {
        private const val TAG = "AviMjpegPlayer"
        private const val AUDIO_PREBUFFER_LEAD_MS = 300
    }
}

/*
 * Plays one video whose location arrives in the launching intent, choosing between two playback
 * paths. URLs ending in ".avi" go to AviMjpegPlayer, which draws onto surfaceAvi and is driven by
 * a custom control bar. All other URLs go to VideoView with a MediaController subclass pinned to a
 * fixed anchor view. A VideoView error or a failing setVideoURI falls back to the AVI path.
 * Activity-level flags (aviMode, seeking, aviEnded, playbackCompleted, resumeAfterSeek) coordinate
 * player callbacks with user input, and a main-looper handler auto-hides the custom controls.
 * Window insets keep the back button below the status bar and the bottom controls above the
 * navigation bar.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityVideoPlayerBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.media.AviMetadata
import com.fenrozo.smartwatch.app.media.AviMjpegPlayer
import java.io.File
import java.util.Locale

class VideoPlayerActivity : BaseActivity<ActivityVideoPlayerBinding>(R.layout.activity_video_player) {

    companion object {
        private const val EXTRA_VIDEO_URL = "extra_video_url"
        private const val EXTRA_TITLE = "extra_title"
        /**
         * Delay used by scheduleHideControls before hideControlsTask hides the custom controls.
         */
        private const val AUTO_HIDE_DELAY_MS = 3500L

        fun start(context: Context, videoUrl: String, title: String? = null) {
            val intent = Intent(context, VideoPlayerActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_URL, videoUrl)
                putExtra(EXTRA_TITLE, title)
            }
            // A non-Activity context (for example the application context) has no task to join, so
            // NEW_TASK is needed for startActivity to succeed.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Only hideControlsTask is posted here, and onDestroy clears every pending message.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var videoUrl: String = ""
    private var videoTitle: String = ""
    private var aviPlayer: AviMjpegPlayer? = null
    /**
     * Tells onPause which player to pause; it is set by whichever start method ran last.
     */
    private var aviMode = false
    /**
     * True while the user drags the seek bar; it suppresses progress updates from the player and
     * blocks hideControls.
     */
    private var seeking = false
    /**
     * VideoView-path state: playbackCompleted marks the end of the video, and resumeAfterSeek asks
     * the seek-complete listener to restart after a rewind.
     */
    private var playbackCompleted = false
    private var resumeAfterSeek = false
    /**
     * Set by the AVI paused callback; after the user seeks, it decides whether playback should
     * restart automatically.
     */
    private var aviEnded = false

    override val skinEnabled: Boolean = false

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .navigationBarDarkIcon(false)
            .init()
        // Posted so the calls run after the views are attached; before that, root insets can be
        // null and the top inset falls back to the status bar height.
        mBinding.btnBack.post { applyTopInsetLater() }
        mBinding.viewControllerAnchor.post { applyBottomInsetLater() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL).orEmpty()
        videoTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // With no URL there is nothing to play; return keeps the listeners and playback from being
        // set up on a finishing activity.
        if (videoUrl.isBlank()) {
            ToastUtils.showShort(getString(R.string.video_url_empty))
            finish()
            return
        }

        mBinding.btnBack.setOnClickListener { finish() }
        // Retry runs startPlayback again, so the path is chosen afresh from the URL suffix.
        mBinding.btnRetry.setOnClickListener {
            mBinding.layoutError.visibility = View.GONE
            mBinding.progressLoading.visibility = View.VISIBLE
            startPlayback()
        }

        // Applied once right away, because the listener only fires on the next inset dispatch.
        applyTopInset()
        applyBottomInset()
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { _, insets ->
            applyTopInset(insets)
            applyBottomInset(insets)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
        startPlayback()
    }

    override fun onDestroy() {
        // Drops any pending hide task so it cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null)
        mBinding.videoView.stopPlayback()
        aviPlayer?.release()
        aviPlayer = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only the AVI path updates the play icon here; the VideoView path shows its state through
        // MediaController.
        if (aviMode) {
            aviPlayer?.pause()
            mBinding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
        } else {
            mBinding.videoView.pause()
        }
    }

    // AVI files are decoded by AviMjpegPlayer; everything else goes through VideoView.
    private fun startPlayback() {
        val lowerUrl = videoUrl.lowercase()
        // The check is case-insensitive and tolerates a query string: "Clip.AVI" and "x.avi?t=1"
        // both match, while "x.avi#t" does not.
        if (lowerUrl.endsWith(".avi") || lowerUrl.contains(".avi?")) {
            startAviPlayback()
            return
        }
        startVideoViewPlayback()
    }

    private fun startAviPlayback() {
        aviMode = true
        // Stops VideoView in case this was reached as a fallback from a failed VideoView attempt.
        mBinding.videoView.stopPlayback()
        mBinding.videoView.visibility = View.GONE
        mBinding.surfaceAvi.visibility = View.VISIBLE

        setupControlListeners()

        val file = when {
            videoUrl.startsWith("/") -> File(videoUrl)
            videoUrl.startsWith("file://") -> File(Uri.parse(videoUrl).path ?: "")
            else -> null
        }
        if (file == null || !file.exists()) {
            mBinding.progressLoading.visibility = View.GONE
            mBinding.layoutError.visibility = View.VISIBLE
            return
        }

        // Releases the player from an earlier attempt (retry or fallback) before replacing it.
        aviPlayer?.release()
        val player = AviMjpegPlayer(
            mBinding.surfaceAvi,
            { meta -> onAviPrepared(meta) },
            { positionMs, durationMs -> onAviProgress(positionMs, durationMs) },
            { onAviPaused() },
            { errMsg -> onAviError(errMsg) },
        )
        player.setDataSource(file)
        aviPlayer = player
    }

    /**
     * Playback starts as soon as metadata is ready; the surface is sized from the reported width
     * and height.
     */
    private fun onAviPrepared(meta: AviMetadata) {
        aviEnded = false
        mBinding.progressLoading.visibility = View.GONE
        fitVideoToParent(mBinding.surfaceAvi, meta.width, meta.height)
        mBinding.tvTotalTime.text = formatTime(meta.durationMs)
        mBinding.tvCurrentTime.text = formatTime(0)
        mBinding.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
        showControls(autoHide = true)
        aviPlayer?.start()
    }

    private fun onAviProgress(positionMs: Long, durationMs: Long) {
        if (!seeking) {
            mBinding.tvCurrentTime.text = formatTime(positionMs)
            // Progress is per mille, matching the division by 1000 in the seek listener. For
            // example, position 30000 of duration 120000 gives 250.
            val progress = if (durationMs > 0) (positionMs * 1000 / durationMs).toInt() else 0
            mBinding.seekBar.progress = progress
        }
    }

    /**
     * Marks playback as ended so that seeking back before the end restarts it in
     * onStopTrackingTouch.
     */
    private fun onAviPaused() {
        aviEnded = true
        mBinding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
        showControls(autoHide = true)
    }

    private fun onAviError(errMsg: String) {
        AppLog.e("VideoPlayerActivity", "AviMjpegPlayer error: $errMsg")
        mBinding.progressLoading.visibility = View.GONE
        mBinding.layoutError.visibility = View.VISIBLE
    }

    private fun setupControlListeners() {
        // Tapping anywhere on the root toggles the custom controls.
        mBinding.layoutRoot.setOnClickListener {
            if (mBinding.layoutCustomController.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls(autoHide = true)
            }
        }
        mBinding.layoutCustomController.setOnClickListener {
            hideControls()
        }
        mBinding.btnPlayPause.setOnClickListener {
            // No player exists when the file was missing, so taps are ignored.
            val player = aviPlayer ?: return@setOnClickListener
            if (player.isPlaying) {
                player.pause()
                mBinding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
                // While paused, the controls stay visible with no auto-hide.
                showControls(autoHide = false)
            } else {
                aviEnded = false
                player.start()
                mBinding.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
                showControls(autoHide = true)
            }
        }
        // Jump the thumb to the touched position instead of requiring a drag.
        mBinding.seekBar.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Converts the touch x into progress. With width 600 and 20 px padding on each
                // side, the track is 560 px, so a touch at x=300 maps to 280/560 of max. Returning
                // false lets SeekBar run its own tracking, which fires the change listener with
                // fromUser.
                val seekBar = v as SeekBar
                val trackWidth = seekBar.width - seekBar.paddingLeft - seekBar.paddingRight
                if (trackWidth > 0) {
                    val x = event.x - seekBar.paddingLeft
                    val progress = (x.coerceIn(0f, trackWidth.toFloat()) / trackWidth * seekBar.max).toInt()
                    seekBar.progress = progress
                }
            }
            false
        }
        mBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user changes preview a seek; the progress set by onAviProgress is ignored
                // here.
                if (fromUser) {
                    val duration = aviPlayer?.duration ?: 0L
                    // Progress is Int and duration is Long, so the product is computed in Long.
                    // For example, 250 of 120000 ms gives 30000 ms.
                    val targetMs = progress * duration / 1000
                    mBinding.tvCurrentTime.text = formatTime(targetMs)
                    aviPlayer?.previewSeek(targetMs)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
                // Cancels auto-hide during the drag; hideControls also refuses to run while
                // seeking is true.
                handler.removeCallbacks(hideControlsTask)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Cleared first so progress callbacks update the bar again after the seek.
                seeking = false
                val progress = seekBar?.progress ?: 0
                val duration = aviPlayer?.duration ?: 0L
                val targetMs = progress * duration / 1000
                val player = aviPlayer ?: return
                player.seekTo(targetMs)
                // Restarts only if playback had ended and the target lies more than 200 ms before
                // the end. With a duration of 120000, a drop at 119900 stays paused.
                if (!player.isPlaying && aviEnded && targetMs < duration - 200) {
                    aviEnded = false
                    mBinding.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
                    player.start()
                }
                // Rearms auto-hide, which was cancelled when the drag began.
                scheduleHideControls()
            }
        })
    }

    private fun formatTime(ms: Long): String {
        // Negative input clamps to 0. Minutes are not wrapped into hours: 125000 ms gives "02:05"
        // and 3725000 ms gives "62:05". Locale.ROOT keeps the digits ASCII.
        val totalSec = (ms / 1000).coerceAtLeast(0)
        val min = totalSec / 60
        val sec = totalSec % 60
        return String.format(Locale.ROOT, "%02d:%02d", min, sec)
    }

    private fun startVideoViewPlayback() {
        aviMode = false
        mBinding.surfaceAvi.visibility = View.GONE
        mBinding.videoView.visibility = View.VISIBLE
        // The custom bar belongs to the AVI path; here MediaController supplies the controls.
        mBinding.layoutCustomController.visibility = View.GONE

        val controller = FixedAnchorController(this, mBinding.viewControllerAnchor)
        controller.setAnchorView(mBinding.viewControllerAnchor)
        // The back button follows the MediaController's visibility.
        controller.setHideListener { visible ->
            mBinding.btnBack.visibility = if (visible) View.VISIBLE else View.GONE
        }
        mBinding.videoView.setMediaController(controller)
        mBinding.videoView.setOnPreparedListener { player ->
            playbackCompleted = false
            resumeAfterSeek = false
            // The controller gets a wrapper rather than the VideoView itself, so its play and seek
            // actions go through the rewind logic below.
            controller.setMediaPlayer(VideoViewPlaybackControl(mBinding.videoView))
            // Completes the rewind that VideoViewPlaybackControl.start asked for, then shows the
            // controller for 3 seconds.
            player.setOnSeekCompleteListener {
                if (resumeAfterSeek) {
                    resumeAfterSeek = false
                    mBinding.videoView.start()
                    controller.show(3000)
                }
            }
            mBinding.progressLoading.visibility = View.GONE
            fitVideoToParent(mBinding.videoView, player.videoWidth, player.videoHeight)
            player.start()
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener.
        mBinding.videoView.setOnErrorListener { _, _, _ ->
            AppLog.w("VideoPlayerActivity", "VideoView playback failed, trying AVI fallback: $videoUrl")
            mBinding.videoView.stopPlayback()
            startAviPlayback()
            true
        }
        mBinding.videoView.setOnCompletionListener {
            // show(0) keeps the controller visible until it is hidden explicitly.
            playbackCompleted = true
            controller.show(0)
        }

        // If parsing or opening the URI throws, the AVI path is tried instead.
        try {
            mBinding.videoView.setVideoURI(Uri.parse(videoUrl))
        } catch (e: Exception) {
            startAviPlayback()
        }
    }

    private fun fitVideoToParent(targetView: View, videoWidth: Int, videoHeight: Int) {
        val parent = targetView.parent as? ViewGroup ?: return
        // Zero or negative video sizes would break the ratio division, so the current layout is
        // kept.
        if (videoWidth <= 0 || videoHeight <= 0) return
        // The parent is not laid out yet, so this retries after the next layout pass;
        // applyAspectRatio can also fall back to the root size.
        if (parent.width <= 0 || parent.height <= 0) {
            parent.post { applyAspectRatio(parent, videoWidth, videoHeight, targetView) }
            return
        }
        applyAspectRatio(parent, videoWidth, videoHeight, targetView)
    }

    private fun applyAspectRatio(parent: ViewGroup, videoWidth: Int, videoHeight: Int, targetView: View) {
        val containerWidth = parent.width.takeIf { it > 0 } ?: mBinding.root.width
        val containerHeight = parent.height.takeIf { it > 0 } ?: mBinding.root.height
        if (containerWidth <= 0 || containerHeight <= 0) return

        // Fits the video inside the container. A 1920x1080 video (ratio 1.78) in a 1080x1920
        // container (ratio 0.5625) is wider, giving 1080x607. A 1080x2400 video (ratio 0.45) is
        // narrower, giving 864x1920.
        val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
        val screenRatio = containerWidth.toFloat() / containerHeight.toFloat()
        val targetWidth: Int
        val targetHeight: Int
        if (videoRatio > screenRatio) {
            targetWidth = containerWidth
            targetHeight = (containerWidth / videoRatio).toInt()
        } else {
            targetHeight = containerHeight
            targetWidth = (containerHeight * videoRatio).toInt()
        }
        // Requires the target to sit in a ConstraintLayout; dimensionRatio is cleared so the
        // explicit pixel size wins.
        val layoutParams = targetView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = null
        layoutParams.width = targetWidth
        layoutParams.height = targetHeight
        targetView.layoutParams = layoutParams
    }

    private fun showControls(autoHide: Boolean) {
        mBinding.layoutCustomController.visibility = View.VISIBLE
        mBinding.btnBack.visibility = View.VISIBLE
        // Clears any pending hide first, so at most one hide task is queued.
        handler.removeCallbacks(hideControlsTask)
        if (autoHide) {
            scheduleHideControls()
        }
    }

    private fun scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask)
        handler.postDelayed(hideControlsTask, AUTO_HIDE_DELAY_MS)
    }

    private fun hideControls() {
        // Never hides mid-drag; onStopTrackingTouch reschedules the hide afterwards.
        if (seeking) return
        mBinding.layoutCustomController.visibility = View.GONE
        mBinding.btnBack.visibility = View.GONE
        handler.removeCallbacks(hideControlsTask)
    }

    private val hideControlsTask = Runnable {
        hideControls()
    }

    private fun applyTopInset(insets: WindowInsetsCompat? = null) {
        val fallbackTopPadding = ConvertUtils.dp2px(16f)
        val rootInsets = insets ?: ViewCompat.getRootWindowInsets(mBinding.root)
        var safeTop = rootInsets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        // Insets are missing or zero before attach, so ImmersionBar's status bar height is used
        // instead.
        if (safeTop <= 0) {
            safeTop = ImmersionBar.getStatusBarHeight(this)
        }
        val layoutParams = mBinding.btnBack.layoutParams as ConstraintLayout.LayoutParams
        val targetTopMargin = safeTop + fallbackTopPadding
        // Layout params are reassigned only on change, avoiding a relayout on every inset
        // dispatch.
        if (layoutParams.topMargin != targetTopMargin) {
            layoutParams.topMargin = targetTopMargin
            mBinding.btnBack.layoutParams = layoutParams
        }
    }

    private fun applyTopInsetLater() {
        applyTopInset()
    }

    private fun applyBottomInset(insets: WindowInsetsCompat? = null) {
        // The same margin (navigation bar plus 32 dp) goes to the MediaController anchor and the
        // custom bar, so both control sets sit at the same height.
        val fallbackBottomPadding = ConvertUtils.dp2px(32f)
        val rootInsets = insets ?: ViewCompat.getRootWindowInsets(mBinding.root)
        val safeBottom = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
        val targetBottomMargin = safeBottom + fallbackBottomPadding
        val anchorParams = mBinding.viewControllerAnchor.layoutParams as? ConstraintLayout.LayoutParams
        if (anchorParams != null && anchorParams.bottomMargin != targetBottomMargin) {
            anchorParams.bottomMargin = targetBottomMargin
            mBinding.viewControllerAnchor.layoutParams = anchorParams
        }
        val bottomBarParams = mBinding.layoutBottomBar.layoutParams as? ConstraintLayout.LayoutParams
        if (bottomBarParams != null && bottomBarParams.bottomMargin != targetBottomMargin) {
            bottomBarParams.bottomMargin = targetBottomMargin
            mBinding.layoutBottomBar.layoutParams = bottomBarParams
        }
    }

    private fun applyBottomInsetLater() {
        applyBottomInset()
    }

    /**
     * VideoView.setMediaController passes its own anchor to setAnchorView; this override
     * substitutes the fixed anchor view so the controller stays above the bottom inset.
     */
    private class FixedAnchorController(
        context: Context,
        private val fixedAnchorView: View?
    ) : MediaController(context) {
        private var hideListener: ((Boolean) -> Unit)? = null

        fun setHideListener(listener: ((Boolean) -> Unit)?) {
            hideListener = listener
        }

        override fun setAnchorView(view: View?) {
            super.setAnchorView(fixedAnchorView ?: view)
        }

        /**
         * show and hide report visibility to the listener, which the activity uses to toggle the
         * back button.
         */
        override fun show(timeout: Int) {
            super.show(timeout)
            hideListener?.invoke(true)
        }

        override fun hide() {
            super.hide()
            hideListener?.invoke(false)
        }
    }

    /**
     * An inner class, so it can update the activity's playbackCompleted and resumeAfterSeek flags.
     */
    private inner class VideoViewPlaybackControl(
        private val videoView: VideoView
    ) : MediaController.MediaPlayerControl {
        override fun canPause(): Boolean = true
        override fun canSeekBackward(): Boolean = true
        override fun canSeekForward(): Boolean = true
        override fun getAudioSessionId(): Int = videoView.audioSessionId
        override fun getBufferPercentage(): Int = videoView.bufferPercentage
        override fun getCurrentPosition(): Int = videoView.currentPosition
        override fun getDuration(): Int = videoView.duration
        override fun isPlaying(): Boolean = videoView.isPlaying
        override fun pause() {
            videoView.pause()
        }
        override fun seekTo(pos: Int) {
            // A manual seek cancels any pending auto-resume, so the seek-complete listener will
            // not start playback.
            playbackCompleted = false
            resumeAfterSeek = false
            videoView.seekTo(pos)
        }
        // At the end of the video, rewind first and resume once the seek completes.
        override fun start() {
            // Positions within 200 ms of the end also count as finished. With a duration of 60000,
            // a position of 59850 triggers the rewind.
            if (playbackCompleted || (videoView.duration > 0 && videoView.currentPosition >= videoView.duration - 200)) {
                playbackCompleted = false
                resumeAfterSeek = true
                videoView.seekTo(0)
            } else {
                videoView.start()
            }
        }
    }
}

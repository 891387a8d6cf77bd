/*
 * Full-screen live preview that shows frames and debug stats coming from AiLiveVideoViewModel,
 * lets the user take photos or toggle recording, and shuts the stream down on exit. initView reads
 * the hotspot flag, wires click listeners and LiveData observers, then calls initManagers and
 * startLiveVideoProcess on the view model. Data flows one way: the view model's LiveData drive the
 * preview, stats overlay, connection layer and mode controls, and the activity sends only commands
 * back. exitDialogShowing is shared by confirmExit and its dialog callbacks so at most one exit
 * dialog is open, and stopLiveVideo is called both on confirmed exit and in onDestroy.
 */
package com.fenrozo.smartwatch.app.ui.activities.live

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityAiLiveVideoBinding
import com.fenrozo.smartwatch.app.live.LiveStreamStats
import com.fenrozo.smartwatch.app.ui.viewmodels.AiLiveVideoViewModel
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import java.util.Locale

class AiLiveVideoActivity :
    BaseMvvmActivity<ActivityAiLiveVideoBinding, AiLiveVideoViewModel>(R.layout.activity_ai_live_video) {

    /**
     * Read once from the launch intent in initView and passed to initManagers; false when the
     * extra is absent.
     */
    private var usesDeviceHotspot: Boolean = false
    /**
     * Set while the exit dialog is open so repeated back presses or back-button taps do not stack
     * dialogs; cleared by both dialog callbacks.
     */
    private var exitDialogShowing: Boolean = false

    override val skinEnabled: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        usesDeviceHotspot = intent.getBooleanExtra(EXTRA_USES_DEVICE_HOTSPOT, false)
        bindClickListeners()
        observeViewModel()

        mViewModel.initManagers(usesDeviceHotspot)
        // Draws the mode controls once before any observer fires, treating recording as off and
        // falling back to PHOTO when liveMode has no value yet.
        updateModeUi(mViewModel.liveMode.value ?: AiLiveVideoViewModel.LiveMode.PHOTO, false)
        mViewModel.startLiveVideoProcess()

        // Enabled from the start, so system back goes through the confirmation dialog instead of
        // closing the screen directly.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    confirmExit()
                }
            },
        )
    }

    private fun bindClickListeners() {
        mBinding.btnBack.setOnClickListener { confirmExit() }
        mBinding.tvModeVideo.setOnClickListener {
            mViewModel.setLiveMode(AiLiveVideoViewModel.LiveMode.VIDEO)
        }
        mBinding.tvModePhoto.setOnClickListener {
            mViewModel.setLiveMode(AiLiveVideoViewModel.LiveMode.PHOTO)
        }
        mBinding.btnShutterContainer.setOnClickListener { onShutterClick(it) }
    }

    /**
     * Press feedback scales the button to 0.9 over 80 ms, then animateShutterRelease restores it
     * over 100 ms; the capture action below runs immediately, not after the animation.
     */
    private fun onShutterClick(v: View) {
        v.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(80)
            .withEndAction { animateShutterRelease(v) }
            .start()
        // With no liveMode value this falls back to VIDEO, unlike initView and the isRecording
        // observer, which fall back to PHOTO.
        when (mViewModel.liveMode.value ?: AiLiveVideoViewModel.LiveMode.VIDEO) {
            AiLiveVideoViewModel.LiveMode.PHOTO -> {
                flashCaptureMask()
                // The photo is whatever bitmap the preview ImageView currently shows; if the
                // drawable is not a BitmapDrawable (for example before the first frame), the flash
                // still plays but nothing is saved.
                val drawable = mBinding.ivLivePreview.drawable
                if (drawable is BitmapDrawable) {
                    mViewModel.saveCurrentFrame(drawable.bitmap)
                }
            }

            AiLiveVideoViewModel.LiveMode.VIDEO -> {
                // A null isRecording counts as not recording, so the tap starts a recording.
                if (mViewModel.isRecording.value == true) {
                    mViewModel.stopRecording()
                } else {
                    mViewModel.startRecording()
                }
            }
        }
    }

    private fun animateShutterRelease(v: View) {
        v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
    }

    private fun observeViewModel() {
        mViewModel.liveBitmap.observe(this) { showLivePreview(it) }
        mViewModel.liveStats.observe(this) { updateLiveStats(it) }
        mViewModel.liveState.observe(this) { onLiveStateChanged(it) }
        mViewModel.toastEvent.observe(this) {
            // Null or empty messages are dropped rather than shown as blank toasts.
            if (!it.isNullOrEmpty()) AppToast.normal(it)
        }
        // The event's value is ignored; every emission just plays the flash.
        mViewModel.captureEvent.observe(this) { flashCaptureMask() }
        mViewModel.liveMode.observe(this) {
            updateModeUi(it, mViewModel.isRecording.value == true)
        }
        // Repaints the shutter icon and mode switch and shows the timer only while recording.
        mViewModel.isRecording.observe(this) {
            updateModeUi(mViewModel.liveMode.value ?: AiLiveVideoViewModel.LiveMode.PHOTO, it)
            mBinding.tvRecordTimer.visibility = if (it) View.VISIBLE else View.GONE
        }
        mViewModel.recordingSeconds.observe(this) {
            // Worked example: 125 seconds gives mm=2, ss=5, shown as "02:05"; minutes are not
            // capped, so 3600 seconds shows "60:00".
            val mm = it / 60
            val ss = it % 60
            mBinding.tvRecordTimer.text = String.format(Locale.getDefault(), "%02d:%02d", mm, ss)
        }
    }

    private fun showLivePreview(bitmap: Bitmap?) {
        mBinding.ivLivePreview.setImageBitmap(bitmap)
    }

    private fun updateLiveStats(stats: LiveStreamStats) {
        // The preference is checked on every stats emission, so turning it on or off takes effect
        // at the next update.
        if (MySPUtils.isLiveVideoStatsEnabled()) {
            mBinding.tvLiveStatsOverlay.visibility = View.VISIBLE
            // Checked in order: unsupported audio wins over connection state, and only a
            // supported, connected stream reads "Connected".
            val audioSideCaption =
                if (!stats.audioSupported) {
                    "Cap:NO (Audio Muted)"
                } else if (!stats.audioConnected) {
                    "${stats.audioProtocol} (Connecting/Closed)"
                } else {
                    "${stats.audioProtocol} (Connected)"
                }
            val recorderAudioCaption =
                if (stats.isRecording) {
                    String.format(Locale.getDefault(), "\nRECORDER: AudioFrames=%d", stats.recordedAudioFrames)
                } else {
                    ""
                }
            // signalLine and recorderAudioCaption either start with a newline or are empty, so
            // each adds an optional extra line at the end of the overlay, signal first.
            val signalLine =
                if (stats.signalChannelInfo.isNotBlank()) {
                    String.format(Locale.getDefault(), "\nSIGNAL: %s", stats.signalChannelInfo)
                } else {
                    ""
                }
            mBinding.tvLiveStatsOverlay.text =
                String.format(
                    Locale.getDefault(),
                    "[LIVE DEBUG STATS]\n" +
                        "VIDEO: %s | %s\n" +
                        "       %d FPS | Dec: %d ms | %.1f KB | Drops: %d\n" +
                        "AUDIO: %s\n" +
                        "       %d pkts/s | %.1f KB/s\n" +
                        "       Amp: %d | Total: %d%s%s",
                    stats.videoCodec,
                    stats.videoTransport,
                    stats.fps,
                    stats.decodeCostMs,
                    stats.frameSizeKb,
                    stats.droppedFrames,
                    audioSideCaption,
                    stats.audioPps,
                    stats.audioKbps,
                    stats.audioPeakAmp,
                    stats.audioTotalFrames,
                    signalLine,
                    recorderAudioCaption,
                )
        } else {
            mBinding.tvLiveStatsOverlay.visibility = View.GONE
        }
    }

    /**
     * The Connecting payload is not used; the hint is always the fixed connecting string.
     */
    private fun onLiveStateChanged(state: AiLiveVideoViewModel.LiveState) {
        when (state) {
            AiLiveVideoViewModel.LiveState.Idle -> {
                mBinding.layoutConnecting.visibility = View.GONE
            }
            is AiLiveVideoViewModel.LiveState.Connecting -> {
                mBinding.layoutConnecting.visibility = View.VISIBLE
                mBinding.tvConnectingHint.text = getString(R.string.live_video_connecting)
            }
            is AiLiveVideoViewModel.LiveState.Streaming -> {
                mBinding.layoutConnecting.visibility = View.GONE
            }
            is AiLiveVideoViewModel.LiveState.Error -> {
                mBinding.layoutConnecting.visibility = View.GONE
                // Only an exact "Timeout" message gets the timeout text; any other error shows the
                // interrupted text before the screen closes.
                val msg =
                    if (state.message == "Timeout") getString(R.string.live_video_timeout)
                    else getString(R.string.live_video_interrupted)
                AppToast.normal(msg)
                finish()
            }
        }
    }

    private fun confirmExit() {
        if (exitDialogShowing) return
        exitDialogShowing = true
        DialogHelper.showConfirmCancelDialog(
            this,
            null,
            getString(R.string.live_video_exit_confirm),
            getString(R.string.confirm_txt),
            getString(R.string.cancel_txt),
            object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    exitDialogShowing = false
                    // onDestroy also calls stopLiveVideo, so this path reaches it twice: once here
                    // and once after finish.
                    mViewModel.stopLiveVideo()
                    finish()
                }

                override fun onCancel() {
                    exitDialogShowing = false
                }
            },
        )
    }

    /**
     * Shared by photo capture and captureEvent, so a photo taken from the shutter can flash twice
     * if the view model also emits captureEvent.
     */
    private fun flashCaptureMask() {
        mBinding.vCameraFlashMask.apply {
            // Cancelling the running fade also drops its pending end action, so a quick second
            // capture is not hidden early by the first flash's hide.
            animate().cancel()
            alpha = 0.8f
            visibility = View.VISIBLE
            animate().alpha(0f).setDuration(300).withEndAction { hideFlashMask(this) }.start()
        }
    }

    private fun hideFlashMask(v: View) {
        v.visibility = View.GONE
    }

    /**
     * isRecording only matters in VIDEO mode: it swaps the idle dot for the stop square and hides
     * the mode switch.
     */
    private fun updateModeUi(mode: AiLiveVideoViewModel.LiveMode, isRecording: Boolean) {
        // Without recording support, the video tab and mode switch are removed and the shutter
        // always shows the photo dot, whatever mode is passed.
        if (!mViewModel.isLiveRecordingSupported()) {
            mBinding.tvModeVideo.visibility = View.GONE
            mBinding.layoutModeSwitch.visibility = View.GONE
            mBinding.vPhotoDot.visibility = View.VISIBLE
            mBinding.vRecordIdleDot.visibility = View.GONE
            mBinding.vRecordStopSquare.visibility = View.GONE
            return
        }

        mBinding.tvModeVideo.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the switch's space while recording, so the surrounding
        // layout does not shift.
        mBinding.layoutModeSwitch.visibility = if (isRecording) View.INVISIBLE else View.VISIBLE

        if (mode == AiLiveVideoViewModel.LiveMode.PHOTO) {
            mBinding.tvModePhoto.setTextColor(Color.WHITE)
            mBinding.tvModePhoto.typeface = Typeface.DEFAULT_BOLD
            // The unselected tab is drawn in dimmed white with a regular typeface; the selected
            // one is white and bold.
            mBinding.tvModeVideo.setTextColor(0x80FFFFFF.toInt())
            mBinding.tvModeVideo.typeface = Typeface.DEFAULT
            mBinding.vPhotoDot.visibility = View.VISIBLE
            mBinding.vRecordIdleDot.visibility = View.GONE
            mBinding.vRecordStopSquare.visibility = View.GONE
        } else {
            mBinding.tvModeVideo.setTextColor(Color.WHITE)
            mBinding.tvModeVideo.typeface = Typeface.DEFAULT_BOLD
            mBinding.tvModePhoto.setTextColor(0x80FFFFFF.toInt())
            mBinding.tvModePhoto.typeface = Typeface.DEFAULT
            mBinding.vPhotoDot.visibility = View.GONE
            if (isRecording) {
                mBinding.vRecordIdleDot.visibility = View.GONE
                mBinding.vRecordStopSquare.visibility = View.VISIBLE
            } else {
                mBinding.vRecordIdleDot.visibility = View.VISIBLE
                mBinding.vRecordStopSquare.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared here as well as in the dialog callbacks, and stopLiveVideo runs on
        // every destroy, including when the screen closes from an error state.
        exitDialogShowing = false
        mViewModel.stopLiveVideo()
    }

    companion object {
        const val EXTRA_USES_DEVICE_HOTSPOT = "extra_uses_device_hotspot"

        /**
         * SINGLE_TOP reuses the activity if it is already on top instead of stacking a second live
         * screen.
         */
        fun start(context: Context, usesDeviceHotspot: Boolean = false) {
            val intent = Intent(context, AiLiveVideoActivity::class.java)
            intent.putExtra(EXTRA_USES_DEVICE_HOTSPOT, usesDeviceHotspot)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}

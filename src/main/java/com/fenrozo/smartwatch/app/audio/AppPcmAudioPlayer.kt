/*
 * Plays a stream of 16-bit PCM chunks through a streaming AudioTrack on its own worker thread, and
 * reports when the audio has actually been heard. A session runs play(), then enqueue() calls,
 * then finishEnqueue(). The worker holds back about 200 ms of audio before starting the track and
 * writes chunks as they arrive. When the queue empties after the end flag, it sets a notification
 * marker at the last written frame. The marker callback, or a watchdog, then schedules completion
 * on the main thread. Completion pauses the track, drops audio focus and calls onPlaybackComplete.
 */
package com.fenrozo.smartwatch.app.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The defaults give 16 kHz mono 16-bit PCM with transient focus. The worker thread starts as soon
 * as an instance is built and runs until release().
 */
class AppPcmAudioPlayer(
    private val sampleRate: Int = 16000,
    private val channelConfig: Int = AudioFormat.CHANNEL_OUT_MONO,
    private val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT,
    private val autoManageAudioFocus: Boolean = true,
    private val audioFocusGainType: Int = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
    private var onPlaybackStart: (() -> Unit)? = null,
    private var onPlaybackComplete: (() -> Unit)? = null
) {
    /**
     * The worker loop and the session transitions live here as functions that take the player and
     * read and write its private state directly.
     */
    companion object {
        private const val TAG = "AppPcmAudioPlayer"
        /**
         * The gap between drain detection and completePlayback. A scheduleCompletion call in this
         * window clears the handler queue and starts the gap again.
         */
        private const val COMPLETE_DELAY_MS = 350L
        /**
         * Length of each silence write while waiting for the marker. At the defaults this is 16000
         * * 2 * 50 / 1000 = 1600 bytes.
         */
        private const val SILENCE_FLUSH_MS = 50
        /**
         * The track does not start until this much audio is queued. At the defaults that is 6400
         * bytes.
         */
        private const val PREBUFFER_MS = 200
        /**
         * Fixed at two bytes, which matches ENCODING_PCM_16BIT. frameSize and applyGain both rely
         * on this.
         */
        private const val BYTES_PER_SAMPLE = 2

        /**
         * Gives null when the service is not an AudioManager. It is looked up once, through
         * audioManagerLazy.
         */
        private fun createAudioManager(): AudioManager? {
            return Utils.getApp().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }

        private fun describeDeviceSafe(player: AppPcmAudioPlayer, device: AudioDeviceInfo?): String {
            return player.describeDevice(device)
        }

        /**
         * Runs on workerThread while running is set. Each pass waits while idle or while no track
         * is ready, gates the first play() on pre-buffering, takes one chunk and writes all of it,
         * then checks for end of stream.
         */
        private fun playbackLoop(player: AppPcmAudioPlayer) {
            while (player.running.get()) {
                // Sleeping in 20 ms steps instead of blocking means a change to playing is seen
                // within about that time.
                if (!player.playing) {
                    try {
                        Thread.sleep(20)
                    } catch (_: InterruptedException) {
                        // Restoring the interrupt flag lets the loop re-check running after
                        // release() interrupts the thread.
                        Thread.currentThread().interrupt()
                    }
                    continue
                }

                val track = player.audioTrack
                // The track is null after release() and between teardown and rebuild in
                // recreateAudioTrack.
                if (track == null || track.state != AudioTrack.STATE_INITIALIZED) {
                    try {
                        Thread.sleep(20)
                    } catch (_: Exception) {
                    }
                    continue
                }

                // play() resets trackStarted, so every session waits for prebufferBytes. A clip
                // shorter than that still starts once streamEnded is set.
                if (!player.trackStarted) {
                    // This is a snapshot. Chunks offered during the sum may or may not be counted.
                    val queuedBytes = player.pcmQueue.sumOf { it.size }
                    if (queuedBytes < player.prebufferBytes && !player.streamEnded) {
                        try {
                            Thread.sleep(10)
                        } catch (_: InterruptedException) {
                            Thread.currentThread().interrupt()
                        }
                        continue
                    }
                    try {
                        track.play()
                        // The start position is kept so scheduleDrainNotify can place its marker
                        // relative to it. A failed read counts as 0.
                        player.baseHeadPosition = runCatching {
                            if (track.state == AudioTrack.STATE_INITIALIZED) track.playbackHeadPosition else 0
                        }.getOrDefault(0)
                        // If play() throws, trackStarted stays false and the next pass tries
                        // again.
                        player.trackStarted = true
                        AppLog.d(TAG, "Pre-buffering completed, AudioTrack.play started (buffered=$queuedBytes bytes)")
                    } catch (e: Exception) {
                        AppLog.w(TAG, "AudioTrack.play error: ${e.message}")
                    }
                }

                // While waiting for the drain marker, don't wait for more PCM so silence keeps being written.
                val silentFlushArmed = player.awaitingDrain && player.trackStarted && player.playing
                val pollTimeoutMs = if (silentFlushArmed) 0L else 50L
                val chunk = try {
                    player.pcmQueue.poll(pollTimeoutMs, TimeUnit.MILLISECONDS)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    null
                }

                // enqueue never queues empty arrays. A null result means the poll timed out or was
                // interrupted.
                if (chunk != null && chunk.isNotEmpty()) {
                    try {
                        var offset = 0
                        // Writes continue until the whole chunk is consumed. If pause() or stop()
                        // clears playing, the rest of the chunk is dropped.
                        while (offset < chunk.size && player.playing) {
                            val written = track.write(chunk, offset, chunk.size - offset)
                            if (written > 0) {
                                offset += written
                                // Counts whole frames only. Writing 3200 bytes in mono adds 1600
                                // frames.
                                player.framesWritten += written / player.frameSize
                                player.logRouting(track)
                            } else if (written == 0) {
                                try {
                                    Thread.sleep(1)
                                } catch (_: InterruptedException) {
                                    Thread.currentThread().interrupt()
                                    break
                                }
                            } else {
                                AppLog.w(TAG, "AudioTrack.write returned error code: $written")
                                break
                            }
                        }
                    } catch (e: Exception) {
                        AppLog.w(TAG, "AudioTrack.write exception: ${e.message}")
                    }
                    // streamEnded is cleared before the call, so each finishEnqueue leads to a
                    // single drain check.
                    if (player.streamEnded && player.pcmQueue.isEmpty()) {
                        player.streamEnded = false
                        player.scheduleDrainNotify()
                    }
                } else {
                    // This is the same end check on an empty poll. It covers finishEnqueue
                    // arriving after the last chunk was already written.
                    if (player.streamEnded && player.pcmQueue.isEmpty()) {
                        player.streamEnded = false
                        player.scheduleDrainNotify()
                    }
                    // Write silence while waiting for the drain marker.
                    if (player.awaitingDrain && player.trackStarted && player.playing) {
                        try {
                            // Silence is not added to framesWritten. The marker therefore still
                            // points at the end of the real audio, and the silence only keeps data
                            // flowing past it.
                            track.write(player.silenceBuffer, 0, player.silenceBuffer.size)
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }

        /**
         * focusRequest is stored whether or not focus is granted. Later calls return early until
         * releaseAudioFocus clears it.
         */
        private fun requestAudioFocus(player: AppPcmAudioPlayer) {
            if (player.focusRequest != null) return
            try {
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                player.focusRequest = AudioFocusRequest.Builder(player.audioFocusGainType)
                    .setAudioAttributes(attrs)
                    .build()
                player.getAudioManager()?.requestAudioFocus(player.focusRequest!!)
            } catch (e: Exception) {
                AppLog.w(TAG, "requestAudioFocusInternal error: ${e.message}")
            }
        }

        /**
         * The finally block clears focusRequest even if abandoning throws, so the next request
         * builds a fresh one.
         */
        private fun releaseAudioFocus(player: AppPcmAudioPlayer) {
            try {
                player.focusRequest?.let { player.getAudioManager()?.abandonAudioFocusRequest(it) }
            } catch (e: Exception) {
                AppLog.w(TAG, "abandonAudioFocusInternal error: ${e.message}")
            } finally {
                player.focusRequest = null
            }
        }

        /**
         * Tears down any existing track, then builds a new streaming track with a buffer six times
         * minBufferSize.
         */
        private fun recreateAudioTrack(player: AppPcmAudioPlayer) {
            player.audioTrack?.let {
                try {
                    it.preferredDevice = null
                    // Detaching the listener first keeps marker callbacks from the old track away
                    // from the new session.
                    it.setPlaybackPositionUpdateListener(null, null)
                    if (it.state == AudioTrack.STATE_INITIALIZED) {
                        it.pause()
                        it.flush()
                        it.stop()
                    }
                } catch (_: Exception) {
                }
                try {
                    it.release()
                } catch (_: Exception) {
                }
                player.audioTrack = null
            }

            // A failure in the builder is not caught here. It propagates out of play() before
            // playing is set.
            val track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(player.audioFormat)
                        .setSampleRate(player.sampleRate)
                        .setChannelMask(player.channelConfig)
                        .build()
                )
                .setBufferSizeInBytes(player.minBufferSize * 6)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
            try {
                // Callbacks are delivered on mainHandler, so onMarkerReached runs on the same
                // thread as the scheduled completion and watchdog.
                track.setPlaybackPositionUpdateListener(player.playbackPositionListener, player.mainHandler)
            } catch (e: Exception) {
                AppLog.w(TAG, "setPlaybackPositionUpdateListener failed: ${e.message}")
            }
            player.applyRouteToTrack(track)
            // The track is published only after it is fully configured, because the worker reads
            // audioTrack on every pass.
            player.audioTrack = track
        }

        /**
         * Runs on the main thread COMPLETE_DELAY_MS after scheduling. The completionPending guard
         * makes it a no-op once it has run or after stop() cleared the flag. The track is only
         * paused; the next play() replaces it.
         */
        private fun completePlayback(player: AppPcmAudioPlayer, track: AudioTrack?) {
            if (!player.completionPending) return
            player.completionPending = false
            player.playing = false
            player.framesWritten = 0
            try {
                track?.pause()
            } catch (_: Exception) {
            }
            if (player.autoManageAudioFocus) {
                releaseAudioFocus(player)
            }
            try {
                player.onPlaybackComplete?.invoke()
            } catch (e: Exception) {
                AppLog.w(TAG, "onPlaybackComplete callback error: ${e.message}")
            }
        }

        /**
         * Clearing awaitingDrain disarms both the silence writes and the marker path.
         * removeCallbacksAndMessages(null) drops every pending main-thread post, including the
         * watchdog and any earlier completion.
         */
        private fun scheduleCompletion(player: AppPcmAudioPlayer, track: AudioTrack?) {
            // After release() nothing is scheduled.
            if (!player.running.get()) return
            player.awaitingDrain = false
            player.mainHandler.removeCallbacksAndMessages(null)
            try {
                track?.setNotificationMarkerPosition(0)
            } catch (_: Exception) {
            }
            player.completionPending = true
            player.mainHandler.postDelayed({ completePlayback(player, track) }, COMPLETE_DELAY_MS)
        }

        /**
         * Forces completion only if the player is still awaiting drain and framesWritten still
         * equals the count captured when the watchdog was armed. The head position is read only
         * for the log.
         */
        private fun drainWatchdog(player: AppPcmAudioPlayer, expected: Int, marker: Int) {
            if (player.awaitingDrain && player.framesWritten == expected) {
                val head = runCatching {
                    val t = player.audioTrack
                    if (t != null && t.state == AudioTrack.STATE_INITIALIZED) player.audioTrack?.playbackHeadPosition else -1
                }.getOrDefault(-1)
                AppLog.w(TAG, "AudioTrack drain watchdog fired: marker=$marker head=$head -> force drain")
                scheduleCompletion(player, player.audioTrack)
            }
        }
    }

    /**
     * Set at construction and cleared only by release(). This ends playbackLoop.
     */
    private val running = AtomicBoolean(true)
    private var audioTrack: AudioTrack? = null
    /**
     * Unbounded queue. enqueue callers produce chunks and the worker thread is the only consumer.
     */
    private val pcmQueue = LinkedBlockingQueue<ByteArray>()
    @Volatile private var playing = false
    @Volatile private var streamEnded = false
    @Volatile private var trackStarted = false
    /**
     * Frames of real audio written this session, silence excluded. The worker updates it; play(),
     * stop() and completePlayback reset it.
     */
    private var framesWritten = 0
    /** Playback head position when the track was started. */
    private var baseHeadPosition = 0
    /**
     * True from the moment the marker is set until completion is scheduled.
     */
    @Volatile private var awaitingDrain = false
    /**
     * True between scheduleCompletion and completePlayback. It keeps isPlaying true during the
     * tail delay.
     */
    @Volatile private var completionPending = false
    @Volatile private var pcmGain: Float = 1.0f
    private var outputRoute: AudioOutputRoute = AudioOutputRoute.DEFAULT
    private var preferredDevice: AudioDeviceInfo? = null
    /**
     * play() resets this, so routing is logged once per session.
     */
    @Volatile private var routeLogged: Boolean = false

    private val audioManagerLazy = lazy { createAudioManager() }

    private val channelCount = if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
    /**
     * Two bytes per sample times channelCount. With the default mono config this is 2.
     */
    private val frameSize = BYTES_PER_SAMPLE * channelCount
    private val prebufferBytes = (sampleRate * frameSize * PREBUFFER_MS / 1000)
    /**
     * Zero-filled, so it plays as silence. At the defaults it is 800 frames, or 50 ms.
     */
    private val silenceBuffer = ByteArray(frameSize * sampleRate * SILENCE_FLUSH_MS / 1000)
    /**
     * The 1024-byte floor also covers the negative error codes getMinBufferSize can return.
     */
    private val minBufferSize = maxOf(
        AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat),
        1024
    )
    private var focusRequest: AudioFocusRequest? = null
    /**
     * All completion and watchdog posts go to this handler. One removeCallbacksAndMessages(null)
     * call cancels them all.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only a marker from the current track counts while awaiting drain. Callbacks from replaced
     * tracks are ignored.
     */
    private val playbackPositionListener = object : AudioTrack.OnPlaybackPositionUpdateListener {
        override fun onMarkerReached(track: AudioTrack) {
            if (!running.get()) return
            if (awaitingDrain && track == audioTrack) {
                val head = runCatching {
                    if (track.state == AudioTrack.STATE_INITIALIZED) {
                        track.playbackHeadPosition
                    } else {
                        -1
                    }
                }.getOrDefault(-1)
                AppLog.d(
                    TAG,
                    "onMarkerReached: awaitingDrain=$awaitingDrain head=$head"
                )
                if (awaitingDrain) {
                    scheduleCompletion(this@AppPcmAudioPlayer, track)
                }
            }
        }

        override fun onPeriodicNotification(track: AudioTrack) = Unit
    }

    /**
     * Started last among the initialised fields, so every field the loop reads is set before the
     * thread runs.
     */
    private val workerThread = Thread({ playbackLoop(this) }, "AppPcmAudioPlayer-Worker").apply { start() }

    /**
     * Stays true through the completion delay, after playing has already been cleared.
     */
    val isPlaying: Boolean
        get() = playing || completionPending

    /**
     * Returns true while completion is pending. Otherwise it returns true only while playing with
     * queued chunks, an unhandled end flag, or a pending drain. A paused player reports false.
     */
    fun hasPendingAudio(): Boolean {
        if (completionPending) return true
        if (!playing) return false
        return pcmQueue.isNotEmpty() || streamEnded || awaitingDrain
    }

    fun getQueuedBytes(): Int = pcmQueue.sumOf { it.size }

    /** Same as [isPlaying]. */
    val isReceivingPcm: Boolean
        get() = isPlaying

    /**
     * Replaces both callbacks. Passing null removes one.
     */
    fun setCallbacks(onStart: (() -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        onPlaybackStart = onStart
        onPlaybackComplete = onComplete
    }

    /** Sets the output route. Maps to preferred device when possible. */
    fun setOutputRoute(route: AudioOutputRoute) {
        outputRoute = route
        // This applies the route to the current track. recreateAudioTrack applies it to later
        // tracks.
        audioTrack?.let { applyRouteToTrack(it) }
    }

    /** Applies the current output route to [track]. */
    private fun applyRouteToTrack(track: AudioTrack) {
        // Below Android P no preference is set and system routing applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        try {
            when (outputRoute) {
                AudioOutputRoute.DEFAULT -> {
                    // Uses the device from setPreferredOutputDevice. If none was set, this is null
                    // and the system chooses.
                    track.preferredDevice = preferredDevice
                }
                AudioOutputRoute.PHONE_SPEAKER -> {
                    val am = getAudioManager()
                    // Takes the first built-in speaker. If none is listed, the preference is
                    // cleared.
                    val speaker = am?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                        ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    track.preferredDevice = speaker
                    AppLog.d(TAG, "Applied PHONE_SPEAKER route to AudioTrack: ok=${speaker != null}")
                }
                AudioOutputRoute.BLUETOOTH_A2DP -> {
                    val am = getAudioManager()
                    val a2dp = am?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                        ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                    if (a2dp != null) {
                        track.preferredDevice = a2dp
                        AppLog.d(TAG, "Applied BLUETOOTH_A2DP route to AudioTrack")
                    } else {
                        // Fallback: clear preferred device to let system choose (may not be BT).
                        track.preferredDevice = null
                        AppLog.w(TAG, "BLUETOOTH_A2DP not found, fallback to system default")
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "applyCurrentRouteToTrack failed: ${e.message}")
        }
    }

    /** Adjusts software gain for decoded PCM. 1.0 = 100%, 4.0 = 400%. */
    fun setPcmGain(gainMultiplier: Float) {
        // Values are clamped, so 10 becomes 8.0 and 0 becomes 0.1. Gain never fully mutes.
        pcmGain = gainMultiplier.coerceIn(0.1f, 8.0f)
        AppLog.d(TAG, "setPcmGain: $pcmGain")
    }

    /** Alias for [setPcmGain]. */
    fun setPcmGainMultiplier(multiplier: Float) = setPcmGain(multiplier)

    /** Queues PCM data with the current gain applied; ignored while not playing. */
    fun enqueue(data: ByteArray) {
        // Data arriving before play() or while paused is dropped. Gain is applied now, so a gain
        // change affects only later chunks.
        if (data.isEmpty() || !playing) return
        pcmQueue.offer(applyGain(data))
    }

    fun enqueuePcm(data: ByteArray) = enqueue(data)

    /**
     * The worker acts on this flag only once the queue is empty.
     */
    fun finishEnqueue() {
        streamEnded = true
    }

    fun markStreamFinished() {
        finishEnqueue()
    }

    fun hasUndrainedTtsAudio(): Boolean = hasPendingAudio()

    /**
     * Starts a fresh session. Leftover chunks and counters are cleared, focus is requested and the
     * track is rebuilt. playing is set last, so enqueue ignores data until the new track exists.
     */
    fun play() {
        streamEnded = false
        trackStarted = false
        pcmQueue.clear()
        awaitingDrain = false
        framesWritten = 0
        routeLogged = false
        if (autoManageAudioFocus) {
            requestAudioFocus(this)
        }
        recreateAudioTrack(this)
        playing = true
        try {
            onPlaybackStart?.invoke()
        } catch (e: Exception) {
            AppLog.w(TAG, "onPlaybackStart callback error: ${e.message}")
        }
    }

    /**
     * Does nothing if already playing.
     */
    fun resume() {
        if (!playing) {
            playing = true
            try {
                audioTrack?.play()
            } catch (e: Exception) {
                AppLog.w(TAG, "AudioTrack resume error: ${e.message}")
            }
        }
    }

    /**
     * Queued chunks stay in the queue, but enqueue drops new data until resume().
     */
    fun pause() {
        if (playing) {
            playing = false
            try {
                audioTrack?.pause()
            } catch (e: Exception) {
                AppLog.w(TAG, "AudioTrack pause error: ${e.message}")
            }
        }
    }

    /**
     * Cancels any pending completion without calling onPlaybackComplete. The stopped track is kept
     * until the next play() rebuilds it.
     */
    fun stop() {
        playing = false
        trackStarted = false
        streamEnded = false
        awaitingDrain = false
        completionPending = false
        framesWritten = 0
        pcmQueue.clear()
        mainHandler.removeCallbacksAndMessages(null)
        try {
            audioTrack?.preferredDevice = null
            audioTrack?.setNotificationMarkerPosition(0)
            audioTrack?.pause()
            audioTrack?.flush()
            audioTrack?.stop()
        } catch (e: Exception) {
            AppLog.w(TAG, "AudioTrack stop error: ${e.message}")
        }
        if (autoManageAudioFocus) {
            releaseAudioFocus(this)
        }
    }

    /**
     * The order matters. stop() clears the session, clearing running and interrupting the thread
     * wakes the worker from its sleep or poll, and joining for up to 600 ms comes before the track
     * is freed.
     */
    fun release() {
        stop()
        running.set(false)
        mainHandler.removeCallbacksAndMessages(null)
        workerThread.interrupt()
        try {
            workerThread.join(600)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        try {
            audioTrack?.preferredDevice = null
        } catch (_: Exception) {
        }
        try {
            audioTrack?.setPlaybackPositionUpdateListener(null, null)
            audioTrack?.release()
        } catch (e: Exception) {
            AppLog.w(TAG, "AudioTrack release error: ${e.message}")
        } finally {
            audioTrack = null
        }
        if (autoManageAudioFocus) {
            releaseAudioFocus(this)
        }
        AppLog.i(TAG, "AppPcmAudioPlayer released")
    }

    fun requestAudioFocusExplicitly() {
        requestAudioFocus(this)
    }

    fun abandonAudioFocusExplicitly() {
        releaseAudioFocus(this)
    }

    /** Alias for [stop]. */
    fun stopPlayback() = stop()

    /** Selects a preferred output device (Android P+ uses [AudioTrack.setPreferredDevice]). */
    @SuppressLint("NewApi")
    fun setPreferredOutputDevice(device: AudioDeviceInfo?) {
        // Sets the device and resets the route to DEFAULT, so applyRouteToTrack uses this device
        // from now on.
        preferredDevice = device
        // New explicit device selection overrides route enums.
        outputRoute = AudioOutputRoute.DEFAULT
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        try {
            audioTrack?.preferredDevice = device
        } catch (e: Exception) {
            AppLog.w(TAG, "setPreferredDevice error: ${e.message}")
        }
    }

    /**
     * Treats the data as little-endian signed 16-bit samples. For example, bytes 0x00,0x40 give
     * 16384; a gain of 2.5 gives 40960, which is clamped to 32767 and written as 0xFF,0x7F. A
     * trailing odd byte stays zero in the output.
     */
    private fun applyGain(pcm: ByteArray): ByteArray {
        val g = pcmGain
        // At unity gain the same array is returned without copying.
        if (g == 1.0f) return pcm
        val out = ByteArray(pcm.size)
        var i = 0
        while (i + 1 < pcm.size) {
            val low = pcm[i].toInt() and 0xFF
            // The high byte keeps its sign, so the combined sample is negative when bit 15 is set.
            val high = pcm[i + 1].toInt()
            val sample = (high shl 8) or low
            val value = (sample * g).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            out[i] = (value and 0xFF).toByte()
            out[i + 1] = (value ushr 8).toByte()
            i += 2
        }
        return out
    }

    private fun getAudioManager(): AudioManager? = audioManagerLazy.value

    /**
     * Gives typeName(type)#id, with /productName added when the name is not blank.
     */
    private fun describeDevice(device: AudioDeviceInfo?): String {
        if (device == null) return "none"
        val name = device.productName?.toString()?.trim() ?: ""
        val typeName = deviceTypeName(device.type)
        return if (name.isEmpty()) "$typeName(${device.type})#${device.id}" else "$typeName(${device.type})#${device.id}/$name"
    }

    private fun deviceTypeName(type: Int): String =
        when (type) {
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "A2DP"
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "SCO"
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "SPEAKER"
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "EARPIECE"
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "WIRED_HP"
            AudioDeviceInfo.TYPE_WIRED_HEADSET -> "WIRED_HS"
            AudioDeviceInfo.TYPE_USB_DEVICE -> "USB"
            AudioDeviceInfo.TYPE_USB_HEADSET -> "USB_HS"
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == 26) "BLE_HEADSET"
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == 27) "BLE_SPEAKER"
                else "TYPE_$type"
            }
        }

    /**
     * Called after every successful write. It returns at once after the first log of a session.
     */
    private fun logRouting(track: AudioTrack) {
        if (routeLogged) return
        val routed = runCatching {
            track.routedDevice
        }.getOrNull()
        // Log once the track reports a routed device or half a second of frames has been written.
        val ready = routed != null || framesWritten >= sampleRate / 2
        if (!ready) return
        routeLogged = true

        val outputs = runCatching {
            val am = getAudioManager()
            am?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.toList() ?: emptyList()
        }.getOrDefault(emptyList())
        val hasA2dp = outputs.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }

        val routedStr = describeDevice(routed)
        val outList = outputs.joinToString(",") { describeDeviceSafe(this, it) }
        AppLog.i(
            TAG,
            "playback routed actual=$routedStr requested=$outputRoute preferred=${describeDevice(preferredDevice)} a2dpListed=$hasA2dp outputs=$outList"
        )
    }

    /**
     * Runs on the worker thread. With no frames written, completion follows at once. Otherwise it
     * sets a marker at baseHeadPosition plus framesWritten: a base of 0 with 48000 frames gives a
     * marker at 48000, or 3 s at 16 kHz.
     */
    private fun scheduleDrainNotify() {
        val track = audioTrack
        if (track == null) return
        if (framesWritten <= 0) {
            scheduleCompletion(this, track)
            return
        }
        awaitingDrain = true
        val marker = runCatching {
            val abs = baseHeadPosition.toLong() + framesWritten.toLong()
            abs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        }.getOrDefault(-1)
        // A marker that is zero, negative or unreadable cannot be waited on, so completion is
        // scheduled directly.
        if (marker <= 0) {
            scheduleCompletion(this, track)
            return
        }
        try {
            track.setNotificationMarkerPosition(marker)
            AppLog.d(TAG, "schedulePlaybackDrainedNotify: marker=$marker base=$baseHeadPosition frames=$framesWritten")
            // The playing time plus 1200 ms, with a floor of 1500 ms. For example, 48000 frames
            // give 4200 ms and 8000 frames give 1700 ms.
            val watchdogMs = ((framesWritten * 1000L) / sampleRate + 1200L).coerceAtLeast(1500L)
            // This count is captured now so the watchdog can tell whether more frames were written
            // since.
            val expectedFrames = framesWritten
            mainHandler.postDelayed({ drainWatchdog(this, expectedFrames, marker) }, watchdogMs)
        } catch (e: Exception) {
            AppLog.w(TAG, "setNotificationMarkerPosition failed: ${e.message}")
            scheduleCompletion(this, track)
        }
    }
}

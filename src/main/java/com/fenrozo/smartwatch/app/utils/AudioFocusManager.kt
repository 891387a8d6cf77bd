package com.fenrozo.smartwatch.app.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.blankj.utilcode.util.Utils
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * - Reuse instance (AudioFocusRequest), avoid repeated construction of requests.
 * - Use duck strategy: TRANSIENT_MAY_DUCK (let other players duck the volume but not fully pause).
 */
object AudioFocusManager {
    private val audioManagerLazy = lazy { createAudioManager() }


    private var focusRequest: AudioFocusRequest? = null

    private fun createAudioManager(): AudioManager {
        val app = Utils.getApp()
        return app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private fun getAudioManager(): AudioManager = audioManagerLazy.value

    /**
     * Gain audio focus.
     * - Use TRANSIENT_MAY_DUCK (other players can duck the volume but not fully pause)
     * - Reuse AudioFocusRequest instance (avoid rebuild each time)
     */
    @Synchronized
    fun requestTransientFocus() {
        try {
            if (focusRequest == null) {
                focusRequest =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build()
                        )
                        .setAcceptsDelayedFocusGain(false)
                        .setOnAudioFocusChangeListener { focusChange ->
                            onAudioFocusChange(focusChange)
                        }
                        .build()
            }

            // The result is only logged: a refused request is not retried, and the built request
            // is kept for the next call.
            val result = getAudioManager().requestAudioFocus(focusRequest!!)
            AppLog.d("AudioFocusManager", "requestTransientFocus (TRANSIENT_MAY_DUCK): res=$result")
        } catch (e: Exception) {
            AppLog.e("AudioFocusManager", "requestTransientFocus error", e)
        }
    }

    /**
     * Logs audio focus changes.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        AppLog.d("AudioFocusManager", "onAudioFocusChange: $focusChange")
        // Keep it simple now: get/lose focus only recorded, no other callback logic.
    }

    /**
     * Release audio focus.
     */
    @Synchronized
    fun abandonFocus() {
        try {
            val req = focusRequest
            if (req != null) {
                getAudioManager().abandonAudioFocusRequest(req)
                // Cleared so the next request builds a new one; calling abandonFocus with nothing
                // held does nothing.
                focusRequest = null
                AppLog.d( "AudioFocusManager", "abandonFocus (Android 8.0+)")
            }
        } catch (e: Exception) {
            AppLog.e("AudioFocusManager", "abandonFocus error", e)
        }
    }
}

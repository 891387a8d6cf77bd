/*
 * Classifies a stream of 20 ms volume frames as voice or silence and drives a gate that opens
 * after sustained voice and closes after sustained silence. onFrame does all the work per frame:
 * during the first 300 ms, quiet frames are averaged into a noise floor that sets the voice
 * threshold. Opening calls onGateOpened with the floor and threshold, and closing calls
 * onGateClosed with the silence length. resetSentence clears the per-sentence state, and reset
 * also restarts calibration.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

class SpeechGate(
    private val onGateOpened: ((Float, Float) -> Unit)? = null,
    private val onGateClosed: ((Long) -> Unit)? = null,
) {
    private var frameCount = 0L

    private var calibrationSilenceFrames = 0

    private var noiseFloorVolume = DEFAULT_NOISE_FLOOR_VOLUME

    private var noiseVolumeSum = 0f

    private var voiceRunMs = 0L

    private var silenceMs = 0L

    private var sentenceSpeechMs = 0L

    private var gateOpen = false

    @Volatile
    var sessionValidSpeechMs = 0L
        private set

    /**
     * Returns true only for a frame that is past calibration, below the threshold, and arrives
     * while the gate is closed.
     */
    fun onFrame(volume: Float): Boolean {
        frameCount += 1
        val elapsedMs = frameCount * FRAME_DURATION_MS
        val isCalibrationFrame = elapsedMs <= NOISE_CALIBRATION_MS
        if (isCalibrationFrame && volume < MIN_ABSOLUTE_VOICE_VOLUME) {
            calibrationSilenceFrames += 1
            noiseVolumeSum += volume
            noiseFloorVolume = (noiseVolumeSum / calibrationSilenceFrames.coerceAtLeast(1))
                .coerceIn(0f, MAX_NOISE_FLOOR_VOLUME)
        }

        // The floor counts only after three quiet calibration frames; a floor of 0.01 gives
        // threshold 0.016, while a floor of 0 still gives 0.008.
        val noiseFloor = noiseFloorVolume.takeIf { calibrationSilenceFrames >= MIN_CALIBRATION_SILENCE_FRAMES } ?: 0f
        val threshold = maxOf(noiseFloor + NOISE_MARGIN_VOLUME, MIN_ABSOLUTE_VOICE_VOLUME)
        val isVoice = volume >= threshold

        if (isVoice) {
            voiceRunMs += FRAME_DURATION_MS
            sentenceSpeechMs += FRAME_DURATION_MS
            silenceMs = 0L
        } else {
            silenceMs += FRAME_DURATION_MS
            // Before opening, up to three quiet frames (60 ms) are tolerated, but a fourth
            // discards the voice run.
            if (!gateOpen && silenceMs > PRE_OPEN_DIP_TOLERANCE_MS) {
                voiceRunMs = 0L
                sentenceSpeechMs = 0L
            }
        }

        // Eight consecutive voice frames (160 ms) open the gate, and the sentence length starts
        // from that run.
        if (!gateOpen && voiceRunMs >= MIN_VOICE_CONFIRM_MS) {
            gateOpen = true
            sentenceSpeechMs = voiceRunMs
            onGateOpened?.invoke(noiseFloor, threshold)
        }

        // Thirty quiet frames (600 ms) close the gate, while sentenceSpeechMs is kept until
        // resetSentence.
        if (gateOpen && silenceMs >= MAX_SILENCE_BEFORE_GATE_CLOSE_MS) {
            val closedSilenceMs = silenceMs
            gateOpen = false
            voiceRunMs = 0L
            onGateClosed?.invoke(closedSilenceMs)
        }

        if (gateOpen) {
            // Keeps the longest sentence speech seen while open.
            sessionValidSpeechMs = maxOf(sessionValidSpeechMs, sentenceSpeechMs)
        }

        return !(isCalibrationFrame || gateOpen || isVoice)
    }

    fun reset() {
        frameCount = 0L
        calibrationSilenceFrames = 0
        noiseVolumeSum = 0f
        noiseFloorVolume = DEFAULT_NOISE_FLOOR_VOLUME
        resetSentence()
    }

    fun resetSentence() {
        voiceRunMs = 0L
        silenceMs = 0L
        sentenceSpeechMs = 0L
        sessionValidSpeechMs = 0L
        gateOpen = false
    }

    companion object {
        const val FRAME_DURATION_MS = 20L

        const val NOISE_CALIBRATION_MS = 300L

        const val MIN_CALIBRATION_SILENCE_FRAMES = 3

        const val DEFAULT_NOISE_FLOOR_VOLUME = 0f

        const val MIN_VOICE_CONFIRM_MS = 160L

        const val PRE_OPEN_DIP_TOLERANCE_MS = 60L

        const val MAX_SILENCE_BEFORE_GATE_CLOSE_MS = 600L

        const val MAX_NOISE_FLOOR_VOLUME = 0.08f

        const val NOISE_MARGIN_VOLUME = 0.006f

        const val MIN_ABSOLUTE_VOICE_VOLUME = 0.008f
    }
}

/*
 * Function object that asks AiVoiceManager for the current device's TTS voice.
 */
package com.fenrozo.smartwatch.app.service

internal class ResolveMultimodalTtsVoiceRef : () -> String {
    override fun invoke(): String = AiVoiceManager.resolveMultimodalTtsVoiceForCurrentDevice()
}

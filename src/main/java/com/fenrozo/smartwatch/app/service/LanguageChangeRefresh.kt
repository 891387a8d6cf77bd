/*
 * Holds a language and refreshes the voice assistant for it when run.
 */
package com.fenrozo.smartwatch.app.service

internal class LanguageChangeRefresh(
    private val lang: String,
) {
    fun run() {
        AiVoiceManager.refreshVoiceAssistantAfterLanguageChanged(lang)
    }
}

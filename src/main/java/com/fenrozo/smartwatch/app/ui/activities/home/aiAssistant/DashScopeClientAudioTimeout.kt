package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

/** True when the message, lowercased and stripped of whitespace, reports a client audio timeout. */
internal fun isDashScopeClientAudioTimeout(message: String?): Boolean {
    // Stripping whitespace lets "Client Audio Timeout" match "clientaudiotimeout".
    val n = (message ?: "").lowercase().filterNot { it.isWhitespace() }
    return n.contains("clientaudiotimeout") || n.contains("waitingforclientaudio")
}

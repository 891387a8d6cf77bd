/*
 * Immutable value holding a language, credential, socket URL and IDs, plus a nullable expiry and
 * save times in epoch seconds.
 */
package com.fenrozo.smartwatch.app.service

data class AiVoiceCredentialSnapshot(
    val userLang: String,
    val credential: String,
    val wsUrl: String,
    val workspaceId: String,
    val appId: String,
    val expiresAtEpochSeconds: Long?,
    val savedAtEpochSeconds: Long,
)

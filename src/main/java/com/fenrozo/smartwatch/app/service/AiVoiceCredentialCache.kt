/*
 * Turns an AI voice credential snapshot into one string and back, and decides whether a decoded
 * snapshot may be reused. encode writes eight newline-separated fields: a version tag, then each
 * text field in Base64 so newlines inside values cannot break the split. decode rejects a wrong
 * field count or version and returns null on any parse failure. isUsable checks the language
 * match, the required fields and freshness.
 */
package com.fenrozo.smartwatch.app.service

import java.util.Base64

object AiVoiceCredentialCache {
    private const val VERSION = "1"
    /**
     * 86400 s, one day; only applies when the snapshot has no expiry time.
     */
    const val MAX_AGE_WITHOUT_EXPIRY_SECONDS = 24L * 60L * 60L
    /**
     * A credential counts as expired this many seconds before its stated expiry.
     */
    const val EXPIRY_MARGIN_SECONDS = 60L

    fun encode(snapshot: AiVoiceCredentialSnapshot): String {
        return listOf(
            VERSION,
            encodeBase64(snapshot.userLang),
            snapshot.expiresAtEpochSeconds?.toString().orEmpty(),
            snapshot.savedAtEpochSeconds.toString(),
            encodeBase64(snapshot.credential),
            encodeBase64(snapshot.wsUrl),
            encodeBase64(snapshot.workspaceId),
            encodeBase64(snapshot.appId)
        ).joinToString(separator = "\n")
    }

    fun decode(raw: String?): AiVoiceCredentialSnapshot? {
        if (raw.isNullOrBlank()) return null
        val parts = raw.split('\n')
        if (parts.size != 8 || parts[0] != VERSION) return null
        // Invalid Base64 or a non-numeric saved time throws inside runCatching, so decode returns
        // null instead of failing.
        return runCatching {
            AiVoiceCredentialSnapshot(
                userLang = decodeBase64(parts[1]),
                expiresAtEpochSeconds = parts[2].toLongOrNull(),
                savedAtEpochSeconds = parts[3].toLong(),
                credential = decodeBase64(parts[4]),
                wsUrl = decodeBase64(parts[5]),
                workspaceId = decodeBase64(parts[6]),
                appId = decodeBase64(parts[7])
            )
        }.getOrNull()
    }

    fun isUsable(
        snapshot: AiVoiceCredentialSnapshot,
        userLang: String,
        nowEpochSeconds: Long
    ): Boolean {
        // Only the argument is trimmed; the stored userLang is compared as it is.
        if (snapshot.userLang != userLang.trim()) return false
        if (snapshot.credential.isBlank()) return false
        // 字段不完整时视为坏缓存，不参与复用
        if (snapshot.wsUrl.isBlank() || snapshot.workspaceId.isBlank() || snapshot.appId.isBlank()) {
            return false
        }
        // Example: with expiresAt 1000, now 939 gives 999 < 1000 and is usable, while now 940
        // gives 1000 and is not.
        snapshot.expiresAtEpochSeconds?.let { expiresAt ->
            return nowEpochSeconds + EXPIRY_MARGIN_SECONDS < expiresAt
        }
        // Example: saved at 0, now 86399 is still usable and now 86400 is not.
        return nowEpochSeconds - snapshot.savedAtEpochSeconds < MAX_AGE_WITHOUT_EXPIRY_SECONDS
    }

    private fun encodeBase64(value: String): String =
        Base64.getEncoder().encodeToString(value.toByteArray(Charsets.UTF_8))

    private fun decodeBase64(value: String): String =
        String(Base64.getDecoder().decode(value), Charsets.UTF_8)
}

/*
 * Requests a usable translation token, forcing a refresh when no cached token exists or it is
 * hard-expired.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Context
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager

internal class ValidTokenFetcher(
    private val context: Context,
    private val info: SimultaneousTranslationTokenManager.TokenInfo?,
) {
    suspend fun step(): SimultaneousTranslationTokenManager.TokenInfo? {
        // A cached token that is not hard-expired gives false, leaving the refresh decision to
        // getValidToken.
        val forceRefresh = info == null || info.isHardExpired()
        return SimultaneousTranslationTokenManager.getValidToken(
            context,
            forceRefresh,
        )
    }
}

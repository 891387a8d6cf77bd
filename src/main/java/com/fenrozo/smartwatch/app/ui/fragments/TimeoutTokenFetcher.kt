/*
 * Limits a token fetch to 2500 ms, returning null instead of throwing when it takes longer.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Context
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager
import kotlinx.coroutines.withTimeoutOrNull

internal class TimeoutTokenFetcher(
    private val context: Context,
    private val cachedInfo: SimultaneousTranslationTokenManager.TokenInfo?,
) {
    suspend fun step(): SimultaneousTranslationTokenManager.TokenInfo? {
        // Cancels the inner fetch at the limit; null can mean a timeout or a fetcher that found no
        // token.
        return withTimeoutOrNull(2500L) {
            ValidTokenFetcher(context, cachedInfo).step()
        }
    }
}

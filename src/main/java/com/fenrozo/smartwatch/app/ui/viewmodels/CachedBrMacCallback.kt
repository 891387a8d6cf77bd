/*
 * Reports the stored BR MAC to the callback, on the calling thread.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 回调缓存的BR MAC
 */
class CachedBrMacCallback(
    private val onResult: (String?) -> Unit,
    private val cachedBrMac: String
) {
    fun invoke() {
        onResult(cachedBrMac)
    }
}

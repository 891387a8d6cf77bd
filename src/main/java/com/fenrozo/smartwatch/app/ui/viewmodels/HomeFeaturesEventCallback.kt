/*
 * Bridges a callback that receives an optional home-features event into a suspended coroutine, so
 * the waiting caller resumes with that event or with null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class HomeFeaturesEventCallback(
    private val continuation: CancellableContinuation<AIGlassesHomeFeaturesEvent?>
) : (AIGlassesHomeFeaturesEvent?) -> Unit {
    override fun invoke(event: AIGlassesHomeFeaturesEvent?) {
        // Resumes only while the continuation is active, so an event arriving after cancellation
        // or after an earlier resume is dropped instead of resuming twice.
        if (continuation.isActive) {
            continuation.resume(event)
        }
    }
}

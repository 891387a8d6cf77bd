/*
 * Restarts the translator with languages chosen by which side spoke, allowing five seconds, and on
 * failure logs and stops recording on the UI thread.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.withTimeoutOrNull

internal class TransientAsrRetry(
    private val fromLeft: Boolean,
    private val activity: HomeDialogTranslationActivity
) {
    suspend fun run() {
        // Left-side speech translates left to right, and right-side speech swaps the pair.
        val localSrc = if (fromLeft) activity.leftLanguage else activity.rightLanguage
        val localTrg = if (fromLeft) activity.rightLanguage else activity.leftLanguage
        // A timeout or missing translator counts as a failed restart
        val reStarted = withTimeoutOrNull(5000) {
            TranslatorStartTask(activity, localSrc, localTrg).run()
        }
        // A false result from start fails the same way as a timeout.
        if (reStarted != true) activity.runOnUiThread { reportRetryFailure(activity) }
    }
    private fun reportRetryFailure(activity: HomeDialogTranslationActivity) {
        AppLog.e(activity.TAG, "Transient ASR retry failed")
        activity.stopRecording()
    }
}

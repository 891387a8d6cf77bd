/*
 * Commits a successful Qwen translation to the activity, unless the activity reports this source
 * text from the same side as a duplicate.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.fenrozo.smartwatch.app.logging.AppLog

internal class QwenTranslationResult(
    private val activity: HomeDialogTranslationActivity,
    private val sourceText: String,
    private val fromLeft: Boolean,
    private val translatedText: String
) {
    fun run() {
        if (activity.isDuplicateTranslation(sourceText, fromLeft)) {
            // Returning here leaves the translation uncommitted, and the log keeps only the first
            // 30 characters of the source.
            AppLog.i(activity.TAG, "Ignore duplicate fallback translation after Qwen: ${sourceText.take(30)}")
            return
        }
        AppLog.i(activity.TAG, "Qwen translation success: $sourceText -> $translatedText")
        activity.onTranslationCommitted(sourceText, translatedText, fromLeft)
    }
}

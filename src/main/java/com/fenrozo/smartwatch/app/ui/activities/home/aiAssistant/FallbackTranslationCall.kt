/*
 * Holds one text and language pair and translates it through the activity's translateWithQwen on
 * call, returning that nullable result unchanged.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

internal class FallbackTranslationCall(
    private val activity: HomeDialogTranslationActivity,
    private val text: String,
    private val sourceLanguage: String,
    private val targetLanguage: String
) {
    fun call(): String? {
        return activity.translateWithQwen(text, sourceLanguage, targetLanguage)
    }
}

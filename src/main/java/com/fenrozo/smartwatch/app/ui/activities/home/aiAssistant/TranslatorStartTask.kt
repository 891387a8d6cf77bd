/*
 * Starts the activity's translator with the given language pair, returning null when the activity
 * has no translator and otherwise start's result.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

internal class TranslatorStartTask(
    private val activity: HomeDialogTranslationActivity,
    private val sourceLanguage: String,
    private val targetLanguage: String
) {
    suspend fun run(): Boolean? {
        return activity.translator?.start(sourceLanguage, targetLanguage)
    }
}

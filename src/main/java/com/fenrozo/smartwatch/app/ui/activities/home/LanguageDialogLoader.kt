/*
 * Reads the stored assistant language for the activity's MAC in the caller's context. It then
 * switches to the main dispatcher to start LanguageApplyFlow with that value as the previous
 * language, or null if no record exists.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object LanguageDialogLoader {
    suspend fun load(
        activity: HomeGlassesSettingsActivity,
        languageResponse: GlassLanguageResponse,
    ) {
        val currentAiVoiceLanguage =
            DeviceStatusRepository.getInstance().getByMac(activity.deviceMac)?.aiVoiceLanguage
        withContext(Dispatchers.Main) {
            LanguageApplyFlow.start(activity, languageResponse, currentAiVoiceLanguage)
        }
    }
}

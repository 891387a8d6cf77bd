/*
 * Deletes the selected records from the repository in the calling coroutine, then switches to the
 * main thread to update the chat list.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.fenrozo.smartwatch.app.db.repository.DialogTranslationRepository
import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteSelectedRecords(
    private val selectedIds: List<Long>,
    private val activity: HomeDialogTranslationActivity,
    private val selectedItems: List<DialogTranslationItem>
) {
    suspend fun run() {
        // An empty id list skips the repository call, but the UI update below still runs.
        if (selectedIds.isNotEmpty()) DialogTranslationRepository.getInstance().deleteRecords(selectedIds)
        withContext(Dispatchers.Main) { DeleteSelectedUiUpdate(activity,selectedItems).run() }
    }
}

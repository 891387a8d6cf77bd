/*
 * Drops deleted items from the activity's chat list, rebinds the adapter and shows a toast, then
 * leaves edit mode or refreshes the select-all state.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem

internal class DeleteSelectedUiUpdate(
    private val activity: HomeDialogTranslationActivity,
    private val selectedItems: List<DialogTranslationItem>
) {
    fun run() {
        // removeAll matches by equals, so every item equal to a selected one is removed.
        activity.chatItems.removeAll(selectedItems)
        activity.chatAdapter.data = activity.chatItems
        ToastUtils.showShort("已删除选中的记录")
        if (activity.chatItems.isEmpty()) {
            activity.exitEditMode()
        } else {
            activity.refreshSelectAllUi()
        }
    }
}

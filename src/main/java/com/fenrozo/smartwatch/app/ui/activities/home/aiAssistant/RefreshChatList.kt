/*
 * Replaces the activity's chat list contents with newItems, rebinds the adapter and scrolls to the
 * last item.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem

internal class RefreshChatList(
    private val activity: HomeDialogTranslationActivity,
    private val newItems: List<DialogTranslationItem>
) {
    fun run() {
        activity.chatItems.clear()
        activity.chatItems.addAll(newItems)
        activity.chatAdapter.data = activity.chatItems
        // The check keeps an empty list from scrolling to position -1.
        if (activity.chatItems.isNotEmpty()) {
            activity.mBinding.rvChatList.scrollToPosition(activity.chatItems.size - 1)
        }
    }
}

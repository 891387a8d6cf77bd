/*
 * Implements a dialog action listener whose confirm action runs activity.clearChat() on the IO
 * dispatcher within the activity's lifecycleScope; the cancel action does nothing.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import androidx.lifecycle.lifecycleScope

import com.fenrozo.smartwatch.app.utils.DialogHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 清空聊天记录确认对话框监听器
 */
class ClearChatConfirmDialogListener : DialogHelper.OnDialogActionListener {

    /**
     * Must be assigned before onConfirm runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: HomeDialogTranslationActivity

    override fun onConfirm() {
        activity.lifecycleScope.launch (Dispatchers.IO){
            activity.clearChat()
        }
    }

    override fun onCancel() {

    }
}

/*
 * Turns a row picked in a language dialog into a load: a valid index is logged and passed with the
 * activity to LanguageDialogLoader.load on an IO coroutine in the activity's lifecycle scope, so
 * that work is cancelled if the activity is destroyed.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import androidx.lifecycle.lifecycleScope

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 语言选择对话框的单选监听器：记录选中的语言并在 IO 线程中处理。
class LanguageChoiceListener(
    private val languages: List<GlassLanguageResponse>,
    private val activity: HomeGlassesSettingsActivity,
) : DialogHelper.OnSingleChoiceListener {

    override fun onItemSelected(selectedIndex: Int) {
        // With three languages, index -1 or 3 returns silently and nothing is loaded.
        if (selectedIndex < 0 || selectedIndex >= languages.size) return
        val selectedLang = languages[selectedIndex]
        AppLog.i(activity.TAG, "setVoiceAssistantLanguageDialog: 选中的语言:${selectedLang.name}, value:${selectedLang.value}")

        activity.lifecycleScope.launch(Dispatchers.IO) {
            LanguageDialogLoader.load(activity, selectedLang)
        }
    }

    override fun onCancel() {}
}

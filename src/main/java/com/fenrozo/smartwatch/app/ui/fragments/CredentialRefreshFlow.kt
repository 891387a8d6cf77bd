/*
 * Decides whether to open the simultaneous translation screen after getting a credential. step
 * fetches a token on the IO dispatcher under a time limit, hides the waiting dialog, then opens
 * the screen for a non-blank credential. Otherwise it falls back to the cached token if it is not
 * hard-expired, or shows a network error toast.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantSimultaneousTranslationActivity
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CredentialRefreshFlow(
    private val cachedInfo: SimultaneousTranslationTokenManager.TokenInfo?,
    private val fragment: HomeDeterminationFragment,
    private val context: Context,
) {
    suspend fun step() {
        // Null here means the fetch timed out or returned no token.
        val tokenInfo = withContext(Dispatchers.IO) {
            TimeoutTokenFetcher(context, cachedInfo).step()
        }
        // Hidden before branching so the dialog closes on every outcome.
        DialogHelper.hideCustomWaitingDialog()
        when {
            tokenInfo != null && tokenInfo.credential.isNotBlank() -> {
                AppLog.i("HomeDeterminationFragment", "凭证获取/刷新成功，跳转同传页面")
                ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java)
            }
            // Reached on timeout, null or blank credential; a cached token that is not yet
            // hard-expired still lets the user in.
            cachedInfo != null && !cachedInfo.isHardExpired() -> {
                AppLog.w("HomeDeterminationFragment", "凭证刷新超时，旧凭证尚未硬过期，容错允许进页面")
                ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java)
            }
            else -> {
                AppToast.error(fragment.getString(R.string.network_error))
                AppLog.e("HomeDeterminationFragment", "同传凭证获取最终失败，取消跳转同传页面")
            }
        }
    }
}

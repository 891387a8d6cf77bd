/*
 * Shows the AI voice conversation history for the connected watch by merging messages stored
 * locally for its MAC with rows fetched from the server, all sorted by timestamp. At startup the
 * MAC is resolved first. If a MAC is found, one IO job fetches the remote rows while a
 * lifecycle-bound collector keeps the local messages current, and both rebuild the adapter through
 * refreshList. dbMessages and remoteRows are the shared state that mergeRows reads, and
 * remoteGeneration lets a finished clear discard any fetch that began before it. Pull-to-refresh
 * fetches the remote rows again, and the toolbar action deletes local and server data after the
 * user confirms.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeAiConversationBinding
import com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.ui.adapter.AiConversationUnifiedAdapter
import com.fenrozo.smartwatch.app.ui.adapter.UnifiedChatRow
import com.fenrozo.smartwatch.app.utils.DateUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.TextUtils
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.Conversation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HomeAiConversationActivity :
    BaseActivity<ActivityHomeAiConversationBinding>(R.layout.activity_home_ai_conversation) {

    private val dateUtils = DateUtils()

    private lateinit var chatRepo: AiVoiceChatRepository
    private lateinit var unifiedAdapter: AiConversationUnifiedAdapter

    /**
     * Latest snapshot emitted by observeByMac, replaced whole on each emission and never edited in
     * place.
     */
    private var dbMessages = emptyList<AiVoiceChatMessage>()
    /**
     * Set on the main thread only: by loadRemoteRows when its generation still matches, or by
     * clearConversationData.
     */
    private var remoteRows = emptyList<UnifiedChatRow>()
    /**
     * Bumped on the main thread whenever a clear finishes, so a fetch that started earlier does
     * not write its rows back.
     */
    @Volatile
    private var remoteGeneration = 0
    /**
     * An empty string means no device; refresh and clear try to resolve it again before giving up.
     */
    private var deviceMac = ""


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        chatRepo = AiVoiceChatRepository.getInstance()

        lifecycleScope.launch {
            loadUserAvatar()

            deviceMac = resolveDeviceMac()
            // With no MAC, neither the fetch nor the observer starts, so both row lists are still
            // empty and the list shows nothing; the progress dialog from initView must be
            // dismissed here or it would stay up.
            if (deviceMac.isEmpty()) {
                DialogHelper.dismissProgressDialog()
                refreshList()
                return@launch
            }

            // A child launch is needed because repeatOnLifecycle below suspends until the scope
            // ends, so a fetch placed after it would never run.
            launch(Dispatchers.IO) {
                loadRemoteRows()
                withContext(Dispatchers.Main) { refreshList() }
            }

            // The collection starts each time the activity reaches STARTED and is cancelled when
            // it drops below STARTED, so each restart re-delivers the current messages.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                chatRepo.observeByMac(deviceMac).collect { messages ->
                    dbMessages = messages
                    // The first local snapshot is what ends the loading dialog; every later
                    // emission also rebuilds the merged list.
                    runOnUiThread {
                        DialogHelper.dismissProgressDialog()
                        refreshList()
                    }
                }
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // Tapping the right text toggles its marquee and then asks for confirmation before
        // anything is deleted.
        setRightText(getString(R.string.ai_conversation_clear_data)) {
            TextUtils.toggleMarquee(mBinding.toolbar.tvFinish)
            showClearConfirmDialog()
        }
        mBinding.aiConversationRefreshLayout.setOnRefreshListener { refreshConversations() }

        mBinding.toolbar.toolbarTitle.setOnClickListener { TextUtils.toggleMarquee(mBinding.toolbar.toolbarTitle) }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        setTitle(getString(R.string.ai_conversation_title))

        DialogHelper.showProgressDialog(
            this,
            getString(R.string.load_conversation_data)
        )
        unifiedAdapter = AiConversationUnifiedAdapter()
        mBinding.aiConversationList.layoutManager = LinearLayoutManager(this)
        mBinding.aiConversationList.adapter = unifiedAdapter

        TextUtils.setTextWithEllipsisAndClickableMarquee(
           mBinding.toolbar.toolbarTitle,
           getString(R.string.ai_conversation_title)
       )

        TextUtils.setTextWithEllipsisAndClickableMarquee(
            mBinding.toolbar.tvFinish,
            getString(R.string.ai_conversation_clear_data)
        )
    }

    /**
     * Back finishes the screen directly; every other key returns false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                this.finish()
                true
            }

            else -> false
        }
    }

    /**
     * The avatar is read again on every resume, so a profile change made elsewhere shows up when
     * the user returns.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            loadUserAvatar()
        }
    }

    // --- 数据处理逻辑 ---

    private suspend fun loadRemoteRows() {
        // The generation is captured before the request and compared afterwards on the main
        // thread. Example: a fetch starts at 0, a clear finishes and bumps it to 1, and the stale
        // rows are dropped.
        val generation = remoteGeneration
        // Without a token no request is made, and remoteRows becomes empty if the generation still
        // matches.
        val token = AuthRepository.getInstance().getCurrentUser()?.token?.trim().orEmpty()
        val rows = if (token.isEmpty()) emptyList() else convertToRows(requestAiConversationList(token, deviceMac))
        withContext(Dispatchers.Main) {
            if (generation == remoteGeneration) remoteRows = rows
        }
    }

    private suspend fun loadUserAvatar() {
        // The user record is read on IO, but the adapter is updated back on the caller's
        // dispatcher.
        val avatar = withContext(Dispatchers.IO) { AuthRepository.getInstance().getCurrentUser()?.avatar }.orEmpty()
        unifiedAdapter.setUserProfile(avatar)
    }

    /**
     * Local image rows keep a null imageUrl when their content is blank. sortBy is stable, so a
     * local and a remote row both at 1000 stay local-first.
     */
    private fun mergeRows(): List<UnifiedChatRow> {
        val rows = ArrayList<UnifiedChatRow>(dbMessages.size + remoteRows.size)

        // 处理本地数据
        dbMessages.forEach { m ->
            if (m.type == AiVoiceChatRepository.TYPE_IMAGE) {
                val url = m.content.trim().takeIf { it.isNotEmpty() }
                rows.add(
                    UnifiedChatRow(
                        sortKey = m.createdAtEpochMs,
                        role = m.role,
                        imageUrl = url
                    )
                )
            } else {
                rows.add(
                    UnifiedChatRow(
                        sortKey = m.createdAtEpochMs,
                        role = m.role,
                        text = m.content
                    )
                )
            }
        }

        // 合并云端数据
        rows.addAll(remoteRows)

        // 排序
        rows.sortBy { it.sortKey }

        return rows
    }

    private fun refreshList() {
        val rows = mergeRows()
        unifiedAdapter.setUnifiedRows(rows)

        if (rows.isNotEmpty()) {
            // Posting defers the scroll until the list has taken in the new rows.
            mBinding.aiConversationList.post { scrollToBottom() }
        }
    }


    private fun scrollToBottom() {
        val count = unifiedAdapter.itemCount
        if (count > 0) {
            mBinding.aiConversationList.scrollToPosition(count - 1)
        }
    }

    private fun refreshConversations() {
        // Only the remote rows are fetched again here; local rows keep arriving through the
        // observer started in initData.
        if (deviceMac.isEmpty()) deviceMac = resolveDeviceMac()
        if (deviceMac.isEmpty()) {
            ToastUtils.showShort(getString(R.string.no_devices))
            mBinding.aiConversationRefreshLayout.isRefreshing = false
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            loadRemoteRows()
            withContext(Dispatchers.Main) {
                refreshList()
                ToastUtils.showShort(getString(R.string.data_refresh))
                mBinding.aiConversationRefreshLayout.isRefreshing = false
            }
        }
    }

    // --- 网络与清理 ---

    private suspend fun requestAiConversationList(token: String, devId: String): List<Conversation> =
        suspendCancellableCoroutine { cont ->
            AuthManager.getInstance().getAiConversationList(
                token, devId,
                { result -> cont.resume(if (result.isSuccess()) result.data.orEmpty() else emptyList()) },
                { cont.resume(emptyList()) }
            )
        }

    /**
     * The result is true only when the server reports success; the failure callback resumes with
     * false.
     */
    private suspend fun clearRemoteData(token: String, devId: String): Boolean =
        suspendCancellableCoroutine { cont ->
            AuthManager.getInstance().clearAiConversationData(
                token, devId,
                { result -> cont.resume(result.isSuccess()) },
                { cont.resume(false) }
            )
        }

    /**
     * A null MAC is turned into an empty string, so emptiness is the single "no device" test used
     * everywhere.
     */
    private fun resolveDeviceMac(): String =
        BluetoothManager.getInstance().getDeviceMacForConversationHistory()?.trim().orEmpty()

    private fun clearConversationData() {
        if (deviceMac.isEmpty()) deviceMac = resolveDeviceMac()
        if (deviceMac.isEmpty()) {
            ToastUtils.showShort(getString(R.string.no_devices))
            return
        }

        DialogHelper.showProgressDialog(this, getString(R.string.clear_data_progress))
        lifecycleScope.launch {
            val token = AuthRepository.getInstance().getCurrentUser()?.token?.trim().orEmpty()
            // Local rows are deleted before the server call, and the result of that deletion is
            // not checked, so success reflects the server alone. With no token, success is true.
            val success = withContext(Dispatchers.IO) {
                chatRepo.deleteByMac(deviceMac)
                if (token.isNotEmpty()) clearRemoteData(token, deviceMac) else true
            }

            // The bump happens on the main thread after the IO work, so any fetch that began
            // earlier discards its rows. On failure, loadRemoteRows captures the new generation,
            // and its rows showing what the server still holds are kept.
            remoteGeneration++
            if (success) remoteRows = emptyList() else loadRemoteRows()
            // This shows the remoteRows change at once; removed local rows also arrive later
            // through the observer.
            refreshList()

            DialogHelper.dismissProgressDialog()
            ToastUtils.showShort(
                getString(if (success) R.string.clear_data_success else R.string.clear_data_failed)
            )
        }
    }

    private fun showClearConfirmDialog() {
        DialogHelper.showConfirmCancelDialog(
            this,
            getString(R.string.clear_data),
            getString(R.string.clear_data_confirm),
            getString(R.string.confirm),
            getString(R.string.cancel2),
            object : DialogHelper.OnDialogActionListener {
                // Cancel only dismisses any progress dialog and touches no data.
                override fun onCancel() {
                    DialogHelper.dismissProgressDialog()
                }

                override fun onConfirm() {
                    clearConversationData()
                }
            }
        )
    }

    /**
     * A blank or unparsable createdAt gives a sortKey of 0, which places the row before every
     * timestamped row.
     */
    private fun convertToRows(list: List<Conversation>): List<UnifiedChatRow> =
        list.map { item ->
            val sortKey = item.createdAt.trim().takeIf { it.isNotEmpty() }
                ?.let { runCatching { dateUtils.parseCustomTimestamp(it) }.getOrNull() } ?: 0L

            // Rows of type 2 are built as image rows from fileUrl, and those with a blank URL are
            // mapped to null and filtered out. Local image rows with blank content are kept
            // instead.
            if (item.type == 2) {
                val url = item.fileUrl.orEmpty().trim()
                if (url.isNotEmpty()) UnifiedChatRow(sortKey, item.role, imageUrl = url) else null
            } else {
                UnifiedChatRow(sortKey, item.role, text = item.content)
            }
        }.filterNotNull()
}

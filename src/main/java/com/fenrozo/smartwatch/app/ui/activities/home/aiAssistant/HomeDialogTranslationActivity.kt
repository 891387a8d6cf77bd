package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.db.repository.DialogTranslationRepository
import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class HomeDialogTranslationActivity {

    private fun ShutdownTranslatorJob() {

        // Stopping the translator is launched on the IO dispatcher so the call never runs on the
        // main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            translator?.stop()
        }
    }




    /**
     * TTS progress callbacks arrive off the UI thread, so each one hops to it before touching
     * focus, the translator or the list.
     */
    private inner class PlaybackListener : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
            runOnUiThread {
                requestAudioFocus2()
                // 本地扬声器播放期间静音上行，避免播放声音进入识别
                translator?.setUplinkMutedForLocalSpeakerPlayback(true)
                onUtteranceFinished(utteranceId, true)
            }
        }

        override fun onDone(utteranceId: String) {
            runOnUiThread {
                // Done and error unmute the same way, so a failed utterance never leaves the
                // uplink muted.
                translator?.setUplinkMutedForLocalSpeakerPlayback(false)
                onUtteranceFinished(utteranceId, false)
                abandonAudioFocus()
            }
        }

        override fun onError(utteranceId: String) {
            runOnUiThread {
                translator?.setUplinkMutedForLocalSpeakerPlayback(false)
                onUtteranceFinished(utteranceId, false)
                abandonAudioFocus()
            }
        }
    }

    /**
     * The database is cleared first; the list and adapter are reset on Main only afterwards.
     */
    private suspend fun ClearChatJob() {
        DialogTranslationRepository.getInstance().clearAll()
        withContext(Dispatchers.Main) {
            ResetChatAdapterJob()
        }
    }

    private fun ResetChatAdapterJob() {
        chatItems.clear()
        chatAdapter.setData(chatItems)

        stopPlaybackAndTts()
        ToastUtils.showShort("已清空对话记录")
    }

    private class DeleteSelectedListener(
        private val items: List<DialogTranslationItem>,
        private val activity: HomeDialogTranslationActivity
    ) : DialogHelper.OnDialogActionListener {
        override fun onCancel() {
        }

        override fun onConfirm() {
            // Only records already saved to the database have a positive id
            val ids = items
                .map { it.dbId }
                .filter { it > 0 }
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val repository = DialogTranslationRepository.getInstance()
                // With no saved ids, the database is skipped and the items are only removed from
                // the list.
                if (ids.isNotEmpty()) {
                    val ok = repository.deleteRecords(ids)
                    // On a failed delete the list is left unchanged.
                    if (!ok) {
                        withContext(Dispatchers.Main) {
                            AppToast.normal("删除失败，请重试")
                        }
                        return@launch
                    }
                }
                withContext(Dispatchers.Main) {
                    val remaining = activity.chatItems.filter { it !in items }
                    activity.chatItems.clear()
                    activity.chatItems.addAll(remaining)
                    activity.chatAdapter.setData(activity.chatItems)
                }
            }
        }
    }

    private fun ApplyTranslationJob(
        item: DialogTranslationItem,
        translated: String,
        targetLanguage: String,
    ) {
        // A translation is spoken only if its item is still the one selected for playback.
        if (playingItem == item) {
            speakWithAndroidTts(translated, targetLanguage, item)
        }
    }

    private suspend fun StartTranslationTimeoutJob(fromLeft: Boolean) {

        val fromLang =  if (fromLeft) {
            leftLanguage
        } else {
            rightLanguage
        }
        val toLang = if (fromLeft) {
            rightLanguage
        } else {
            leftLanguage
        }

        // A timeout gives null, and so does a missing translator; both count as failure, as false
        // does.
        val result = withTimeoutOrNull(5_000L) {
            StartTranslatorJob(fromLang, toLang)
        }
        if (result == null || !result) {
            runOnUiThread {
                showRecordFailure()
            }
        }
    }

    private suspend fun StartTranslatorJob(fromLang: String, toLang: String): Boolean? {
        return translator?.start(fromLang, toLang)
    }

    private fun showRecordFailure() {
        AppToast.normal("录音开启失败，请重试")
        stopRecording()
    }

    private suspend fun InsertRecordJob(
        item: DialogTranslationItem,
    ) {
        // The stored id is what later lets a delete reach this record.
        item.dbId = DialogTranslationRepository.getInstance()
            .insertRecord(item.originalText, item.translatedText, item.isLeft)
    }
}

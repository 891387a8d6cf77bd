/*
 * Runs a two-sided spoken translation screen: the user picks a left and a right language, taps one
 * side's record button, and each recognized sentence and its translation become a chat bubble that
 * is saved to the local repository and read aloud. At startup, history is loaded and an access
 * config is fetched; the SimultaneousTranslator is built and translatorReady set only after that
 * config decrypts to a non-blank credential. Translator callbacks are moved onto the UI thread,
 * where chatItems, pendingMergeIndex and the last-commit cache decide whether a result updates an
 * open bubble, extends the previous one or starts a new one. Committed sentences are spoken
 * through DashScope streaming TTS into a PCM player, or through Android system TTS when there is
 * no credential, no TTS language type, or the stream fails. Final text that has no translation is
 * sent to an LLM generation call and committed through the same path.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Base64
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.dashscope.aigc.generation.Generation
import com.alibaba.dashscope.aigc.generation.GenerationParam
import com.alibaba.dashscope.aigc.multimodalconversation.AudioParameters
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversation
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversationParam
import com.alibaba.dashscope.common.Message
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.audio.AppPcmAudioPlayer
import com.fenrozo.smartwatch.app.audio.AudioOutputRoute
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeDialogTranslationBinding
import com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord
import com.fenrozo.smartwatch.app.db.repository.DialogTranslationRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import com.fenrozo.smartwatch.app.model.home.DialogTranslationItem
import com.fenrozo.smartwatch.app.security.AiAccessConfigDecryptor
import com.fenrozo.smartwatch.app.security.AiAccessDecryptedConfig
import com.fenrozo.smartwatch.app.service.AiAccessUserLangResolver
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapter.DialogTranslationAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.AudioFocusManager
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.network.manager.AuthManager
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 首页「对话翻译」Activity。
 *
 * - 通过 AuthManager 拉取 AiAccessConfig Token
 * - 翻译 / TTS：阿里云 DashScope，TTS 失败时回退到 Android 系统 TTS
 */
class HomeDialogTranslationActivity :
    BaseMvvmActivity<ActivityHomeDialogTranslationBinding, HomeDeterminationViewModel>(
        R.layout.activity_home_dialog_translation
    ) {

    /**
     * Delays and time windows are in milliseconds. The two request codes are sent to the picker as
     * the "request_code" extra and read back from the result Intent to decide which side the
     * chosen language belongs to.
     */
    companion object {
        private const val REQ_LANG_LEFT = 1001
        private const val REQ_LANG_RIGHT = 1002
        private const val CLICK_THROTTLE_MS = 300L
        /**
         * Measured from the latest non-blank recognition result; if no newer one arrives in time,
         * startSilenceTimeout stops the recording.
         */
        private const val SILENCE_TIMEOUT_MS = 1000L
        /**
         * Start, stop and fallback calls are wrapped in withTimeoutOrNull with these limits. A
         * timed-out start clears the recording flags and hides the overlay; a timed-out stop or
         * fallback is dropped.
         */
        private const val START_TRANSLATION_TIMEOUT_MS = 5000L
        private const val STOP_TRANSLATION_TIMEOUT_MS = 5000L
        private const val FALLBACK_TRANSLATION_TIMEOUT_MS = 5000L
        /** 短时间内重复提交的判定窗口（ms） */
        private const val DUPLICATE_TEXT_WINDOW_MS = 3_000L
        /** 用户连续说话时，复用上一条气泡的合并窗口（ms） */
        private const val MERGE_WINDOW_MS = 2_500L
    }

    /**
     * Created in setupChatList; handleBackAction, bindClickListeners and every result callback
     * read it, so they must not run before that.
     */
    lateinit var chatAdapter: DialogTranslationAdapter

    /**
     * Backing list for the bubbles. pendingMergeIndex, lastCommitIndex and the "pos_" utterance
     * ids store positions in this list rather than references to items.
     */
    val chatItems = arrayListOf<DialogTranslationItem>()

    /**
     * Display names, not codes. They must match registry display names for displayToCode to
     * resolve them; initLanguagePair replaces an unsupported pair with the registry's first valid
     * pair.
     */
    var leftLanguage: String = "中文(简体)"
    var rightLanguage: String = "英语"

    /**
     * startRecording sets exactly one of these to true. Together they are the "is recording" test
     * used by stopRecording, the silence timer and the ASR retry path.
     */
    private var recordingLeft = false
    private var recordingRight = false

    /** 当前录音对应的说话人侧（true=左侧说话 / false=右侧说话） */
    private var currentSpeakerLeft = true

    /** ASR 瞬时错误（240069）的自动重试次数 */
    private var asrRetryCount = 0

    /**
     * Incremented on every startRecording. A bubble can be extended only while lastCommitSessionId
     * equals it, so a new recording never appends to a bubble committed during an earlier one.
     */
    private var sessionId = 0L

    /**
     * System TTS engine built in initTts; ttsReady turns true only when its init callback reports
     * SUCCESS, and speakWithAndroidTts refuses to speak before then.
     */
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    /**
     * The DashScope streaming coroutine. Together with playingItem and playingText it lets
     * playTranslatedAudio skip a repeated request while the same text is still streaming.
     */
    private var ttsJob: Job? = null
    var playingItem: DialogTranslationItem? = null
    /**
     * Incremented on the main thread for each new playback. The streaming coroutine captures its
     * own value on an IO thread and drops chunks as soon as the field differs.
     */
    @Volatile
    private var playbackId = 0  // 播放会话id（@Volatile这样才可以让不同线程看到变化）
    /**
     * The pending auto-stop timer from startSilenceTimeout; null or cancelled when no timer is
     * armed.
     */
    private var silenceJob: Job? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * translator stays null and translatorReady false until the access config succeeds. apiKey is
     * the decrypted credential for the TTS and LLM calls; while it is blank, playback goes
     * straight to Android TTS.
     */
    private var translator: SimultaneousTranslator? = null
    private var translatorReady = false
    private var apiKey = ""

    /**
     * Shared by every throttled button, so a tap on any of them within 300 ms of an accepted tap
     * on another is ignored too.
     */
    private var lastClickTime = 0L

    /**
     * PCM format handed to AppPcmAudioPlayer. fadeInPcm reads the data as 2-byte little-endian
     * samples, matching sampleBytes.
     */
    private val sampleRate = 24000
    private val channelCount = 4
    private val sampleBytes = 2
    /**
     * Last-commit cache, written only by rememberLastCommit. isDuplicateTranslation,
     * findMergeTargetIndex and the open-bubble merge in onResult read it; the text fields hold
     * whitespace-normalized copies.
     */
    private var lastOriginalText = ""
    private var lastTranslatedText = ""
    private var lastCommitLeft = true
    private var lastCommitTime = 0L
    /**
     * Index of the bubble that in-progress results of the current sentence are writing into, or -1
     * when no sentence is open. It is reset on commit, on a duplicate commit and at the start of
     * each recording.
     */
    private var pendingMergeIndex = -1
    private var lastCommitIndex = -1
    private var lastCommitSessionId = 0L
    /**
     * The text currently being spoken for playingItem. The duplicate-request check compares
     * against it, and it is cleared together with playingItem.
     */
    private var playingText = ""

    /**
     * Built on first use. PHONE_SPEAKER is set here and again before every DashScope playback.
     */
    private val audioPlayer by lazy {
        AppPcmAudioPlayer(sampleRate, channelCount, sampleBytes, true).apply {
            setOutputRoute(AudioOutputRoute.PHONE_SPEAKER)
        }
    }

    private val audioManager by lazy {
        getSystemService(AUDIO_SERVICE) as AudioManager
    }

    /**
     * A grant only logs. startRecording has already returned, so the user must tap the record
     * button again.
     */
    private val micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            AppLog.i(TAG, "Audio recording permission granted")
        } else {
            ToastUtils.showShort(getString(R.string.record_audio_permission_denied))
        }
    }

    /**
     * Only RESULT_OK results reach onLanguageSelected; a cancelled picker leaves both languages
     * unchanged.
     */
    private val languagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            onLanguageSelected(result.data)
        }
    }

    /** 从服务器动态拉取 AiAccessConfig Token */
    private fun loadAiAccessConfig() {
        // Resolving the user language may throw, in which case the configuration fallback is used,
        // so the request is always sent.
        lifecycleScope.launch(Dispatchers.IO) {
            val userLang = try {
                AiAccessUserLangResolver.resolveUserLang(this@HomeDialogTranslationActivity)
            } catch (e: Throwable) {
                AiAccessUserLangResolver.configurationFallbackUserLang(this@HomeDialogTranslationActivity)
            }
            // The server lang_config is applied before the credential check, so the registry
            // updates even when the credential turns out to be unusable. onError only logs and
            // translatorReady stays false; the next record tap retries.
            AuthManager.getInstance().getAiAccessConfig(
                userLang = userLang,
                onSuccess = { resp ->
                    // 应用服务端下发的 lang_config
                    resp.langConfig?.let { SimultaneousTranslationLangRegistry.applyFromJson(it) }
                    val data: AiAccessDecryptedConfig? = try {
                        // Decryption is tried only for a successful response with non-blank key
                        // and data. A decryption exception and a blank credential both give null.
                        if (resp.success && !resp.key.isNullOrBlank() && !resp.data.isNullOrBlank()) {
                            AiAccessConfigDecryptor.decryptToAccessConfig(resp).takeIf { it.credential.isNotBlank() }
                        } else null
                    } catch (e: Throwable) {
                        null
                    }
                    if (data != null) {
                        AppLog.i(TAG, "Successfully retrieved token from AiAccessConfig")
                        SimultaneousTranslationLangRegistry.setTranslateUrl(data.translateUrl)
                        apiKey = data.credential
                        // initLanguagePair runs after applyFromJson, so the pair is checked
                        // against the server's list. Each successful response builds a new
                        // translator and replaces the field.
                        runOnUiThread {
                            initLanguagePair()
                            startTranslator(apiKey)
                        }
                    } else {
                        AppLog.w(TAG, "AiAccessConfig failed or credential blank")
                    }
                },
                onError = { err -> AppLog.e(TAG, "AiAccessConfig request failed: ${err.errorMessage}") }
            )
        }
    }

    /** 创建 SimultaneousTranslator 实例 */
    private fun startTranslator(token: String) {
        translator = SimultaneousTranslator(
            context = this,
            apiKey = token,
            onResult = { original, translated, isVadEnd, committed ->
                runOnUiThread {
                    // 收到非空 ASR 结果时重置无语音计时器
                    if (original.isNotBlank()) startSilenceTimeout()
                    if (original.isNotBlank()) {
                        val isLeftSpeaker = currentSpeakerLeft
                        // A result is final only when isVadEnd and committed are both true; every
                        // other non-blank result is an in-progress update of the current sentence.
                        val shouldCommit = isVadEnd == true && committed == true

                        // Same normalized text from the same side within 3 s of the last commit is
                        // dropped. The open bubble is released, but any text it already shows
                        // stays.
                        if (shouldCommit && isDuplicateTranslation(original, isLeftSpeaker)) {
                            AppLog.i(TAG, "Ignore duplicate completed translation: ${original.take(30)}")
                            pendingMergeIndex = -1
                            return@runOnUiThread
                        }

                        // A bubble is already open for this sentence. If that bubble is also the
                        // last committed one in this recording (chosen earlier by
                        // findMergeTargetIndex), the result is appended to the cached committed
                        // text rather than to the bubble's current text, so successive partials
                        // replace the tail instead of piling up. Example: committed "hello",
                        // partials "how" then "how are you" show "hello how" then "hello how are
                        // you".
                        val existingIndex = pendingMergeIndex
                        if (existingIndex != -1 && existingIndex < chatItems.size) {
                            val item = chatItems[pendingMergeIndex]
                            if (pendingMergeIndex == lastCommitIndex && lastCommitSessionId == sessionId) {
                                item.originalText = mergeSpokenText(lastOriginalText, original)
                                item.translatedText = mergeSpokenText(lastTranslatedText, translated)
                            } else {
                                // Otherwise the bubble simply shows the latest result.
                                item.originalText = original
                                item.translatedText = translated
                            }
                            chatAdapter.refreshItem(pendingMergeIndex)
                        } else {
                            // 尝试把连续说话合并到最近一条气泡
                            val mergeIdx = findMergeTargetIndex(isLeftSpeaker)
                            if (mergeIdx != -1) {
                                val item = chatItems[mergeIdx]
                                item.originalText = mergeSpokenText(item.originalText, original)
                                item.translatedText = mergeSpokenText(item.translatedText, translated)
                                pendingMergeIndex = mergeIdx
                                chatAdapter.refreshItem(mergeIdx)
                                AppLog.i(TAG, "Merge continuous speech into previous item index=$mergeIdx")
                            } else {
                                // The id comes from the current time in milliseconds; records
                                // loaded from the database use "db_" ids instead.
                                val item = DialogTranslationItem(
                                    id = "item_${System.currentTimeMillis()}",
                                    originalText = original,
                                    translatedText = translated,
                                    isLeft = isLeftSpeaker
                                )
                                chatItems.add(item)
                                pendingMergeIndex = chatItems.size - 1
                                chatAdapter.appendItem(item)
                            }
                        }
                        // The list scrolls to the last bubble even when an earlier bubble was the
                        // one updated.
                        mBinding.rvChatList.smoothScrollToPosition(chatItems.size - 1)

                        // 句子真正结束时，更新本次录音会话的「上次提交」缓存并落库
                        if (shouldCommit) {
                            // Every branch above leaves pendingMergeIndex pointing at a valid
                            // bubble, so this read is in range. The bubble is closed, cached as
                            // the last commit, saved, and then spoken.
                            val item = chatItems[pendingMergeIndex]
                            pendingMergeIndex = -1
                            rememberLastCommit(item, chatItems.indexOf(item))
                            persistItem(item)

                            // 监听 commit 后，自动播放翻译内容
                            val targetLang = if (item.isLeft) rightLanguage else leftLanguage
                            playTranslatedAudio(item.translatedText, targetLang, item)
                        }
                    }
                }
            },
            onError = { message ->
                runOnUiThread {
                    AppLog.e(TAG, "Translator error: $message")
                    handleAsrError(message)
                }
            },
            onUntranslatedFinal = { text ->
                runOnUiThread { fallbackTranslate(text, currentSpeakerLeft) }
            }
        ).also { trans ->
            trans.setOnVolumeUpdateListener { volume ->
                runOnUiThread { updateWaveVolume(volume.toFloat()) }
            }
            // Set right after construction, before start has ever been called; startRecording
            // checks only this flag and then uses translator!!.
            translatorReady = true
        }
    }

    /**
     * Returns early when the layout has no toolbar. The right icon toggles edit mode with a 48 dp
     * minimum touch size and 10 dp padding; at density 3.0 that is 144 px and 30 px.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar == null) return
        findViewById<ImageView?>(R.id.img_back)?.setOnClickListener { handleBackAction() }
        findViewById<View?>(R.id.toolbar_back)?.setOnClickListener { handleBackAction() }

        findViewById<ImageView?>(R.id.img_right)?.apply {
            visibility = View.VISIBLE
            setImageResource(SkinManager.img(R.mipmap.home_dt_edit))
            val iconSize = (48 * resources.displayMetrics.density).toInt()
            minimumWidth = iconSize
            minimumHeight = iconSize
            val pad = (10 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener {
                if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
                onEditToggleClick()
            }
        }
    }

    /**
     * In edit mode, back leaves edit mode instead of closing the screen. The back-press callback
     * registered in initView follows the same rule.
     */
    private fun handleBackAction() {
        if (chatAdapter.isEditMode) {
            exitEditMode()
        } else {
            finish()
        }
    }

    /**
     * loadChatHistory and loadAiAccessConfig both start IO coroutines and report back to the main
     * thread.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        refreshLanguageLabels()
        loadChatHistory()
        loadAiAccessConfig()
    }

    /**
     * Creates chatAdapter, sets up the wave view and installs the back-press rule that
     * handleBackAction also follows.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.home_func_dialog_translation))
        setupToolbar()
        setupChatList()
        initTts()
        mBinding.overlayWaveView.setWaveColor(Color.parseColor("#0D73FD"))
        mBinding.overlayWaveView.setBaseLineRatio(0.4f)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (chatAdapter.isEditMode) {
                    exitEditMode()
                } else {
                    finish()
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        bindClickListeners()
    }

    private fun setupChatList() {
        // Tapping a bubble replays its translation in the other side's language.
        chatAdapter = DialogTranslationAdapter { item ->
            playTranslatedAudio(item.translatedText, if (item.isLeft) rightLanguage else leftLanguage, item)
        }
        mBinding.rvChatList.apply {
            adapter = chatAdapter
            layoutManager = LinearLayoutManager(this@HomeDialogTranslationActivity)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    /**
     * Every button passes through isClickThrottled. Each record button acts as a toggle for its
     * own side.
     */
    private fun bindClickListeners() {
        chatAdapter.onItemSelectChangeListener = {
            refreshSelectAllUi()
        }
        mBinding.btnEditExit.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            exitEditMode()
        }
        mBinding.btnEditSelectAll.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            toggleSelectAllItems()
        }
        mBinding.btnEditDelete.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            deleteSelectedItems()
        }
        mBinding.btnSwapLanguage.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            swapLanguages()
        }
        mBinding.tvLeftLanguage.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            openLanguagePicker(REQ_LANG_LEFT)
        }
        mBinding.tvRightLanguage.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            // The right picker gets the left language as "source_language"; the left picker gets
            // none.
            openLanguagePicker(REQ_LANG_RIGHT, leftLanguage)
        }
        // Tapping the side that is recording stops it. Tapping the other side goes straight to
        // startRecording, which switches sides without calling stopRecording.
        mBinding.btnRecordLeft.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            if (recordingLeft) {
                stopRecording() // 如果已经在录制，再次点击就是停止
            } else {
                startRecording(isLeft = true)
            }
        }
        mBinding.btnRecordRight.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            if (recordingRight) {
                stopRecording()
            } else {
                startRecording(isLeft = false)
            }
        }
        mBinding.btnStopRecording.setOnClickListener {
            if (isClickThrottled(CLICK_THROTTLE_MS)) return@setOnClickListener
            stopRecording()
        }
    }

    /**
     * A rejected tap does not move the window. Example: accepted at 1000 ms, a tap at 1200 ms is
     * rejected, and a tap at 1300 ms is accepted.
     */
    private fun isClickThrottled(intervalMs: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < intervalMs) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    private fun refreshLanguageLabels() {
        mBinding.tvLeftLanguage.text = leftLanguage
        mBinding.tvRightLanguage.text = rightLanguage
        mBinding.tvBtnLeftText.text = shortLanguageLabel(leftLanguage)
        mBinding.tvBtnRightText.text = shortLanguageLabel(rightLanguage)
    }

    /**
     * Examples: "中文(简体)" gives "中文", "English (US)" gives "英文", "Français" gives "Fran", and a
     * name shorter than four characters is kept whole.
     */
    private fun shortLanguageLabel(displayName: String): String {
        val trimmed = displayName.trim()
        if (trimmed.contains("中文") || trimmed.contains("普通话")) return "中文"
        if (trimmed.contains("英语") || trimmed.contains("English")) return "英文"
        return trimmed.take(4)
    }

    /**
     * Records become items with "db_" ids, and dbId is kept so deletion can find the rows. The
     * list is then handed to RefreshChatList on the main thread.
     */
    private fun loadChatHistory() {
        lifecycleScope.launch(Dispatchers.IO) {
            val records = DialogTranslationRepository.getInstance().getAllRecords()
            val items = records.map { entity ->
                DialogTranslationItem(
                    id = "db_${entity.id}",
                    originalText = entity.originalText,
                    translatedText = entity.translatedText,
                    isLeft = entity.isLeft,
                    dbId = entity.id
                )
            }
            withContext(Dispatchers.Main) { RefreshChatList(this@HomeDialogTranslationActivity, items).run() }
        }
    }

    /**
     * insertRecord writes the new row id into item.dbId from the IO thread. Until then dbId keeps
     * its initial value, and deleteSelectedItems passes only ids greater than zero.
     */
    private fun persistItem(item: DialogTranslationItem) {
        lifecycleScope.launch(Dispatchers.IO) { insertRecord(item) }
    }

    // ---- 录音 ----

    private fun startRecording(isLeft: Boolean) {
        // The silence timer is cancelled before any check. A not-ready translator shows a toast
        // and re-fetches the config; a missing permission opens the system prompt. In both cases
        // the user has to tap again.
        cancelSilenceTimeout()
        if (!translatorReady) {
            ToastUtils.showShort("语音引擎正在加载，请稍候...")
            loadAiAccessConfig()
            return
        }
        val permission = Manifest.permission.RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            micPermissionLauncher.launch(permission)
            return
        }
        // The flags are set before the asynchronous start, so a second tap on the same side takes
        // the stop path immediately.
        recordingLeft = isLeft
        recordingRight = !isLeft
        currentSpeakerLeft = isLeft
        asrRetryCount = 0
        sessionId++
        showRecordingOverlay()
        val currentLanguage = if (isLeft) leftLanguage else rightLanguage
        mBinding.tvRecordingHint.text = getString(R.string.dialog_translation_recording_please_speak, currentLanguage)
        // Playback is stopped before the microphone opens, and the open-bubble index is reset so
        // the first result of this recording never lands in an old bubble.
        stopPlaybackAndTts()
        pendingMergeIndex = -1

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The speaking side's language is the source and the other side's is the target. A
                // null result (the timeout case) or an exception clears the flags and hides the
                // overlay.
                val result = withTimeoutOrNull(START_TRANSLATION_TIMEOUT_MS) {
                    translator!!.start(currentLanguage, if (isLeft) rightLanguage else leftLanguage)
                }
                if (result == null) {
                    withContext(Dispatchers.Main) {
                        recordingLeft = false; recordingRight = false; hideRecordingOverlay()
                    }
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "Failed to start translator: ${e.message}")
                withContext(Dispatchers.Main) {
                    recordingLeft = false; recordingRight = false; hideRecordingOverlay()
                }
            }
        }
    }

    /**
     * The silence timer is cancelled even when nothing is recording. The UI resets at once, while
     * translator.stop runs on IO, bounded by 5 s; failures are logged and a timeout is ignored.
     */
    private fun stopRecording() {
        cancelSilenceTimeout()
        if (!recordingLeft && !recordingRight) return
        recordingLeft = false; recordingRight = false
        hideRecordingOverlay()

        lifecycleScope.launch(Dispatchers.IO) {
            withTimeoutOrNull(STOP_TRANSLATION_TIMEOUT_MS) {
                try {
                    translator!!.stop()
                } catch (e: Exception) {
                    AppLog.e(TAG, "Failed to stop translator: ${e.message}")
                }
            }
        }
    }

    /** 1s 无新翻译计时器：到时间自动结束本次录音 */
    private fun startSilenceTimeout() {
        silenceJob?.cancel()
        silenceJob = lifecycleScope.launch {
            delay(SILENCE_TIMEOUT_MS)
            if (recordingLeft || recordingRight) {
                AppLog.i(TAG, "1s timeout reached with no new translation activity after content recognized, auto exiting recording")
                stopRecording()
            }
        }
    }

    /** 取消 1s 计时器 */
    private fun cancelSilenceTimeout() {
        silenceJob?.cancel()
        silenceJob = null
    }

    // ---- 提交结果处理 ----

    /** 处理一句话/最后一句的翻译完成 */
    fun onTranslationCommitted(original: String, translated: String, isLeftSpeaker: Boolean) {
        if (original.isBlank()) return

        // 文本过滤拦截重复
        if (isDuplicateTranslation(original, isLeftSpeaker)) {
            AppLog.i(TAG, "Ignore duplicate commit translation: ${original.take(30)}")
            return
        }

        val item = DialogTranslationItem(
            id = "item_${System.currentTimeMillis()}",
            originalText = original,
            translatedText = translated,
            isLeft = isLeftSpeaker
        )
        chatItems.add(item)
        chatAdapter.appendItem(item)
        mBinding.rvChatList.smoothScrollToPosition(chatItems.size - 1)
        pendingMergeIndex = -1
        rememberLastCommit(item, chatItems.lastIndex)
        persistItem(item)

        // 监听 commit 后，触发翻译文本的播放
        val targetLang = if (isLeftSpeaker) rightLanguage else leftLanguage
        playTranslatedAudio(translated, targetLang, item)
    }

    /**
     * Stores normalized text so the cache compares equal to the normalizeWhitespace output in
     * isDuplicateTranslation; the session id ties the cache to the current recording.
     */
    private fun rememberLastCommit(item: DialogTranslationItem, index: Int) {
        lastOriginalText = normalizeWhitespace(item.originalText)
        lastTranslatedText = normalizeWhitespace(item.translatedText)
        lastCommitLeft = item.isLeft
        lastCommitTime = System.currentTimeMillis()
        lastCommitIndex = index
        lastCommitSessionId = sessionId
    }

    /** 查找可以合并连续说话的历史条目 — 连续说话合并 */
    private fun findMergeTargetIndex(isLeftSpeaker: Boolean): Int {
        // The last commit is reused only if its index is still in range, it came from this
        // recording and the same side, and at most 2.5 s have passed. Example: left commit at 10.0
        // s, left result at 12.0 s merges; at 13.0 s a new bubble is made.
        val total = chatItems.size
        if (lastCommitIndex in 0 until total) {
            if (lastCommitSessionId != sessionId) return -1
            if (lastCommitLeft != isLeftSpeaker) return -1
            val elapsed = System.currentTimeMillis() - lastCommitTime
            if (elapsed <= MERGE_WINDOW_MS) return lastCommitIndex
        }
        return -1
    }

    // ---- 语言切换 ----

    private fun openLanguagePicker(requestCode: Int, sourceLanguage: String? = null) {
        // The request code travels as an extra and is read back from the result in
        // onLanguageSelected.
        val intent = Intent(this, SelectLanguageActivity::class.java).apply {
            putExtra("request_code", requestCode)
            sourceLanguage?.let { putExtra("source_language", it) }
        }
        languagePickerLauncher.launch(intent)
    }

    /**
     * A left pick that forms an unsupported pair moves the right language to the first target the
     * registry lists for the new left code. A left name unknown to the registry leaves the right
     * side unchanged, and a right pick is taken as is.
     */
    private fun onLanguageSelected(data: Intent?) {
        val selected = data?.getStringExtra("selected_language") ?: return
        val target = data.getIntExtra("request_code", -1)
        when (target) {
            REQ_LANG_LEFT -> {
                leftLanguage = selected
                val targetCode = SimultaneousTranslationLangRegistry.displayToCode(selected)
                if (targetCode != null && !SimultaneousTranslationLangRegistry.isPairSupportedByDisplay(selected, rightLanguage)) {
                    val fallback = SimultaneousTranslationLangRegistry.targetCodesFor(targetCode).firstOrNull()
                    if (fallback != null) {
                        rightLanguage = SimultaneousTranslationLangRegistry.displayName(fallback) ?: rightLanguage
                    }
                }
            }
            REQ_LANG_RIGHT -> rightLanguage = selected
        }
        refreshLanguageLabels()
    }

    /** 交换左右语言（交换后的语言对需受支持） */
    private fun swapLanguages() {
        val oldLeft = leftLanguage
        val oldRight = rightLanguage
        if (oldLeft == oldRight) {
            ToastUtils.showShort(getString(R.string.simultaneous_translation_tips))
            return
        }
        // 校验交换后是否合法
        if (!SimultaneousTranslationLangRegistry.isPairSupportedByDisplay(oldRight, oldLeft)) {
            ToastUtils.showShort(getString(R.string.simultaneous_translation_tips2))
            return
        }
        mBinding.btnSwapLanguage.animate().rotationBy(180f).setDuration(300)
            .setInterpolator(DecelerateInterpolator()).start()
        leftLanguage = oldRight
        rightLanguage = oldLeft
        refreshLanguageLabels()
    }

    /** 从语种注册表初始化左右默认翻译语种 */
    private fun initLanguagePair() {
        val dict = SimultaneousTranslationLangRegistry
        val leftCode = dict.displayToCode(leftLanguage)
        val rightCode = dict.displayToCode(rightLanguage)
        // 优先保持用户已选的语种；不合法才回退到第一个合法组合
        if (leftCode != null && rightCode != null && dict.isPairSupported(leftCode, rightCode)) {
            leftLanguage = dict.displayName(leftCode) ?: leftLanguage
            rightLanguage = dict.displayName(rightCode) ?: rightLanguage
        } else {
            val first = dict.firstValidPair()
            if (first != null) {
                leftLanguage = first.first
                rightLanguage = first.second
            }
        }
        refreshLanguageLabels()
    }

    // ---- 编辑模式 ----

    private fun onEditToggleClick() {
        if (chatAdapter.isEditMode) exitEditMode() else enterEditMode()
    }

    /**
     * An empty list only shows a toast. Playback and recording are stopped first so no bubble
     * changes while items are being selected.
     */
    private fun enterEditMode() {
        if (chatItems.isEmpty()) { ToastUtils.showShort("暂无对话记录"); return }
        stopPlaybackAndTts(); stopRecording()
        chatAdapter.isEditMode = true
        animateEnterEditMode()
        refreshSelectAllUi()
    }

    internal fun exitEditMode() {
        chatAdapter.isEditMode = false
        animateExitEditMode()
        refreshSelectAllUi()
    }

    /**
     * Before layout, height is 0 and a 150 dp distance is used instead (450 px at density 3.0).
     * The bottom bar is hidden once its slide-out ends, and the edit bar slides in from the same
     * distance.
     */
    private fun animateEnterEditMode() {
        val bottom = mBinding.layoutBottomControl
        val editBar = mBinding.layoutEditBottomControl
        bottom.animate().cancel(); editBar.animate().cancel()
        val dist = if (bottom.height > 0) bottom.height.toFloat() else (150f * resources.displayMetrics.density)
        bottom.animate().translationY(dist).alpha(0f).setDuration(240)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) { bottom.visibility = View.GONE }
            }).start()
        editBar.visibility = View.VISIBLE; editBar.translationY = dist; editBar.alpha = 0f
        editBar.animate().translationY(0f).alpha(1f).setDuration(280)
            .setInterpolator(DecelerateInterpolator()).setListener(null).start()
    }

    /**
     * The mirror of animateEnterEditMode: the edit bar's height gives the distance, and the edit
     * bar is hidden once its slide-out ends.
     */
    private fun animateExitEditMode() {
        val bottom = mBinding.layoutBottomControl
        val editBar = mBinding.layoutEditBottomControl
        bottom.animate().cancel(); editBar.animate().cancel()
        val dist = if (editBar.height > 0) editBar.height.toFloat() else (150f * resources.displayMetrics.density)
        editBar.animate().translationY(dist).alpha(0f).setDuration(240)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) { editBar.visibility = View.GONE }
            }).start()
        bottom.visibility = View.VISIBLE; bottom.translationY = dist; bottom.alpha = 0f
        bottom.animate().translationY(0f).alpha(1f).setDuration(280)
            .setInterpolator(DecelerateInterpolator()).setListener(null).start()
    }

    /**
     * Selects all items unless all are already selected, in which case it clears the selection.
     */
    private fun toggleSelectAllItems() {
        val target = !chatAdapter.isAllSelected()
        chatAdapter.toggleSelectAll(target)
        refreshSelectAllUi()
    }

    /**
     * The icon and label reflect the adapter's state after every selection change.
     */
    internal fun refreshSelectAllUi() {
        val allSelected = chatAdapter.isAllSelected()
        mBinding.ivEditSelectAllIcon.setImageResource(
            if (allSelected) R.drawable.photo_select_circle else R.drawable.photo_unselect_circle
        )
        mBinding.tvEditSelectAllText.text = if (allSelected) "取消全选" else "全选"
    }

    private fun deleteSelectedItems() {
        val selected = chatAdapter.getSelectedItems()
        if (selected.isEmpty()) { ToastUtils.showShort("请选择要删除的记录"); return }
        // Nothing is removed until the user confirms in the dialog.
        DialogHelper.showConfirmCancelDialog(
            context = this,
            title = getString(R.string.dialog_translation_clear_chat_title),
            message = "是否确认删除选中的 ${selected.size} 条记录？",
            confirmText = getString(R.string.delete2),
            cancelText = getString(R.string.cancel),
            listener = object : DialogHelper.OnDialogActionListener {
                override fun onConfirm() {
                    // Only records already saved to the database have a positive id.
                    val ids = selected.map { it.dbId }.filter { it > 0 }
                    // Both the positive database ids and the full selected list are passed to
                    // DeleteSelectedRecords, which starts on the IO dispatcher.
                    lifecycleScope.launch(Dispatchers.IO) {
                        DeleteSelectedRecords(ids, this@HomeDialogTranslationActivity, selected).run()
                    }
                }
                override fun onCancel() {}
            }
        )
    }

    // ---- 音量波动 ----

    private fun updateWaveVolume(volume: Float) {
        mBinding.overlayWaveView.updateVolume(volume)
    }

    /**
     * Slides up from its own height, or from 300 dp before layout. The list's bottom padding grows
     * to 180 dp while the overlay shows; hideRecordingOverlay restores 12 dp on every side.
     */
    private fun showRecordingOverlay() {
        val overlay = mBinding.layoutRecordingOverlay
        overlay.animate().cancel()
        overlay.visibility = View.VISIBLE
        overlay.translationY = if (overlay.height > 0) overlay.height.toFloat() else 300f * resources.displayMetrics.density
        overlay.alpha = 0f
        overlay.animate().translationY(0f).alpha(1f).setDuration(280).setInterpolator(DecelerateInterpolator()).setListener(null).start()
        mBinding.overlayWaveView.setWaveAnimationRunning(true)
        val paddingTop = (12 * resources.displayMetrics.density).toInt()
        val paddingBottom = (180 * resources.displayMetrics.density).toInt()
        mBinding.rvChatList.setPadding(paddingTop, paddingTop, paddingTop, paddingBottom)
        if (chatItems.isNotEmpty()) mBinding.rvChatList.smoothScrollToPosition(chatItems.size - 1)
    }

    /**
     * Does nothing unless the overlay is visible, so repeated stop paths do not restart the
     * animation. At the end it restores translation and alpha, stops the wave and resets it.
     */
    private fun hideRecordingOverlay() {
        val overlay = mBinding.layoutRecordingOverlay
        if (overlay.visibility != View.VISIBLE) return
        overlay.animate().cancel()
        val dist = if (overlay.height > 0) overlay.height.toFloat() else (300f * resources.displayMetrics.density)
        overlay.animate().translationY(dist).alpha(0f).setDuration(240)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    overlay.visibility = View.GONE
                    overlay.translationY = 0f
                    overlay.alpha = 1f
                    mBinding.overlayWaveView.setWaveAnimationRunning(false)
                    mBinding.overlayWaveView.resetWave()
                    val bottomPad = (12 * resources.displayMetrics.density).toInt()
                    mBinding.rvChatList.setPadding(bottomPad, bottomPad, bottomPad, bottomPad)
                }
            }).start()
    }

    // ---- ASR 错误处理 ----

    private fun handleAsrError(message: String) {
        // Only messages containing "240069" during a recording get one retry per recording, since
        // startRecording resets asrRetryCount. After 600 ms the retry is dropped if recording has
        // stopped meanwhile. Any other error stops the recording.
        val wasRecording = recordingLeft || recordingRight
        val isTransient = message.contains("240069")
        if (wasRecording && isTransient && asrRetryCount < 1) {
            asrRetryCount++
            val restartLeft = currentSpeakerLeft
            AppLog.w(TAG, "Transient ASR error 240069, retry recording once")
            lifecycleScope.launch {
                delay(600)
                if (!recordingLeft && !recordingRight) return@launch
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        translator!!.stop()
                        // targetLang holds the speaking side's language and is passed as start's
                        // first argument, as in startRecording.
                        val targetLang = if (restartLeft) leftLanguage else rightLanguage
                        translator!!.start(targetLang, if (restartLeft) rightLanguage else leftLanguage)
                        withContext(Dispatchers.Main) {
                            recordingLeft = restartLeft; recordingRight = !restartLeft
                            mBinding.tvRecordingHint.text = getString(R.string.dialog_translation_recording_please_speak, targetLang)
                        }
                    } catch (e: Exception) {
                        AppLog.e(TAG, "Retry recording failed: ${e.message}")
                        withContext(Dispatchers.Main) {
                            recordingLeft = false; recordingRight = false; hideRecordingOverlay()
                        }
                    }
                }
            }
            return
        }
        stopRecording()
    }

    // ---- Qwen 兜底翻译 ----

    private fun fallbackTranslate(sourceText: String, isLeft: Boolean) {
        // Needs translatorReady because the LLM call uses apiKey, and applies the same duplicate
        // filter as commits.
        val trimmed = sourceText.trim()
        if (trimmed.isBlank() || !translatorReady) return
        if (isDuplicateTranslation(trimmed, isLeft)) {
            AppLog.i(TAG, "Ignore duplicate fallback translation: ${trimmed.take(30)}")
            return
        }
        val sourceDisplay = if (isLeft) leftLanguage else rightLanguage
        val targetDisplay = if (isLeft) rightLanguage else leftLanguage

        // The call runs on IO with a 5 s limit. A timeout, an exception or a blank reply is only
        // logged; otherwise the text is committed on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            var result = ""
            try {
                result = withTimeoutOrNull(FALLBACK_TRANSLATION_TIMEOUT_MS) {
                    translateWithQwen(trimmed, sourceDisplay, targetDisplay)
                } ?: ""
            } catch (e: Exception) {
                AppLog.e(TAG, "Qwen fallback translation failed: ${e.message}")
            }
            if (result.isBlank()) {
                AppLog.w(TAG, "Qwen translation failed to produce result for: $trimmed")
                return@launch
            }
            withContext(Dispatchers.Main) {
                onTranslationCommitted(trimmed, result, isLeft)
            }
        }
    }

    /**
     * Blocks the calling thread. It returns the trimmed content of the first choice, or "" when
     * any part of the response is missing.
     */
    private fun translateWithQwen(text: String, sourceDisplay: String, targetDisplay: String): String {
        val systemPrompt = (
            "You are a professional translation engine. " +
            "Translate the user's text from $sourceDisplay to $targetDisplay. " +
            "Output ONLY the translated text, with no quotes, no explanations, no extra punctuation."
        )
        val sysMsg   = Message.builder().role("system").content(systemPrompt).build()
        val userMsg  = Message.builder().role("user").content(text).build()
        val param    = GenerationParam.builder()
            .apiKey(apiKey)
            .model(AiModelConfigManager.llmModel)
            .messages(listOf(sysMsg, userMsg))
            .enableThinking(false)
            .resultFormat(GenerationParam.ResultFormat.MESSAGE)
            .build()
        val gen      = Generation()
        val callResult = gen.call(param)
        return callResult.output?.choices?.firstOrNull()?.message?.content?.toString()?.trim() ?: ""
    }

    // ---- DashScope TTS 合成 ----

    private fun playTranslatedAudio(text: String, targetLanguage: String, item: DialogTranslationItem) {
        if (text.isBlank()) return
        AppLog.i(TAG, "playAudio: start text='${text.take(20)}' lang=$targetLanguage activeId=$playbackId ttsJobActive=${ttsJob?.isActive}")

        // Android TTS playback never sets ttsJob, so a repeated request on that path always
        // restarts.
        if (ttsJob?.isActive == true && playingItem === item && playingText == text) {
            AppLog.i(TAG, "playAudio: skipped duplicate call for same item (still playing)")
            return
        }

        // stopPlayback cancels the old job and clears the old item, and audioPlayer.stop drops any
        // audio already queued.
        stopPlayback()
        ttsJob?.cancel()
        ttsJob = null
        audioPlayer.stop()

        playbackId++
        val myId = playbackId
        AppLog.d(TAG, "playAudio: new playbackId=$myId")

        playingItem = item
        playingText = text
        item.isPlaying = true
        val idx = chatItems.indexOf(item); if (idx != -1) chatAdapter.notifyItemChanged(idx)

        // A blank credential, or a language without a DashScope TTS type, goes straight to Android
        // TTS.
        val lang = SimultaneousTranslationLangRegistry.ttsLanguageType(targetLanguage)
        if (apiKey.isBlank() || lang == null) { speakWithAndroidTts(text, targetLanguage, item); return }

        ttsJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The uplink is muted while the speaker plays so the output is not sent to
                // recognition. Every exit (callback, exception, stopPlayback) unmutes it.
                translator?.setUplinkMutedForLocalSpeakerPlayback(true)
                val trimmedLang = targetLanguage.trim()
                // Cantonese in any of the three spellings gets KIKI; every other language gets
                // ELIAS.
                val voice = if (trimmedLang == "粤语" || trimmedLang == "粵語" || trimmedLang.equals("Cantonese", ignoreCase = true)) {
                    AudioParameters.Voice.KIKI
                } else {
                    AudioParameters.Voice.ELIAS
                }
                val conv  = MultiModalConversation()
                val param = MultiModalConversationParam.builder()
                    .apiKey(apiKey).model(AiModelConfigManager.ttsModel)
                    .text(text).voice(voice).languageType(lang).build()
                
                audioPlayer.setOutputRoute(AudioOutputRoute.PHONE_SPEAKER)
                // The callback unmutes the uplink and clears the playing state only while this
                // item is still playingItem, so a newer playback's state is never reset.
                audioPlayer.setCallbacks {
                    runOnUiThread {
                        translator?.setUplinkMutedForLocalSpeakerPlayback(false)
                        if (playingItem == item) { item.isPlaying = false; playingItem = null; playingText = ""; val i = chatItems.indexOf(item); if (i != -1) chatAdapter.notifyItemChanged(i) }
                    }
                }
                // The player starts before the stream request.
                audioPlayer.play()
                //真正发起 DashScope TTS 流式请求
                val flowable = conv.streamCall(param)
                AppLog.d(TAG, "[playback#$myId] streamCall started")

                var chunkCount = 0
                // Blocks this IO thread until the stream ends. ensureActive throws
                // CancellationException once the job is cancelled, which the catch ends quietly
                // with no fallback.
                flowable.blockingForEach { r ->
                    ensureActive()
                    // Chunks are skipped, not the stream, so a superseded job keeps reading until
                    // the stream ends or the job is cancelled.
                    if (this@HomeDialogTranslationActivity.playbackId != myId) {
                        AppLog.d(TAG, "[playback#$myId] playbackId mismatch (active=${this@HomeDialogTranslationActivity.playbackId}), skipping chunk")
                        return@blockingForEach
                    }
                    // Base64 audio is decoded. Only the first non-empty chunk is faded in over
                    // 24000 * 40 / 1000 = 960 samples, 40 ms at 24000 samples per second.
                    val audioData = r.output?.audio?.data
                    if (!audioData.isNullOrBlank()) {
                        val bytes = Base64.decode(audioData, Base64.DEFAULT)
                        if (bytes.isNotEmpty()) {
                            chunkCount++
                            if (chunkCount == 1) fadeInPcm(bytes, 24000 * 40 / 1000)
                            audioPlayer.enqueue(bytes)
                        }
                    }
                }
                // Tells the player no more chunks will come.
                audioPlayer.finishEnqueue()
                AppLog.d(TAG, "[playback#$myId] blockingForEach done, totalChunks=$chunkCount")
            } catch (e: Exception) {
                // Unmutes before the cancellation check so both exits restore the uplink.
                translator?.setUplinkMutedForLocalSpeakerPlayback(false)
                if (e is CancellationException) { AppLog.i(TAG, "DashScope TTS cancelled normally"); return@launch }
                AppLog.w(TAG, "DashScope TTS failed: ${e.message}, falling back to Android TTS")
                withContext(Dispatchers.Main) { speakWithAndroidTts(text, targetLanguage, item) }
            }
        }
    }

    /** 对首个 PCM 分片开头的若干采样做线性淡入 */
    private fun fadeInPcm(pcmBytes: ByteArray, fadeSampleCount: Int) {
        // Little-endian 16-bit samples get gain i / actualFade, rising from 0. With 960 fade
        // samples, a sample of 10000 at i = 480 becomes 5000. A 200-byte chunk has 100 samples, so
        // the fade covers those 100.
        val totalSamples = pcmBytes.size / 2
        val actualFade = minOf(totalSamples, fadeSampleCount)
        for (i in 0 until actualFade) {
            val pos = i.toFloat() / actualFade
            val lo = pcmBytes[i * 2].toInt() and 0xFF
            val hi = pcmBytes[i * 2 + 1].toInt()
            val sample = ((hi shl 8) or lo).toShort()
            val faded = (sample * pos).toInt().coerceIn(-32768, 32767)
            pcmBytes[i * 2] = (faded and 0xFF).toByte()
            pcmBytes[i * 2 + 1] = ((faded shr 8) and 0xFF).toByte()
        }
    }

    // ---- Android TTS 兜底 ----

    private fun initTts() {
        // The progress listener is attached only after a successful init.
        tts = TextToSpeech(this) { status ->
            ttsReady = (status == TextToSpeech.SUCCESS)
            if (ttsReady) tts?.setOnUtteranceProgressListener(PlaybackListener())
        }
    }

    /** 根据 utteranceId（pos_ 前缀）更新对应条目的播放状态 */
    fun onUtteranceFinished(utteranceId: String?, isPlaying: Boolean) {
        if (utteranceId?.startsWith("pos_") == true) {
            val pos = utteranceId.substring(4).toIntOrNull() ?: return
            if (pos in chatItems.indices) { chatItems[pos].isPlaying = isPlaying; chatAdapter.notifyItemChanged(pos) }
        }
    }

    /**
     * Fails with a toast and a cleared state when the engine is not ready, the name has no code,
     * or locale data is missing or unsupported.
     */
    private fun speakWithAndroidTts(text: String, targetLanguage: String, item: DialogTranslationItem?) {
        val localTts = tts
        if (localTts == null || !ttsReady) {
            AppLog.w(TAG, "Android TTS not ready, target language: $targetLanguage")
            ToastUtils.showShort("本地系统语音包未就绪")
            clearPlayingState(item)
            return
        }
        val lang = SimultaneousTranslationLangRegistry.displayToCode(targetLanguage) ?: run { clearPlayingState(item); return }

        // The registry code is used as a BCP 47 language tag for the locale.
        val langResult = localTts.setLanguage(Locale.forLanguageTag(lang))
        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            AppLog.w(TAG, "Android TTS does not support language: $lang (result=$langResult)")
            ToastUtils.showShort("本地系统暂无该语种语音包")
            clearPlayingState(item)
            return
        }
        AppLog.i(TAG, "Android TTS play: $lang $text")
        // Takes audio focus and mutes the uplink before speaking. PlaybackListener undoes both in
        // onDone and onError, and an immediate ERROR undoes them here.
        requestAudioFocus()
        translator?.setUplinkMutedForLocalSpeakerPlayback(true)

        // 使用条目位置作为 utteranceId，便于回调时定位条目
        val utteranceId = if (item != null) {
            val pos = chatItems.indexOf(item)
            if (pos != -1) "pos_$pos" else "tts_${System.currentTimeMillis()}"
        } else {
            "tts_${System.currentTimeMillis()}"
        }

        // QUEUE_FLUSH drops any speech still queued from an earlier call.
        val speakResult = localTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        if (speakResult == TextToSpeech.ERROR) {
            translator?.setUplinkMutedForLocalSpeakerPlayback(false)
            onUtteranceFinished(utteranceId, false)
            abandonAudioFocus()
        }
    }

    /**
     * Only clears the state for the current playing item, so a call for an old item cannot reset
     * newer playback.
     */
    private fun clearPlayingState(item: DialogTranslationItem?) {
        if (item == null || playingItem !== item) return
        item.isPlaying = false; playingItem = null; playingText = ""
        val i = chatItems.indexOf(item); if (i != -1) chatAdapter.notifyItemChanged(i)
    }

    // ---- 音频焦点 ----

    private fun requestAudioFocus() {
        // One request is held at a time; a second call while it is held does nothing. The result
        // is only logged.
        if (audioFocusRequest != null) return
        val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(attrs).build()
        val result = audioManager.requestAudioFocus(audioFocusRequest!!)
        AppLog.d(TAG, "requestAudioFocus result=$result")
    }

    /**
     * Clears the field even when abandoning throws, so the next requestAudioFocus builds a new
     * request.
     */
    private fun abandonAudioFocus() {
        val request = audioFocusRequest ?: return
        try {
            audioManager.abandonAudioFocusRequest(request)
        } catch (e: Exception) {
            AppLog.w(TAG, "abandonAudioFocusRequest: ${e.message}")
        }
        audioFocusRequest = null
    }

    /**
     * Unmutes, cancels streaming, stops system TTS and clears the playing bubble. It leaves ttsJob
     * set and the PCM queue intact; stopPlaybackAndTts also clears those.
     */
    private fun stopPlayback() {
        translator?.setUplinkMutedForLocalSpeakerPlayback(false)
        ttsJob?.cancel()
        tts?.stop()
        playingItem?.let { item -> item.isPlaying = false; val idx = chatItems.indexOf(item); if (idx != -1) chatAdapter.notifyItemChanged(idx); playingItem = null; playingText = "" }
    }

    /**
     * Called before recording and in edit mode, where queued PCM must be dropped as well.
     */
    private fun stopPlaybackAndTts() {
        stopPlayback()
        ttsJob = null
        audioPlayer.stop()
    }

    // ---- 文本过滤 ----

    /** 判断原文是否与上次提交重复 */
    private fun isDuplicateTranslation(original: String, isLeftSpeaker: Boolean): Boolean {
        // Example: last left commit "hello  world" at 10.0 s; left "hello world" at 12.5 s is a
        // duplicate, at 13.5 s it is not, and the same text from the right is never a duplicate.
        val normalized = normalizeWhitespace(original)
        if (normalized.isBlank()) return false
        return normalized == lastOriginalText
                && isLeftSpeaker == lastCommitLeft
                && System.currentTimeMillis() - lastCommitTime <= DUPLICATE_TEXT_WINDOW_MS
    }

    /** 合并连读文本，避免重复拼接出现“你好你好” */
    private fun mergeSpokenText(previous: String, incoming: String): String {
        // Examples: "你好" + "你好" gives "你好"; "hello" + "world" gives "hello world"; a blank
        // previous gives the trimmed incoming text.
        val previousText = previous.trim()
        val incomingText = incoming.trim()
        if (previousText.isBlank()) return incomingText
        if (incomingText.isBlank() || previousText.endsWith(incomingText)) return previousText
        return "$previousText $incomingText"
    }

    /**
     * Trims and collapses every run of whitespace to one space: "  a \n b " becomes "a b".
     */
    private fun normalizeWhitespace(text: String): String =
        text.trim().replace(Regex("\\s+"), " ")

    // ---- 生命周期 ----

    override fun onPause() { super.onPause(); AudioFocusManager.abandonFocus() }
    /**
     * Screen-level focus goes through AudioFocusManager, released in onPause and requested here;
     * it is separate from the audioFocusRequest used for system TTS.
     */
    override fun onResume() { super.onResume(); AudioFocusManager.requestTransientFocus() }

    /**
     * lifecycleScope is cancelled by now, so translator.stop runs in its own IO scope with the 5 s
     * limit.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelSilenceTimeout()
        audioPlayer.release()
        tts?.shutdown(); tts = null
        if (translatorReady) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    withTimeoutOrNull(STOP_TRANSLATION_TIMEOUT_MS) { translator?.stop() }
                } catch (e: Exception) {
                    AppLog.e(TAG, "Failed to stop translator on destroy: ${e.message}")
                }
            }
        }
    }

    /**
     * The TTS engine calls these off the main thread, so each hops to the UI thread. onStart marks
     * the bubble as playing, while onDone and onError clear it and release focus.
     */
    private inner class PlaybackListener : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
            runOnUiThread {
                requestAudioFocus()
                // 本地扬声器播放期间静音上行，避免播放声音进入识别
                translator?.setUplinkMutedForLocalSpeakerPlayback(true)
                onUtteranceFinished(utteranceId, true)
            }
        }

        override fun onDone(utteranceId: String) {
            runOnUiThread {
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
     * Clears the repository in the caller's context, then resets the list and stops playback on
     * Main.
     */
    internal suspend fun clearChat() {
        DialogTranslationRepository.getInstance().clearAll()
        withContext(Dispatchers.Main) {
            resetChatAdapter()
        }
    }

    /**
     * The cleared list is assigned to the adapter's data.
     */
    private fun resetChatAdapter() {
        chatItems.clear()
        chatAdapter.data = chatItems

        stopPlaybackAndTts()
        ToastUtils.showShort("已清空对话记录")
    }

    /**
     * The id returned by the repository becomes item.dbId, set from the IO coroutine started by
     * persistItem.
     */
    private suspend fun insertRecord(
        item: DialogTranslationItem,
    ) {
        item.dbId = DialogTranslationRepository.getInstance()
            .insertRecord(item.originalText, item.translatedText, item.isLeft)
    }
}

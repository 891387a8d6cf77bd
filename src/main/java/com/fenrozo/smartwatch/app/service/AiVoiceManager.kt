/*
 * Singleton hub that connects the glasses' voice stream over BLE to a multimodal dialog session,
 * holds the access credential and endpoint, and keeps device tone settings in step with the
 * server. init runs once: it registers on EventBus, restores a saved credential matching the user
 * language, then follows the connection state, wiring the BLE transport and tone sync on connect
 * and releasing the session on disconnect. ensureBleTransport routes the shared protocol through
 * an ack coordinator and hands received packets to the dispatcher on the main handler.
 * attachVoiceAssistant needs a known endpoint and fetches a credential first when there is none.
 * The token, endpoint and credentialLanguage are shared state that the assistant reads through
 * providers at call time, while the expiry task and the fetch waiters clear or complete it.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.aliyun.tongyi.dashscope.multimodal.Constant
import com.blankj.utilcode.util.Utils
import com.fenrozo.filetransfer.model.VOICE_SESSION_HEARTBEAT_PERIOD_MS
import com.fenrozo.filetransfer.model.VoiceStreamListener
import com.fenrozo.filetransfer.service.AiVoiceStreamHandler
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.filetransfer.service.Product26PacketDispatcher
import com.fenrozo.filetransfer.transport.TransportHook
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AckEvent
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.event.VisionDescribeCompletedEvent
import com.fenrozo.smartwatch.app.manager.AiModelConfigManager
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.security.AiAccessDecryptedConfig
import com.fenrozo.smartwatch.app.service.vision.VisionTransferPipeline
import com.fenrozo.smartwatch.app.ui.activities.debug.ChainedVoiceStreamListener
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordDebugPrefs
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceStreamRecorder
import com.fenrozo.smartwatch.app.ui.activities.debug.OpusEarTestDebugPrefs
import com.fenrozo.smartwatch.app.ui.activities.debug.OpusLocalEarTestPlayer
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.MultimodalDialogEndpoint
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.service.vision.VisionTtsVoiceResolver
import com.fenrozo.smartwatch.app.ui.activities.debug.DashScopeTtsStreamPlayer
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.DeviceMultimodalVoiceAssistant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton whose mutable fields are touched from the main handler, the IO scope and
 * EventBus background threads; only token and endpoint are marked volatile.
 */
object AiVoiceManager {

    private const val TAG = "AiVoiceManager"

    /**
     * Set true for the whole of a fallback TTS run and cleared when it ends; while true it counts
     * as an active session and as active fallback TTS, and it keeps the heartbeat loop running.
     */
    var visionTtsActive = false

    /**
     * Its listener is installed by attachVoiceAssistant and its transport by ensureBleTransport,
     * so it sends nothing until a device has connected.
     */
    internal val streamHandler = AiVoiceStreamHandler(null)

    /**
     * Non-null only between attachVoiceAssistant and releaseSession; attachVoiceAssistant returns
     * early while it is set, so only one session exists at a time.
     */
    internal var voiceAssistant: DeviceMultimodalVoiceAssistant? = null
    /**
     * One player shared by the fallback TTS path and the vision pipeline, so stopping it in one
     * place silences both.
     */
    internal val ttsPlayer = DashScopeTtsStreamPlayer()

    private const val PREF_NAME = "ai_voice_credential"
    private const val KEY_SNAPSHOT = "snapshot"
    /**
     * Used when the current device has no non-blank tone server code saved.
     */
    private const val FALLBACK_TTS_VOICE = "longxiaochun_v2"

    /**
     * Main-looper handler; the expiry timer, packet dispatch, the ack coordinator and every
     * session reattach run through it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Also the once-only guard for init; stays null until init, so methods that need it return
     * early before then.
     */
    var appContext: Context? = null
    val mutex = Mutex()
    /** Id of the assistant message being written in this round (updated in place while the reply streams). */
    var pendingUtteranceTimestamp: Long? = null
    /** Bumped by each credential fetch; answers of older fetches are dropped. */
    val accessConfigGeneration = AtomicInteger(0)
    /** The user language the current credential was fetched for. */
    var credentialLanguage: String? = null

    /** The file-transfer protocol (product 0x26) shared by the voice stream, vision transfers and imports. */
    val protocol = FileTransferProtocol()
    /**
     * Receives every incoming file-transfer packet once ensureBleTransport has installed the BLE
     * callback.
     */
    private val packetDispatcher = Product26PacketDispatcher(protocol, streamHandler)
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the others, including
     * the long-running connection-state collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * An empty string means no credential is held; buildMultimodalEndpoint and the expiry timer
     * both rely on that.
     */
    @Volatile
    private var token: String = ""
    /**
     * Set from a complete decrypted config or from a restored snapshot, and cleared only by
     * clearPersistedCredential.
     */
    @Volatile
    private var endpoint: MultimodalDialogEndpoint? = null
    /**
     * At most one pending expiry runnable; each schedule call removes the previous one before
     * posting a new one.
     */
    private var expiryTask: Runnable? = null
    /**
     * Callbacks waiting for a credential result, guarded by the list's own lock and drained all at
     * once by completeCredentialFetch.
     */
    private val fetchWaiters = mutableListOf<(Boolean) -> Unit>()
    private var transportMac: String? = null
    private var ackCoordinator: VoiceDialogStatusAckCoordinator? = null
    /**
     * Built lazily on the first transport setup and then kept across device changes.
     */
    private var visionPipeline: VisionTransferPipeline? = null

    /** Starts the hub once (from the Application): restores the saved credential and follows device connects. */
    fun init(context: Context) {
        if (appContext != null) return
        // The application context is held, so the singleton does not keep an Activity alive.
        appContext = context.applicationContext
        protocol.setGetTransferPurposeActivityCallback(TransferActiveCallback())
        // Registration enables the @Subscribe handlers below.
        EventBus.getDefault().register(this)
        scope.launch {
            // The credential is restored before collection starts, so the first connect already
            // sees a restored token and endpoint.
            restoreCredentialCache(resolveUserLang(context))
            GadgetsBleManager.currentDeviceConnectionState.collect { connected ->
                val mac = GadgetsBleManager.getCurrentDevice()?.macAddress
                // A connect reported with a blank address does nothing; a disconnect releases the
                // session on the main thread.
                if (connected && !mac.isNullOrBlank()) onDeviceConnected(mac) else if (!connected) withContext(Dispatchers.Main) { releaseSession() }
            }
        }
    }

    private suspend fun onDeviceConnected(mac: String) {
        val ctx = appContext ?: return
        // Transport wiring touches handler-owned state and runs on main; the tone sync then
        // continues on the IO coroutine.
        withContext(Dispatchers.Main) { ensureBleTransport(mac) }
        DeviceConnectToneSync(mac, ctx).run()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAckEvent(event: AckEvent) {
        // Forwards the device ack to the coordinator, which holds dialog-status frames until the
        // device acknowledges them.
        ackCoordinator?.onDeviceAckSuccessFromEventBus(event.macAddress)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onVoiceToneEvent(event: AIGlassesVoiceToneEvent) {
        val ctx = appContext ?: return
        val mac = event.macAddress ?: return
        // Ignored until init has run or when the event has no address; the recalibration itself
        // runs in the IO scope.
        scope.launch { VoiceToneRecalibration(event, mac, ctx).run() }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onVisionDescribeCompleted(event: VisionDescribeCompletedEvent) {
        val ctx = appContext ?: return
        // Only successful describes are handled; failed ones are dropped here.
        if (event.success) scope.launch { DescribeCompletedHandler(ctx, event).run() }
    }

    /** Routes the protocol over BLE to [mac]: dialog-status frames wait for the device's ack, received packets go to the dispatcher. */
    fun ensureBleTransport(mac: String) {
        // Same device with a coordinator already present means nothing to rebuild; switching
        // devices resets the old coordinator before replacing it.
        if (transportMac == mac && ackCoordinator != null) return
        transportMac = mac
        ackCoordinator?.reset()
        val ble = TransportHook { data -> GadgetsBleManager.writeData(mac, data, DataSendPriority.NORMAL, "AI语音") }
        val coordinator = VoiceDialogStatusAckCoordinator(mac, mainHandler, ble)
        ackCoordinator = coordinator
        // The protocol and the stream handler both send through the coordinator's wrapper rather
        // than the raw BLE hook.
        val hook = coordinator.wrappedTransport()
        protocol.setTransportHook(hook)
        streamHandler.setTransport(hook)
        // Packets are posted to the main looper so the dispatcher always runs on the main thread.
        GadgetsBleManager.setFileTransferPacketCallback { packet -> mainHandler.post { packetDispatcher.onDataReceived(packet) } }
        // The pipeline's providers read the token and the voice at call time, so later credential
        // refreshes reach it without a rebuild.
        if (visionPipeline == null) {
            visionPipeline = VisionTransferPipeline(
                scope = scope,
                apiKeyProvider = { getToken() },
                ttsPlayer = ttsPlayer,
                visionTtsVoice = { VisionTtsVoiceResolver.resolveForPlayback() },
                tryPlayVisionWithMultimodalDownstream = { text -> voiceAssistant?.trySpeakVisionDescriptionWithMultimodalDownstream(text) == true },
            ).also { it.attachToProtocol(protocol) }
        }
    }

    fun getToken(): String = token

    fun updateToken(credential: String) {
        // Whitespace is trimmed, so a blank credential becomes empty and counts as none held.
        token = credential.trim()
    }

    fun applyDecryptedConfig(config: AiAccessDecryptedConfig) {
        AiModelConfigManager.updateFromDecryptedConfig(config)
        // The endpoint is replaced only when all three endpoint parts are complete; otherwise the
        // previous endpoint stays in place.
        if (config.hasCompleteMultimodalEndpoints()) {
            endpoint = MultimodalDialogEndpoint(config.multimodalWsUrl!!.trim(), config.workspaceId!!.trim(), config.appId!!.trim())
        }
        // The translate URL is updated only when the config carries one.
        config.translateUrl?.let { SimultaneousTranslationLangRegistry.setTranslateUrl(it) }
    }

    /** Drops the credential 60 s before it expires; the next voice stream fetches a new one. */
    fun scheduleCredentialExpiry(expiresAtEpochSeconds: Long?) {
        expiryTask?.let { mainHandler.removeCallbacks(it) }
        expiryTask = null
        // A null expiry leaves no timer, so the token stays until it is cleared or replaced.
        if (expiresAtEpochSeconds == null) return
        // Example with a 60 s margin: an expiry of 10,000 s and a current time of 9,000,000 ms
        // gives (10,000 − 60) × 1000 − 9,000,000 = 940,000 ms.
        val delayMs = (expiresAtEpochSeconds - AiVoiceCredentialCache.EXPIRY_MARGIN_SECONDS) * 1000 - System.currentTimeMillis()
        val task = Runnable {
            AppLog.i(TAG, "voice credential expired, dropping it")
            // Only the token is dropped; the endpoint stays, so buildMultimodalEndpoint returns
            // null and the credential gate fetches again on the next stream start.
            token = ""
        }
        expiryTask = task
        // A deadline already past is clamped to 0, so the token is dropped on the next turn of the
        // main looper.
        mainHandler.postDelayed(task, delayMs.coerceAtLeast(0))
    }

    fun persistCredentialCache(config: AiAccessDecryptedConfig, userLang: String?) {
        val ctx = appContext ?: return
        // Requires applyDecryptedConfig to have set the endpoint first; without one nothing is
        // saved.
        val ep = endpoint ?: return
        val snapshot = AiVoiceCredentialSnapshot(
            userLang = userLang.orEmpty().trim(),
            credential = config.credential,
            wsUrl = ep.wsUrl,
            workspaceId = ep.workspaceId,
            appId = ep.appId,
            expiresAtEpochSeconds = config.expiresAtEpochSeconds,
            savedAtEpochSeconds = System.currentTimeMillis() / 1000,
        )
        // apply() writes asynchronously, so the snapshot may not be on disk yet when this returns.
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_SNAPSHOT, AiVoiceCredentialCache.encode(snapshot)).apply()
    }

    /** Takes the saved credential when it was fetched for [userLang] and has not expired. */
    private fun restoreCredentialCache(userLang: String): Boolean {
        val ctx = appContext ?: return false
        val raw = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SNAPSHOT, null)
        // A missing or undecodable snapshot returns false and leaves all state untouched.
        val snapshot = AiVoiceCredentialCache.decode(raw) ?: return false
        // Rejected when the snapshot was saved for another language or is past its usable time.
        if (!AiVoiceCredentialCache.isUsable(snapshot, userLang, System.currentTimeMillis() / 1000)) return false
        endpoint = MultimodalDialogEndpoint(snapshot.wsUrl, snapshot.workspaceId, snapshot.appId)
        credentialLanguage = snapshot.userLang
        updateToken(snapshot.credential)
        // This runs on the IO coroutine, so the expiry is posted to main, where expiryTask is
        // managed.
        mainHandler.post { scheduleCredentialExpiry(snapshot.expiresAtEpochSeconds) }
        return true
    }

    /**
     * Clears both the stored snapshot and the in-memory credential, then detaches the session.
     */
    fun clearPersistedCredential() {
        appContext?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)?.edit()?.remove(KEY_SNAPSHOT)?.apply()
        token = ""
        endpoint = null
        credentialLanguage = null
        releaseSession()
    }

    /** Fetches the AI access config (credential, endpoints, models); [onDone] hears whether a credential is held. */
    fun fetchCredential(onDone: (Boolean) -> Unit) {
        val gen: Int
        // The waiter is added and the generation bumped under one lock, so each waiter is
        // registered before its generation becomes current.
        synchronized(fetchWaiters) {
            fetchWaiters.add(onDone)
            gen = accessConfigGeneration.incrementAndGet()
        }
        // Each call launches its own fetch. Example: two quick calls get generations 1 and 2, and
        // whichever fetch calls completeCredentialFetch answers both waiters.
        scope.launch { with(AiAccessConfigFetcher) { fetchApiKeyAndSetup(gen) } }
    }

    fun completeCredentialFetch(success: Boolean) {
        // The list is copied and cleared under the lock, then called outside it, so a callback
        // that starts a new fetch adds to a fresh list.
        val waiters = synchronized(fetchWaiters) { fetchWaiters.toList().also { fetchWaiters.clear() } }
        AppLog.i(TAG, "credential fetch done: success=$success waiters=${waiters.size}")
        waiters.forEach { it(success) }
    }

    /**
     * Returns null when no token is held, even if an endpoint is known; the credential gate uses
     * this as its cached-credential test.
     */
    fun buildMultimodalEndpoint(): MultimodalDialogEndpoint? = endpoint?.takeIf { token.isNotEmpty() }

    /**
     * Never null: without a stored endpoint it falls back to the library's default websocket URL
     * with empty workspace and app ids.
     */
    fun resolveMultimodalEndpoints(): MultimodalDialogEndpoint =
        endpoint ?: MultimodalDialogEndpoint(Constant.baseWebsocketApiUrl, "", "")

    /** The multimodal voice id for the current device's tone (server code saved with the tone), else the default. */
    fun resolveMultimodalTtsVoiceForCurrentDevice(): String {
        // runBlocking blocks the calling thread until the database read returns; with no current
        // device the code is null.
        val code = runBlocking(Dispatchers.IO) {
            val mac = GadgetsBleManager.getCurrentDevice()?.macAddress ?: return@runBlocking null
            loadDeviceStatus(mac)?.aiVoiceToneServerCode
        }
        // A missing or blank code falls back to the default voice.
        return code?.trim()?.takeIf { it.isNotEmpty() } ?: FALLBACK_TTS_VOICE
    }

    /** Hands the glasses' voice stream to a multimodal session (behind the credential gate), or rejects it while no endpoint is known. */
    fun attachVoiceAssistant() {
        val ctx = appContext ?: return
        // Already attached: this is a no-op, so callers release first when they need a rebuild.
        if (voiceAssistant != null) return
        if (endpoint == null) {
            // Without an endpoint, incoming streams are rejected; a successful fetch retries the
            // attach on main, while a failed one leaves the reject listener in place.
            streamHandler.listener = MultimodalRejectListener(streamHandler)
            fetchCredential { ok -> if (ok) mainHandler.post { attachVoiceAssistant() } }
            return
        }
        val assistant = DeviceMultimodalVoiceAssistant(
            appContext = ctx,
            voiceHandler = streamHandler,
            multimodalEndpointProvider = ResolveMultimodalEndpointsRef(),
            apiKeyProvider = { getToken() },
            dialogMode = Constant.DialogMode.DUPLEX,
            onTranscript = { text, isFinal -> if (isFinal && text.isNotBlank()) scope.launch { appendUserUtterance(currentMac(), text) } },
            onAssistantResponseUpdate = { text -> scope.launch { insertAssistantReply(text, currentMac()) } },
            onAssistantResponseComplete = { text -> scope.launch { writeAssistantReply(text, currentMac()) } },
            multimodalTtsVoiceProvider = ResolveMultimodalTtsVoiceRef(),
            isFallbackTtsActive = FallbackTtsActiveProbe(this),
            onEmptyResponseFallback = { cmd -> scope.launch { EmptyResponseFallback(ctx, cmd, true).run() }; true },
        )
        voiceAssistant = assistant
        // The gate fetches a credential before a stream starts unless a token and endpoint are
        // both held.
        streamHandler.listener = VoiceStreamStartCredentialGate(
            delegate = withDebugListeners(ctx, assistant),
            mainHandler = mainHandler,
            voiceHandler = streamHandler,
            fetchBeforeStart = { done -> fetchCredential(done) },
            hasCachedCredential = { buildMultimodalEndpoint() != null },
        )
    }

    /** The debug switches add the device-audio recorder and the Opus ear test beside the assistant. */
    private fun withDebugListeners(ctx: Context, assistant: VoiceStreamListener): VoiceStreamListener {
        val extra = listOfNotNull(
            if (DeviceVoiceRecordDebugPrefs.isRecordEnabled(ctx)) DeviceVoiceStreamRecorder() else null,
            if (OpusEarTestDebugPrefs.isSpEnabled(ctx)) OpusLocalEarTestPlayer() else null,
        )
        // Example: with both switches on, the chain holds three listeners with the assistant
        // first; with neither, the assistant is used directly.
        return if (extra.isEmpty()) assistant else ChainedVoiceStreamListener(listOf(assistant) + extra)
    }

    /**
     * The stream handler's listener is left as it was; only the assistant is detached and
     * forgotten.
     */
    fun releaseSession() {
        voiceAssistant?.detach()
        voiceAssistant = null
    }

    /** The user language changed: fetch a credential for it, then attach a new session. */
    fun refreshVoiceAssistantAfterLanguageChanged(lang: String) {
        // Set before fetching, so applyAfterLanguageSynced stops re-triggering for the same
        // language.
        credentialLanguage = lang
        mainHandler.post { releaseSession() }
        // The attach is posted whether or not the fetch succeeds; with no endpoint it falls back
        // to the reject path.
        fetchCredential { mainHandler.post { attachVoiceAssistant() } }
    }

    /** Puts the language's default tone (server list) on the device's status; false when no tone list is had. */
    suspend fun syncDefaultToneForLanguage(mac: String, lang: String): Boolean {
        val tones = fetchGlassTones(lang) ?: return false
        // An unknown device gets a new status row keyed by its address.
        val status = loadDeviceStatus(mac) ?: DeviceStatus(macAddress = mac)
        // When the resolver finds no tone, it returns false and saves nothing.
        val resolved = DefaultToneResolver.resolve(status.aiVoiceTone, lang, tones) ?: return false
        status.aiVoiceTone = resolved.deviceValue
        status.aiVoiceToneServerCode = resolved.serverCode
        DeviceStatusRepository.getInstance().insertOrUpdate(status)
        return true
    }

    suspend fun applyAfterLanguageSynced(mac: String, lang: String) {
        AppLog.i(TAG, "language synced for $mac: $lang")
        // Refreshes only when the language differs from the one the current credential was fetched
        // for.
        if (credentialLanguage != lang) refreshVoiceAssistantAfterLanguageChanged(lang)
    }

    /** Saves the server code of the tone the device reports (matched by its device value) for [lang]. */
    suspend fun autoMatchAndSaveServerTone(mac: String, lang: String) {
        val status = loadDeviceStatus(mac) ?: return
        val tones = fetchGlassTones(lang) ?: return
        // Matches on trimmed device values; a null tone on the device matches a list entry whose
        // value is null, and no match saves nothing.
        val tone = tones.firstOrNull { it.value?.trim() == status.aiVoiceTone?.trim() } ?: return
        status.aiVoiceToneServerCode = tone.code?.trim()
        DeviceStatusRepository.getInstance().insertOrUpdate(status)
    }

    /**
     * Bridges the callback-based tone list request into a suspend call; the observer also receives
     * a per-language cache key.
     */
    private suspend fun fetchGlassTones(lang: String): List<GlassTone>? = suspendCancellableCoroutine { cont ->
        HttpHelper.getInstance().getGlassToneList(GlassToneCacheObserver(cont, "glass_tone_list_$lang", lang))
    }

    fun setBusy(source: String, busy: Boolean) {
        ackCoordinator?.setBusy(source, busy)
        // The "ftp" source also tells the assistant that a vision file transfer is running.
        if (source == "ftp") voiceAssistant?.setVisionFileTransferActive(busy)
    }

    /** Speaks [text] with the fallback TTS while the device session is kept alive. */
    fun speakText(text: String) {
        if (text.isBlank()) return
        // The same text is both saved to the chat and spoken, with no completion callback.
        scope.launch { runFallbackTts(text, text, null) }
    }

    suspend fun persistVisionImageToChat(context: Context, event: VisionDescribeCompletedEvent) {
        val mac = currentMac() ?: return
        // The image is stored as a user entry and the description as an assistant reply only when
        // it is not blank; with no device, nothing is stored.
        AiVoiceChatRepository.getInstance().appendUserVisionImage(mac, event.imagePath)
        if (event.descriptionText.isNotBlank()) AiVoiceChatRepository.getInstance().appendAssistantReply(mac, event.descriptionText)
    }

    private suspend fun persistVisionResult(text: String) {
        val mac = currentMac() ?: return
        if (text.isNotBlank()) writeAssistantReply(text, mac)
    }

    /**
     * A blank address is treated as no device.
     */
    private suspend fun currentMac(): String? = GadgetsBleManager.getCurrentDevice()?.macAddress?.takeIf { it.isNotBlank() }

    fun isVoiceSessionActive(): Boolean = voiceAssistant?.isSessionActive() == true || visionTtsActive

    fun isTtsActive(): Boolean = voiceAssistant?.isTtsActive() == true || isFallbackTtsActive()

    fun isFallbackTtsActive(): Boolean = visionTtsActive || ttsPlayer.isPlaying()

    /** Stops what the assistant is saying, as a user interruption. */
    fun interruptActiveSession() {
        // The fallback player stops first, then the assistant is told the user interrupted the
        // round.
        ttsPlayer.stop()
        voiceAssistant?.onUserRoundInterrupt(0)
    }

    fun cancelVisionTransferAfterDeviceFailed() {
        // Stops the device-side transfer, then the pipeline, then clears the assistant's transfer
        // flag.
        protocol.cancelTransfer()
        cancelVisionPipeline()
        voiceAssistant?.setVisionFileTransferActive(false)
    }

    fun cancelVisionPipeline() {
        visionPipeline?.stop()
    }

    fun setRecordDeviceAudioEnabled(context: Context, enabled: Boolean) {
        DeviceVoiceRecordDebugPrefs.setRecordEnabled(context, enabled)
        // The preference is saved before the reattach, so the new listener chain reads the new
        // value.
        reattachListeners()
    }

    fun setOpusEarTestEnabled(context: Context, enabled: Boolean) {
        OpusEarTestDebugPrefs.setSpEnabled(context, enabled)
        reattachListeners()
    }

    private fun reattachListeners() {
        // Release and attach run together on main, so no stream start sees a half-built listener
        // chain.
        mainHandler.post {
            releaseSession()
            attachVoiceAssistant()
        }
    }

    private suspend fun resolveUserLang(context: Context): String {
        return runCatching {
            AiAccessUserLangResolver.resolveUserLang(context)
        }.getOrElse {
            // If language resolution throws, the device configuration language is used instead.
            AiAccessUserLangResolver.configurationFallbackUserLang(context)
        }
    }

    private suspend fun loadDeviceStatus(mac: String): DeviceStatus? = withContext(Dispatchers.IO) {
        // The database read runs on IO whatever the caller's dispatcher is.
        DeviceStatusRepository.getInstance().getByMac(mac)
    }

    private suspend fun runFallbackTts(visionText: String, spoken: String, onComplete: (() -> Unit)?) {
        coroutineScope {
            try {
                visionTtsActive = true
                // Falls back to "en" when the language cannot be resolved.
                val userLang = runCatching {
                    AiAccessUserLangResolver.resolveUserLang(Utils.getApp())
                }.getOrDefault("en")

                ttsPlayer.stop()
                // Keeps the device session alive while the fallback TTS is playing
                val heartbeatJob = launch {
                    while (visionTtsActive) {
                        delay(VOICE_SESSION_HEARTBEAT_PERIOD_MS)
                        if (visionTtsActive) {
                            AppLog.d(TAG, "Sending fallback TTS session heartbeat to device")
                            streamHandler.sendSessionHeartbeat()
                        }
                    }
                }

                try {
                    // Marks the device as responding and saves the text to the chat before
                    // speaking.
                    voiceAssistant?.sendRespondingStatusForFallback()
                    persistVisionResult(visionText)
                    var ttsRetry = 0
                    val maxTtsRetries = 2
                    // At most two attempts: the first failure retries only after a connection
                    // reset; the second failure, or any other error, is rethrown.
                    while (ttsRetry < maxTtsRetries) {
                        try {
                            ttsPlayer.playSyncLongText(
                                getToken(),
                                spoken,
                                VisionTtsVoiceResolver.ttsLanguageTypeForLang(userLang),
                                VisionTtsVoiceResolver.resolveForPlayback(),
                                route = DashScopeTtsStreamPlayer.OutputRoute.PREFER_A2DP_THEN_SPEAKER
                            )
                            break
                        } catch (retryEx: Exception) {
                            ttsRetry++
                            val isConnectionReset = retryEx.message?.contains(
                                "Connection reset", ignoreCase = true
                            ) == true || retryEx.cause?.message?.contains(
                                "Connection reset", ignoreCase = true
                            ) == true

                            if (isConnectionReset && ttsRetry < maxTtsRetries) {
                                AppLog.w(TAG, "TTS fallback Connection reset，500ms 后重试 (attempt=$ttsRetry)")
                                delay(500)
                            } else {
                                throw retryEx
                            }
                        }
                    }
                } catch (ttsEx: Exception) {
                    AppLog.e(TAG, "general TTS fallback failed: ${ttsEx.message}", ttsEx)
                } finally {
                    // Runs after success or failure: it stops heartbeats, clears the flag,
                    // notifies the assistant, then calls back.
                    heartbeatJob.cancel()
                    visionTtsActive = false
                    voiceAssistant?.onFallbackTtsFinished()
                    onComplete?.invoke()
                }
            } catch (initEx: Exception) {
                // Covers failures before the inner try, such as stopping the player, and repeats
                // the cleanup that the finally block would otherwise have done.
                AppLog.e(TAG, "general TTS fallback initialization failed: ${initEx.message}", initEx)
                visionTtsActive = false
                voiceAssistant?.onFallbackTtsFinished()
                onComplete?.invoke()
            }
        }
    }

}

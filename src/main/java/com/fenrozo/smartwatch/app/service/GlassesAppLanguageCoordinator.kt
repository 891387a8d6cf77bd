/*
 * Keeps the language on a connected pair of glasses in line with the phone app's language and
 * applies the matching database and tone updates afterwards. On connect, onDeviceConnected
 * registers two per-mac signals, waits up to 8000 ms for the sync_end event and then up to 3000 ms
 * for a GET 0x1C reply, and then either restores the stored language or pushes the app language. A
 * reply with sourceFlag 1 marks the mac in skipPushMac so that the connect flow pushes nothing. An
 * app language change passes through onAppLanguageMaybeChanged, which compares it against a stored
 * snapshot and debounces it. syncAppLanguageToGlasses then maps the code against a cached or
 * server language list, sends SET 0x13, and completeAfterLanguagePushed persists the result and
 * may open the timbre page. All work runs in one IO coroutine scope, and the signal maps and
 * volatile fields are shared across threads.
 */
package com.fenrozo.smartwatch.app.service

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.mywatch.sdk.mybluetoothlib.DeviceDataSyncManager
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.db.repository.DeviceStatusRepository
import com.fenrozo.smartwatch.app.event.AssistantLanguageUiRefreshEvent
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantTimbreActivity
import com.fenrozo.smartwatch.network.manager.AuthManager
import com.fenrozo.smartwatch.network.model.auth.GlassLanguageResponse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.greenrobot.eventbus.EventBus

/**
 * Phone APP language <-> glasses language sync.
 *
 * Triggers:
 * 1. BT connected -> restore DB language + default tone
 * 2. Phone language changed while connected -> push + timbre page
 * 3. Set language in Settings (Activity) -> same as APP lang change
 *
 * On BLE connect: wait for data sync (sync_end), then push language.
 *
 * After any language change, complete side effects locally:
 * - save ai_voice_language to DB
 * - clear tone cache, fetch default tone and persist to DB
 */
object GlassesAppLanguageCoordinator {

    /** Connect flow: wait for GET 0x1C after sync_end before push / tone sync. */
    const val LANGUAGE_RETURN_AFTER_SYNC_TIMEOUT_MS = 3000L

    /**
     * Never opens the timbre page; in this object it appears only in
     * shouldNavigateToTimbreAfterLanguageChange.
     */
    const val REASON_BEFORE_FACTORY_RESET = "before_factory_reset"
    /**
     * Device factory reset (GET 0x1C, sourceFlag==1): device is authority — adopt lang from packet;
     * do NOT send SET 0x13, do NOT show timbre.
     */
    const val REASON_DEVICE_FACTORY_RESET = "device_factory_reset"
    /** App language change on phone: push to glasses + show timbre page. */
    const val REASON_APP_LANG_CHANGED = "app_lang_changed"
    /**
     * Used by the connect flow when the database holds no language; it never opens the timbre
     * page, unlike REASON_MANUAL below.
     */
    const val REASON_DEVICE_CONNECTED = "device_connected"
    const val REASON_MANUAL = "manual"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and any later launches; IO
     * suits the database, network and callback waits.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Fetches the repository singleton on first access rather than when the object is initialised.
     */
    private val deviceStatusRepositoryLazy = lazy {
        loadDeviceStatusRepository()
    }
    private val deviceStatusRepository: DeviceStatusRepository
        get() = deviceStatusRepositoryLazy.value
    /**
     * One pending signal per mac. The sync_end listener completes it, and the await's finally
     * block or a disconnect removes it; registering the same mac again replaces the earlier
     * deferred.
     */
    private val initialSyncSignals = ConcurrentHashMap<String, CompletableDeferred<Unit>>()
    /**
     * Completed by any GET 0x1C reply through completeLanguageReturnSignal, whatever its
     * sourceFlag.
     */
    private val languageReturnSignals = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    private val syncEventListener = object : DeviceDataSyncManager.OnSyncEventListener {
        override fun onSyncEvent(eventType: String, macAddress: String) {
            // Only sync_end is handled. Removing before completing means each signal fires at most
            // once, and events for macs with no pending signal do nothing.
            when (eventType) {
                "sync_end" ->
                    initialSyncSignals.remove(macAddress)?.complete(Unit)
            }
        }
    }

    @Volatile
    private var lastLangChangeMillis = 0L
    @Volatile
    private var lastTriggeredAppLang: String = ""
    /**
     * Holds a single mac: a later factory-reset reply overwrites it, and a disconnect of that same
     * mac clears it.
     */
    @Volatile
    private var skipPushMac: String? = null
    /**
     * Guards the one-time listener registration in ensureSyncListenerRegistered.
     */
    @Volatile
    private var syncListenerRegistered = false

    /**
     * Does nothing unless the current device is connected. The first call with no stored snapshot
     * only records the code. Example: with snapshot "en" and the app now on "de" at t=1000, a sync
     * launches; a second "de" call at t=3000 is dropped; at t=7000 it launches again, because the
     * snapshot is only rewritten after a successful push.
     */
    fun onAppLanguageMaybeChanged(context: Context, hostActivity: Activity) {
        val macAddress = BluetoothManager.getInstance().currentDeviceMacAddress ?: return
        if (!GadgetsBleManager.isDeviceConnected(macAddress)) return
        val appLangCode = resolveAppLangCode(context)
        val snapshot = SPManager.getString("system_language", "")
        if (snapshot.isEmpty()) {
            saveAppLangSnapshot(appLangCode)
            return
        }
        if (appLangCode == snapshot) return
        val now = System.currentTimeMillis()
        // The debounce is needed because the snapshot still holds the old code until the launched
        // push completes.
        if (appLangCode == lastTriggeredAppLang && now - lastLangChangeMillis < 5000) {
            return
        }
        lastLangChangeMillis = now
        lastTriggeredAppLang = appLangCode
        scope.launch {
            syncAppLanguageToGlasses(context, macAddress, REASON_APP_LANG_CHANGED, hostActivity)
        }
    }

    /**
     * Both signals are registered before any suspension, so neither a sync_end nor a GET 0x1C
     * reply that arrives early is lost.
     */
    fun onDeviceConnected(context: Context, mac: String) {
        scope.launch {
            val syncDone = registerInitialSyncSignal(mac)
            // Register immediately on connect so GET 0x1C push is not missed while waiting for sync_end.
            val languageReturned = registerLanguageReturnSignal(mac)
            // Neither wait throws on timeout, so the flow continues without the event. A cancel
            // from onDeviceDisconnected does propagate, however, and ends this coroutine.
            awaitInitialSyncEnd(mac, syncDone)
            awaitFirstLanguageReturnAfterSync(mac, languageReturned)

            // True only when a sourceFlag 1 reply arrived for this mac during this connection and
            // has already been adopted.
            if (shouldSkipAppLanguagePush(mac)) {
                AppLog.i(
                    TAG,
                    "onDeviceConnected: skip SET 0x13 (device factory-reset language adopted) mac=$mac"
                )
                return@launch
            }
            // Restore the DB language first; without one, push the APP language.
            val status = deviceStatusRepository.getByMac(mac)
            val dbLang = status?.aiVoiceLanguage?.takeIf { it.isNotEmpty() }
            if (dbLang != null) {
                AppLog.i(TAG, "onDeviceConnected: restoring db lang=$dbLang mac=$mac")
                val restored = CompletableDeferred<Boolean>()
                BluetoothManager.getInstance().protocolService.setAiGlassesLanguage(dbLang) { success, message ->
                    if (!success) AppLog.w(TAG, "onDeviceConnected: lang restore failed: $message")
                    restored.complete(success)
                }
                // The tone is synced only when the device accepts the restore. The database
                // language is not rewritten, because it already holds dbLang.
                if (restored.await()) {
                    AiVoiceManager.syncDefaultToneForLanguage(mac, dbLang)
                }
            } else {
                syncAppLanguageToGlasses(context, mac, REASON_DEVICE_CONNECTED)
            }
        }
    }

    /**
     * Cancelling the pending deferreds makes a suspended connect flow for this mac throw
     * CancellationException, which ends it, since only timeouts are caught.
     */
    fun onDeviceDisconnected(mac: String) {
        if (skipPushMac == mac) {
            skipPushMac = null
        }
        initialSyncSignals.remove(mac)?.cancel()
        languageReturnSignals.remove(mac)?.cancel()
    }

    /**
     * GET 0x1C result — authority depends on [AIGlassesLanguageEvent.sourceFlag].
     *
     * - **sourceFlag != 1**: ignored, the APP stays authoritative.
     * - **sourceFlag == 1**: factory reset — DB/UI/tone follow device; do not SET 0x13; no timbre prompt.
     */
    suspend fun onDeviceLanguageReturned(mac: String, event: AIGlassesLanguageEvent) {
        // A factory-reset reply marks this mac before the wait is released; any GET 0x1C reply
        // ends the connect-flow wait, even one that is then ignored.
        if (isDeviceFactoryResetSourceFlag(event.sourceFlag)) {
            skipPushMac = mac
        }
        // Resumes awaitFirstLanguageReturnAfterSync. Outside the connect window no signal is
        // registered, so this does nothing.
        completeLanguageReturnSignal(mac)

        if (!isDeviceFactoryResetSourceFlag(event.sourceFlag)) {
            AppLog.d(
                TAG,
                "onDeviceLanguageReturned: ignore lang=${event.languageCode} flag=${event.sourceFlag} " +
                    "(app authoritative)"
            )
            return
        }
        adoptDeviceLanguageAfterFactoryReset(mac, event.languageCode)
    }

    /**
     * [sourceFlag] from GET 0x1C; **1 = device factory-reset flow** only.
     */
    fun isDeviceFactoryResetSourceFlag(sourceFlag: Int): Boolean =
        sourceFlag == 1

    /**
     * Device factory reset: persist GET 0x1C language, refresh UI, default tone; no SET 0x13.
     */
    private suspend fun adoptDeviceLanguageAfterFactoryReset(macAddress: String, deviceLangCode: String) {
        AppLog.i(
            TAG,
            "adoptDeviceLanguageAfterFactoryReset: mac=$macAddress lang=$deviceLangCode " +
                "(skip SET 0x13 this connection)"
        )
        skipPushMac = macAddress
        applyLanguageChangeSideEffects(macAddress, deviceLangCode)
        // Posted after the database and tone updates, so subscribers read the adopted language.
        EventBus.getDefault().post(AssistantLanguageUiRefreshEvent(macAddress))
    }

    /**
     * Resolve the APP language against the glasses language list and push it to the device.
     */
    suspend fun syncAppLanguageToGlasses(
        context: Context,
        mac: String,
        reason: String,
        hostActivity: Activity? = null
    ): Boolean {
        val appLangCode = resolveAppLangCode(context)
        AppLog.i(TAG, "syncAppLanguageToGlasses: reason=$reason appLang=$appLangCode mac=$mac")

        // When disconnected it records the snapshot without pushing and returns false, so later
        // change checks compare against this code.
        if (!GadgetsBleManager.isDeviceConnected(mac)) {
            saveAppLangSnapshot(appLangCode)
            return false
        }

        val languageList = getLanguageListFromCacheOrServer()
        // An empty or missing list gives "en". Otherwise the cached list is matched first, then a
        // fresh server list, then "en". Example: app "pt-BR" against a cached ["pt-PT","en"] gives
        // "pt-PT" by prefix.
        val deviceLangCode = when {
            languageList.isNullOrEmpty() -> "en"
            else -> findMatchingLanguage(appLangCode, languageList)
                ?: resolveDeviceLangCode(appLangCode, getLanguageListFromServer().orEmpty())
        }

        if (languageList.isNullOrEmpty()) {
            AppLog.w(TAG, "syncAppLanguageToGlasses: no language list, fallback en")
        } else {
            AppLog.i(TAG, "syncAppLanguageToGlasses: deviceLang=$deviceLangCode (appLang=$appLangCode)")
        }

        return pushLanguageToDevice(context, mac, appLangCode, deviceLangCode, reason, hostActivity)
    }

    /**
     * Sends SET 0x13 and hands the callback straight through; none of the database, tone or
     * snapshot updates run here, since completeAfterLanguagePushed performs those.
     */
    fun pushLanguageIfNeeded(
        mac: String,
        deviceLangCode: String,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        AppLog.i(TAG, "pushLanguageIfNeeded: SET 0x13 lang=$deviceLangCode mac=$mac")
        BluetoothManager.getInstance().protocolService.setAiGlassesLanguage(deviceLangCode, callback)
    }

    private suspend fun pushLanguageToDevice(
        context: Context,
        macAddress: String,
        appLangCode: String,
        deviceLangCode: String,
        reason: String,
        hostActivity: Activity?
    ): Boolean {
        val pushSucceeded = CompletableDeferred<Boolean>()
        // Bridges the callback into a suspension. On failure the snapshot stays old, so a later
        // onAppLanguageMaybeChanged retries the push.
        BluetoothManager.getInstance().protocolService.setAiGlassesLanguage(deviceLangCode) { success, message ->
            if (!success) {
                AppLog.e(TAG, "pushLanguageToDevice: failed: ${message ?: "unknown"}")
            }
            pushSucceeded.complete(success)
        }
        if (!pushSucceeded.await()) {
            return false
        }

        return completeAfterLanguagePushed(
            context = context,
            mac = macAddress,
            deviceLangCode = deviceLangCode,
            reason = reason,
            appLangSnapshot = appLangCode,
            hostActivity = hostActivity
        )
    }

    /**
     * After SET 0x13 is acknowledged (Activity flow or connect sync):
     * - default tone sync with device language
     * - timbre navigation for manual/app_lang_changed
     */
    suspend fun completeAfterLanguagePushed(
        context: Context,
        mac: String,
        deviceLangCode: String,
        reason: String,
        appLangSnapshot: String? = null,
        hostActivity: Activity? = null
    ): Boolean {
        // Any exception from the side effects or the navigation yields false. The snapshot is
        // saved only after the side effects succeed.
        return try {
            applyLanguageChangeSideEffects(mac, deviceLangCode)
            // A null snapshot leaves the stored app-language snapshot unchanged.
            appLangSnapshot?.let { saveAppLangSnapshot(it) }
            AppLog.i(TAG, "completeAfterLanguagePushed: success deviceLang=$deviceLangCode reason=$reason")
            if (hostActivity != null) {
                // Navigation shows a toast and starts an activity, so it switches to the main
                // thread from the IO scope.
                withContext(Dispatchers.Main) {
                    navigateToTimbreIfNeeded(hostActivity, reason)
                }
            }
            true
        } catch (error: Exception) {
            AppLog.e(TAG, "completeAfterLanguagePushed: error reason=$reason", error)
            false
        }
    }

    /**
     * hostActivity supplies only the string and the finishing check; the activity is started
     * through ActivityUtils.
     */
    fun navigateToTimbreIfNeeded(hostActivity: Activity, reason: String) {
        if (!shouldNavigateToTimbreAfterLanguageChange(reason)) return
        if (hostActivity.isFinishing || hostActivity.isDestroyed) {
            AppLog.w(TAG, "navigateToTimbreIfNeeded: skip, activity finishing reason=$reason")
            return
        }
        ToastUtils.showShort(hostActivity.getString(R.string.voice_assistant_language_changed_reselect_timbre))
        ActivityUtils.startActivity(HomeVoiceAssistantTimbreActivity::class.java)
    }

    /**
     * Unknown reasons fall through to false, so only the two listed reasons navigate.
     */
    fun shouldNavigateToTimbreAfterLanguageChange(reason: String): Boolean =
        when (reason) {
            REASON_APP_LANG_CHANGED,
            REASON_MANUAL -> true
            REASON_BEFORE_FACTORY_RESET,
            REASON_DEVICE_FACTORY_RESET,
            REASON_DEVICE_CONNECTED -> false
            else -> false
        }

    fun resolveAppLangCode(context: Context): String {
        // runCatching absorbs a missing resource, and a blank or missing value falls back to "en".
        val code = runCatching { context.getString(R.string.lang) }.getOrDefault("").trim()
        return code.ifBlank { "en" }
    }

    /**
     * Match APP locale to glasses language list; missing / no match → "en".
     */
    fun resolveDeviceLangCode(appLangCode: String, languageList: List<GlassLanguageResponse>): String {
        if (languageList.isEmpty()) {
            return "en"
        }
        return findMatchingLanguage(appLangCode, languageList) ?: "en"
    }

    /**
     * Exact value or language prefix match against glasses language list.
     */
    fun findMatchingLanguage(appLangCode: String, languageList: List<GlassLanguageResponse>): String? {
        if (appLangCode.isEmpty()) return null
        // An exact match ignoring case is tried first and returns the list's own spelling, for
        // example "en-us" gives "en-US".
        languageList.find { it.value.equals(appLangCode, ignoreCase = true) }?.let { return it.value }
        // Only the part before the first "-" is compared, so "zh-TW" matches the first list entry
        // starting "zh".
        val appLangPrefix = appLangCode.split("-")[0].lowercase()
        return languageList.find { it.value.split("-")[0].lowercase() == appLangPrefix }?.value
    }

    private suspend fun getLanguageListFromCacheOrServer(): List<GlassLanguageResponse>? {
        // The flag means a server list was fetched before. Cached JSON that is empty or cannot be
        // parsed returns null without asking the server, so the caller falls back to "en".
        if (SPManager.getBoolean("ai_glasses_system_language", false)) {
            val languagesJson = SPManager.getString("glass_languages", "")
            if (languagesJson.isEmpty()) {
                return null
            }
            return runCatching {
                val type = object : TypeToken<List<GlassLanguageResponse>>() {}.type
                Gson().fromJson<List<GlassLanguageResponse>>(languagesJson, type)
            }.getOrElse {
                AppLog.e(TAG, "getLanguageListFromCacheOrServer: parse failed", it)
                null
            }
        }
        return getLanguageListFromServer()
    }

    private suspend fun getLanguageListFromServer(): List<GlassLanguageResponse>? {
        val result = CompletableDeferred<List<GlassLanguageResponse>?>()
        // A success with null data caches an empty list and still sets the flag; the failure
        // callback or an unsuccessful response returns null and caches nothing.
        AuthManager.getInstance().getGlassLanguages(
            { response ->
                if (response.isSuccess) {
                    val list = response.data ?: emptyList()
                    saveLanguageList(list)
                    SPManager.putBoolean("ai_glasses_system_language", true)
                    result.complete(list)
                } else {
                    result.complete(null)
                }
            },
            { result.complete(null) }
        )
        return result.await()
    }

    internal fun registerInitialSyncSignal(macAddress: String): CompletableDeferred<Unit> {
        // Registers the sync listener on first use, so sync_end events are observed only from the
        // first connect onward.
        ensureSyncListenerRegistered()
        val signal = CompletableDeferred<Unit>()
        initialSyncSignals[macAddress] = signal
        return signal
    }

    internal suspend fun awaitInitialSyncEnd(macAddress: String, signal: CompletableDeferred<Unit>) {
        try {
            // DEFAULT_TIMEOUT_MS is 8000 ms; the finally block removes the entry so a late
            // sync_end finds nothing to complete.
            withTimeout(DEFAULT_TIMEOUT_MS) { signal.await() }
        } catch (_: TimeoutCancellationException) {
            AppLog.w(TAG, "awaitInitialSyncEnd: timeout mac=$macAddress")
        } finally {
            initialSyncSignals.remove(macAddress)
        }
    }

    internal fun registerLanguageReturnSignal(macAddress: String): CompletableDeferred<Unit> {
        val signal = CompletableDeferred<Unit>()
        languageReturnSignals[macAddress] = signal
        return signal
    }

    /**
     * Connect flow: GET 0x1C may arrive after sync. Wait up to 3s for first reply;
     * if not received, continue without it.
     */
    internal suspend fun awaitFirstLanguageReturnAfterSync(
        macAddress: String,
        signal: CompletableDeferred<Unit>
    ) {
        try {
            // A reply that arrived during the sync wait has already completed the signal, so no
            // extra wait occurs; with no reply, the flow waits 3000 ms more.
            if (!signal.isCompleted) {
                try {
                    withTimeout(LANGUAGE_RETURN_AFTER_SYNC_TIMEOUT_MS) { signal.await() }
                    AppLog.d(TAG, "awaitFirstLanguageReturnAfterSync: received GET 0x1C mac=$macAddress")
                } catch (_: TimeoutCancellationException) {
                    AppLog.d(
                        TAG,
                        "awaitFirstLanguageReturnAfterSync: no GET 0x1C within ${LANGUAGE_RETURN_AFTER_SYNC_TIMEOUT_MS}ms mac=$macAddress"
                    )
                }
            }
        } finally {
            // Removing the entry means replies after this window no longer affect the connect
            // flow.
            languageReturnSignals.remove(macAddress)
        }
    }

    /**
     * Test hook that acts like a GET 0x1C reply for mac, without the skip flag or adoption.
     */
    internal fun signalFirstLanguageReturnedForTest(mac: String) {
        completeLanguageReturnSignal(mac)
    }

    private fun completeLanguageReturnSignal(macAddress: String) {
        languageReturnSignals.remove(macAddress)?.complete(Unit)
    }

    internal fun setSuppressAppLanguagePushForTest(mac: String?) {
        // Test hook that sets or clears skipPushMac directly.
        skipPushMac = mac
    }

    /**
     * True when the device language was adopted after a factory reset on this connection of [mac].
     */
    fun shouldSkipAppLanguagePush(mac: String): Boolean =
        skipPushMac == mac

    fun saveAppLangSnapshot(appLangCode: String) {
        // Writes the same "system_language" key that onAppLanguageMaybeChanged compares against.
        SPManager.putString("system_language", appLangCode)
    }

    private suspend fun applyLanguageChangeSideEffects(macAddress: String, deviceLangCode: String) {
        // Order: store the language, clear the server tone code, then fetch the default tone. A
        // failed tone sync is only logged, and applyAfterLanguageSynced still runs.
        deviceStatusRepository.updateAiVoiceLanguage(macAddress, deviceLangCode)
        deviceStatusRepository.clearAiVoiceToneServerCode(macAddress)
        if (!AiVoiceManager.syncDefaultToneForLanguage(macAddress, deviceLangCode)) {
            AppLog.w(TAG, "applyLanguageChangeSideEffects: default tone sync failed lang=$deviceLangCode")
        }
        AiVoiceManager.applyAfterLanguageSynced(macAddress, deviceLangCode)
    }

    private fun loadDeviceStatusRepository(): DeviceStatusRepository =
        DeviceStatusRepository.getInstance()

    private fun saveLanguageList(languageList: List<GlassLanguageResponse>) {
        // A save failure is only logged, and the caller still uses the list it fetched.
        runCatching {
            val json = Gson().toJson(languageList)
            SPManager.putString("glass_languages", json)
        }.onFailure {
            AppLog.e(TAG, "saveLanguageList failed", it)
        }
    }

    private fun ensureSyncListenerRegistered() {
        // Double-checked locking: the volatile flag gives a lock-free fast path, and the
        // synchronized recheck adds the listener at most once.
        if (syncListenerRegistered) return
        synchronized(this) {
            if (!syncListenerRegistered) {
                GadgetsBleManager.addSyncEventListener(syncEventListener)
                syncListenerRegistered = true
            }
        }
    }

}

private const val TAG = "GlassesAppLanguage"

/** Connect flow: max wait for data sync end before continuing. */
private const val DEFAULT_TIMEOUT_MS = 8000L

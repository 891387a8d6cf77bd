/*
 * Shows the voice tones available for the connected glasses in a two-column grid, lets the user
 * pick one, and plays a sample of it. Loading goes from initData to loadGlassTones, which shows a
 * per-language cached list first and then refreshes it from the server. Every list passes through
 * updateToneList, which picks the selected tone from the stored voice assistant status. A tap goes
 * through applyTone, which either saves the tone locally or first sends it to the glasses and
 * saves it only on success. Two counters, toneRequestId and playbackGeneration, let late callbacks
 * from an older request or player be ignored.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantTimbreBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.sever.reponse.GlassTone
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.service.GlassesAppLanguageCoordinator
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.ui.adapter.VoiceAssistantTimbreAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.VoiceAssistantViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.network.utils.NetworkUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HomeVoiceAssistantTimbreActivity :
    BaseMvvmActivity<ActivityHomeVoiceAssistantTimbreBinding, VoiceAssistantViewModel>(
        R.layout.activity_home_voice_assistant_timbre
    ) {

    /**
     * initData reads this value, so initView must assign it first; otherwise the lateinit access
     * throws.
     */
    private lateinit var deviceMac: String

    private lateinit var timbreAdapter: VoiceAssistantTimbreAdapter

    /**
     * Holds the only player whose callbacks may act. It is set to null whenever playback is
     * stopped, completes or fails.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Bumped by each stopPlayback call. A prepared callback starts playback only if the value it
     * captured still matches.
     */
    private var playbackGeneration: Int = 0
    /**
     * Bumped by each applyTone call and by onDestroy, so setVoiceTone replies from an earlier tap,
     * or replies that arrive after destroy, are dropped.
     */
    private var toneRequestId = 0

    /**
     * Holds the last non-empty tone list from the cache or the server. It is reused to restore the
     * selection when setting a tone fails.
     */
    private var glassTones: List<GlassTone> = ArrayList()
    private var languageCode = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Starts from the app language. A non-blank language stored in the assistant status
        // overrides it, so the list follows the assistant's voice language rather than the UI
        // language.
        languageCode = GlassesAppLanguageCoordinator.resolveAppLangCode(this)
        mViewModel.loadVoiceAssistantStatus(deviceMac) { status ->
            val cached = status.aiVoiceLanguage?.trim()
            if (!cached.isNullOrEmpty()) {
                languageCode = cached
            }
            AppLog.i(
                TAG,
                "initData: tone list language=$languageCode (appLang=${GlassesAppLanguageCoordinator.resolveAppLangCode(this)})"
            )
            // 加载音色列表数据
            loadGlassTones(languageCode)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.voice_assistant_timbre))

        deviceMac = MySPUtils.getDeviceMac() ?: ""
        timbreAdapter = VoiceAssistantTimbreAdapter()
        // The adapter highlights the tapped tone before the glasses confirm it. With no network
        // nothing changes and only a toast appears.
        timbreAdapter.onItemClick = { tone ->
            if (checkNetwork()) {
                timbreAdapter.setSelected(tone)
                applyTone(tone)
            }
        }

        mBinding.recyclerView.layoutManager =
            GridLayoutManager(this, 2)
        mBinding.recyclerView.adapter = timbreAdapter
    }

    private fun checkNetwork(): Boolean {
        val hasNet: Boolean = NetworkUtils.isNetworkAvailable(this)
        if (!hasNet) {
            CommonUtils.setToastTextColorAndBackgroundColor(
                getString(R.string.no_network_available),
                this
            )
            return false
        }
        return true
    }

    /**
     * 先加载本地缓存，再请求后台加载音色列表数据
     */
    private fun loadGlassTones(
        language: String
    ) {
        // Each language has its own cache entry, so switching language never shows another
        // language's tones.
        val cacheKey = "glass_tones_$language"

        val cacheStr = SPManager.getString(cacheKey, "")
        // A cached list is shown right away. If parsing fails, the failure is logged and the
        // network request still goes ahead.
        if (cacheStr.isNotEmpty()) {
            try {
                val cacheType = object : TypeToken<List<GlassTone>>() {}.type
                val cachedTones: List<GlassTone>? = Gson().fromJson<List<GlassTone>>(cacheStr, cacheType)
                if (!cachedTones.isNullOrEmpty()) {
                    AppLog.i(TAG, "getGlassToneList: 加载本地缓存成功, size=${cachedTones.size}")
                    glassTones = cachedTones
                    updateToneList(cachedTones)
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "getGlassToneList: 解析本地缓存失败", e)
            }
        }

        // Offline, the cached list stays on screen, if there is one, and checkNetwork has already
        // shown its toast.
        if (!checkNetwork()) {
            return
        }

        HttpHelper.getInstance()
            .getGlassToneList(object : Observer<BaseResponse<List<GlassTone>>> {

                override fun onSubscribe(d: Disposable) {
                    AppLog.i(TAG, "正在加载音色列表数据")
                }

                override fun onError(e: Throwable) {
                    AppLog.e(TAG, "网络加载失败: ${e.message}")
                    // Only a host-resolution failure shows a toast. Other errors are only logged,
                    // and the cached list stays.
                    if (e.message?.contains("Unable to resolve host") == true) {
                        CommonUtils.setToastTextColorAndBackgroundColor(
                            getString(R.string.network_failed),
                            this@HomeVoiceAssistantTimbreActivity
                        )
                    }
                }

                override fun onNext(response: BaseResponse<List<GlassTone>>) {
                    AppLog.i(TAG, "音色列表数据加载成功")
                    // A failed or empty response leaves both the cache and the displayed list
                    // untouched, so a good cache is never replaced with nothing.
                    if (response.isSuccess()) {
                        val newTones = response.data
                        if (!newTones.isNullOrEmpty()) {
                            glassTones = newTones
                            // 更新本地缓存
                            try {
                                val jsonStr = Gson().toJson(newTones)
                                SPManager.putString(cacheKey, jsonStr)
                            } catch (e: Exception) {
                                AppLog.e(TAG, "getGlassToneList: 刷新缓存失败", e)
                            }
                            // 使用最新数据刷新 UI
                            updateToneList(newTones)
                        }
                    }
                }

                override fun onComplete() {
                    AppLog.i(TAG, "onComplete: 数据加载完成")
                }
            }, language)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    private fun playAudio(audioUrl: String) {
        stopPlayback()
        // Captured after stopPlayback has bumped the counter, so it identifies this player. Any
        // later stop makes the value stale.
        val generation = playbackGeneration
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setDataSource(audioUrl)
            player.setOnPreparedListener { mp ->
                if (generation == playbackGeneration && mediaPlayer === mp) {
                    mp.start()
                }
            }
            player.setOnCompletionListener { mp ->
                if (mediaPlayer === mp) {
                    mediaPlayer = null
                    releasePlayer(mp)
                }
            }
            player.setOnErrorListener { mp, what, extra ->
                AppLog.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                if (mediaPlayer === mp) {
                    mediaPlayer = null
                    releasePlayer(mp)
                }
                // Returning true marks the error as handled, so the completion listener is not
                // also called for this failure.
                true
            }
            player.prepareAsync()
        } catch (e: Exception) {
            AppLog.e(TAG, "playAudio failed: $audioUrl", e)
            // setDataSource can throw, for example on a malformed URL. The half-built player is
            // still released.
            if (mediaPlayer === player) {
                mediaPlayer = null
            }
            releasePlayer(player)
        }
    }

    private fun releasePlayer(player: MediaPlayer?) {
        if (player == null) return
        try {
            // Listeners are cleared first so that no callback from a player being released can
            // touch mediaPlayer.
            player.setOnPreparedListener(null)
            player.setOnCompletionListener(null)
            player.setOnErrorListener(null)
        } catch (e: Exception) {
            AppLog.e(TAG, "clear MediaPlayer listeners failed", e)
        }
        try {
            // stop throws if the player never reached a prepared state, which is expected here, so
            // the exception is ignored.
            player.stop()
        } catch (e: Exception) {
        }
        try {
            player.release()
        } catch (e: Exception) {
            AppLog.e(TAG, "release MediaPlayer failed", e)
        }
    }

    private fun stopPlayback() {
        // Invalidates any pending prepare before the current player is released.
        playbackGeneration++
        val player = mediaPlayer
        mediaPlayer = null
        releasePlayer(player)
    }

    override fun onDestroy() {
        // Any setVoiceTone reply still in flight is then ignored, because its requestId no longer
        // matches.
        toneRequestId++
        stopPlayback()
        super.onDestroy()
    }

    private fun updateToneList(
        tones: List<GlassTone>
    ) {
        // An empty list leaves whatever the adapter already shows.
        if (tones.isNullOrEmpty()) return

            // For example, with a blank stored server code and a stored value that matches the
            // third tone, the third tone is chosen and then saved together with its code below.
            mViewModel.loadVoiceAssistantStatus(deviceMac) { status ->
                // 先按 serverCode 匹配（忽略大小写），再按 value 匹配，都没有则选第一个
                val selectedTone =
                    tones.firstOrNull {
                        !status.aiVoiceToneServerCode.isNullOrBlank() &&
                            it.code?.trim().equals(status.aiVoiceToneServerCode?.trim(), ignoreCase = true)
                    } ?: tones.firstOrNull {
                        !status.aiVoiceTone.isNullOrBlank() &&
                            it.value?.trim() == status.aiVoiceTone?.trim()
                    } ?: tones.firstOrNull()

                timbreAdapter.setData(tones, selectedTone)

                // Backfills the server code for a tone matched by value or chosen by default, so
                // later lookups can match by code. A status that already has a code is never
                // rewritten here.
                if (selectedTone != null && status.aiVoiceToneServerCode.isNullOrBlank()) {
                    val value = selectedTone.value?.trim()
                    val code = selectedTone.code?.trim()
                    if (!value.isNullOrEmpty() && !code.isNullOrEmpty()) {
                        // 自动保存眼镜音色编号
                        mViewModel.upsertVoiceToneAndServerCode(deviceMac, value, code)
                        AppLog.i(TAG, "updateToneListUI: auto saved serverCode=$code, value=$value")
                    }
                }
            }
    }

    private fun applyTone(tone: GlassTone) {
        // Example: tapping tone A and then tone B gives ids 1 and 2. When A's reply arrives, 1
        // differs from 2, so the reply is dropped and B's dialog stays open.
        val requestId = ++toneRequestId
        stopPlayback()
        // Any running voice session is interrupted before the tone changes.
        if (AiVoiceManager.isVoiceSessionActive()) {
            AiVoiceManager.interruptActiveSession()
        }
        val toneValue = tone.value?.trim().orEmpty()
        val toneCode = tone.code?.trim()?.takeIf { it.isNotEmpty() }
        val url = tone.voiceUrl
        // In pure-local mode the tone is only stored for this device. Nothing is sent to the
        // glasses and no waiting dialog appears.
        if (PreferenceHelper.isVoiceTonePureLocal(deviceMac)) {
            mViewModel.upsertVoiceToneAndServerCode(deviceMac, toneValue, toneCode)
            CommonUtils.setToastTextColorAndBackgroundColor(
                getString(R.string.setting_voice_timbre_success),
                this
            )
            if (!url.isNullOrEmpty()) {
                playAudio(url)
            }
            return
        }

        val msg = getString(R.string.setting_voice_timbre)
        DialogHelper.showWaitingDialog(this, msg)
        // Only the trimmed value is sent to the glasses. The code is stored locally alongside it.
        mViewModel.aiGlassesService.setVoiceTone(toneValue) { success, errorMessage ->
            if (requestId != toneRequestId || isFinishing || isDestroyed) {
                return@setVoiceTone
            }
            DialogHelper.hideWaitingDialog()
            if (success) {
                CommonUtils.setToastTextColorAndBackgroundColor(
                    getString(R.string.setting_voice_timbre_success),
                    this
                )
                if (!url.isNullOrEmpty()) {
                    playAudio(url)
                }
                mViewModel.upsertVoiceToneAndServerCode(deviceMac, toneValue, toneCode)
            } else {
                val realError = errorMessage ?: "未知错误"
                AppLog.i(TAG, "setTimbre: 失败: $realError")
                // Show the stored tone as selected again.
                updateToneList(glassTones)
                CommonUtils.setToastTextColorAndBackgroundColor(
                    getString(R.string.setting_voice_timbre_failed),
                    this
                )
            }
        }
    }
}

/*
 * Runs a live speech translation screen: the user picks a source and a target language by display
 * name, each name is mapped to a short language code, and a translator started with those two
 * codes sends back recognized speech with its translation. The translator's callbacks move each
 * result onto the UI thread and fold it into a list of rows shown in a RecyclerView. Intermediate
 * results keep rewriting the current row, and a final result closes that row. The handlers share
 * the isTranslating flag, the chosen language names and the index of the row being refined.
 * Starting needs the microphone permission, which is requested through a launcher when it is
 * missing, and audio focus is requested on resume and released on pause.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantSimultaneousTranslationBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.home.TranslationItem
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapter.TranslationAdapter
import com.fenrozo.smartwatch.app.utils.AudioFocusManager
import com.fenrozo.smartwatch.app.utils.MySPUtils

/**
 * The lateinit fields below are assigned in initData; any handler that reads them before that
 * throws UninitializedPropertyAccessException.
 */
class HomeVoiceAssistantSimultaneousTranslationActivity :
    BaseActivity<ActivityHomeVoiceAssistantSimultaneousTranslationBinding>(R.layout.activity_home_voice_assistant_simultaneous_translation) {

    companion object

    // 百度翻译器实例
    private lateinit var translator: BaiduRealtimeTranslator
    /**
     * Holds the display name shown in the label, not a code; getLanguageCode converts it each time
     * the translator is started.
     */
    private lateinit var sourceLanguage: String
    private lateinit var targetLanguage: String
    private lateinit var languageMap: Map<String, String>
    private lateinit var translationAdapter: TranslationAdapter
    /**
     * Stays true while a language picker is open even though the translator was stopped, so the
     * picker's result handler knows it must start the translator again.
     */
    private var isTranslating = false
    /**
     * Registered as a property initializer so that it exists before the activity starts; on a
     * grant it starts the translator and swaps the start panel and tips for the sound-wave view,
     * as the direct start path does.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
            mBinding.llSimultaneousTranslationStart.visibility = View.GONE
            mBinding.txtSimultaneousTranslationTips.visibility = View.GONE
            mBinding.rlSoundWave.visibility = View.VISIBLE
            isTranslating = true
        } else {
            ToastUtils.showShort(getString(R.string.record_audio_permission_denied))
        }
    }
    /**
     * Handles the picker opened from either language label; the request_code the picker sends back
     * decides which side it updates.
     */
    private val languageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val selectedLanguage = result.data?.getStringExtra("selected_language")
            // A missing code defaults to -1, which matches neither branch, so neither language
            // changes and the translator is not restarted.
            val requestCode = result.data?.getIntExtra("request_code", -1) ?: -1
            selectedLanguage?.let {
                when (requestCode) {
                    1001 -> {
                        AppLog.i(TAG, "已选择源语言: $it")
                        setSourceLanguage(it)
                    }

                    1002 -> {
                        AppLog.i(TAG, "已选择目标语言: $it")
                        setTargetLanguage(it)
                    }
                }
            }
        } else if (isTranslating) {
            // A cancelled picker still restarts the translator with the unchanged languages,
            // because the click that opened the picker had stopped it.
            translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
        }
    }
    /**
     * Updates the label and the stored name together, so a later restart reads the same value the
     * user sees.
     */
    private fun setSourceLanguage(language: String) {
        mBinding.tsSourceLanguage.text = language
        sourceLanguage = language
        // 如果正在翻译，需要重新启动以应用新的语言设置
        if (isTranslating) {
            translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
        }
    }

    private fun setTargetLanguage(language: String) {
        mBinding.tsTargetLanguage.text = language
        targetLanguage = language
        // 如果正在翻译，需要重新启动以应用新的语言设置
        if (isTranslating) {
            translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
        }
    }

    /**
     * Rows shown in the list, in arrival order; each row is one utterance.
     */
    private val translationItems = mutableListOf<TranslationItem>()
    /**
     * Index of the row that intermediate results are still rewriting, or -1 when the next result
     * must start a new row.
     */
    private var currentItemIndex = -1

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Keys come from string resources, so they match the language names as displayed in the
        // current locale.
        languageMap = buildLanguageMap()
        mBinding.switchSimultaneousTranslation.isChecked = MySPUtils.isAISimultaneousTranslationSwitch()
        mBinding.txtSimultaneousTranslationLanguages.text =
            if (MySPUtils.isAISimultaneousTranslation()) getString(R.string.language_settings_type2) else getString(
                R.string.language_settings_type
            )
        // The starting languages are whatever text the layout puts in the two labels; they must be
        // keys of languageMap to give a code.
        sourceLanguage = mBinding.tsSourceLanguage.text.toString()
        targetLanguage = mBinding.tsTargetLanguage.text.toString()
        // 初始化适配器
        translationAdapter = TranslationAdapter()
        mBinding.rvSimultaneousTranslation.adapter = translationAdapter
        mBinding.rvSimultaneousTranslation.layoutManager = LinearLayoutManager(this)
        // 初始化翻译器，替换为您的百度API密钥
        translator = BaiduRealtimeTranslator(
            context = this,
            appId = "YOUR_APP_ID",
            appKey = "YOUR_API_KEY",
            onResult = { asrText, original, translation, type ->
                runOnUiThread {
                    // Types other than MID and FIN are ignored.
                    when (type) {
                        "MID" -> {
                            updateIntermediateItem(asrText, translation)
                        }

                        "FIN" -> {
                            updateFinalItem(original, translation)
                            // Reset even when updateFinalItem skipped a blank result, so the next
                            // MID result opens a new row and any row left with intermediate text
                            // stays as it was.
                            currentItemIndex = -1
                        }
                    }
                }
            },
            onError = { error ->
                runOnUiThread {
                    showToast(error)
                }
            }
        )
    }


    override fun initListener() {
        super.initListener()

        // A single listener handles all six views and branches on which view was clicked.
        val clickListener = View.OnClickListener { v ->
            when (v) {
                mBinding.switchSimultaneousTranslation -> {
                    MySPUtils.setAISimultaneousTranslationSwitch(mBinding.switchSimultaneousTranslation.isChecked)
                }

                mBinding.cardSimultaneousTranslationLanguages -> {
                    ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationLanguageSettingsActivity::class.java)
                }

                mBinding.tsSourceLanguage -> {
                    val intent = Intent(this, SelectLanguageActivity2::class.java)
                    intent.putExtra("request_code", 1001)
                    // The translator is stopped after the picker is launched; isTranslating is
                    // left true so languageLauncher restarts it when the picker returns.
                    languageLauncher.launch(intent)
                    if (isTranslating) {
                        translator.stop()
                    }
                }

                mBinding.tsTargetLanguage -> {
                    val intent = Intent(this, SelectLanguageActivity2::class.java)
                    intent.putExtra("request_code", 1002)
                    languageLauncher.launch(intent)
                    if (isTranslating) {
                        translator.stop()
                    }
                }

                mBinding.btnSimultaneousTranslationStart -> {
                    // With the permission already granted it starts at once; otherwise
                    // permissionLauncher asks for it and starts on a grant.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
                        mBinding.llSimultaneousTranslationStart.visibility = View.GONE
                        mBinding.txtSimultaneousTranslationTips.visibility = View.GONE
                        mBinding.rlSoundWave.visibility = View.VISIBLE
                        mBinding.tvPttHint.visibility = View.VISIBLE
                        isTranslating = true
                    } else {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }

                mBinding.tsSoundReception -> {
                    // Acts as a pause and play toggle: the icon and hint change first, then the
                    // translator stops or starts and the flag follows.
                    if (isTranslating) {
                        mBinding.tsSoundReception.setImageResource(SkinManager.img(R.mipmap.home_va_ts_pause))
                        mBinding.tvPttHint.visibility = View.VISIBLE
                        translator.stop()
                        isTranslating = false
                    } else {
                        mBinding.tsSoundReception.setImageResource(SkinManager.img(R.mipmap.home_va_ts_play))
                        mBinding.tvPttHint.visibility = View.GONE
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.RECORD_AUDIO
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            // Without the permission, the permission callback starts and sets isTranslating.
                            translator.start(getLanguageCode(sourceLanguage).toString(), getLanguageCode(targetLanguage).toString())
                            isTranslating = true
                        } else {
                            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    }
                }


            }
        }

        mBinding.apply {
            switchSimultaneousTranslation.setOnClickListener(clickListener)
            cardSimultaneousTranslationLanguages.setOnClickListener(clickListener)
            tsSourceLanguage.setOnClickListener(clickListener)
            tsTargetLanguage.setOnClickListener(clickListener)
            btnSimultaneousTranslationStart.setOnClickListener(clickListener)
            tsSoundReception.setOnClickListener(clickListener)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.voice_assistant_simultaneous_translation))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the translator whatever the flag says, so capture does not outlive the screen.
        translator.stop()
    }


    // 获取语言代码
    private fun getLanguageCode(languageName: String): String? {
        // Trimming lets labels with stray spaces still match; a name that is not in the map gives
        // null.
        return languageMap[languageName.trim()]
    }

    // 构建语言映射
    private fun buildLanguageMap(): Map<String, String> = mapOf(
        getString(R.string.language_settings_cn) to "zh", // 中文
        getString(R.string.language_settings_uk) to "en", // 英语
        getString(R.string.language_settings_zh) to "yue", // 粤语
        getString(R.string.language_settings_jp) to "jp", // 日语
        getString(R.string.language_settings_kr) to "kor", // 韩语
        getString(R.string.language_settings_fr) to "fra", // 法语
        getString(R.string.language_settings_es) to "spa", // 西班牙语
        getString(R.string.language_settings_th) to "th", // 泰语
        getString(R.string.language_settings_ara) to "ara", // 阿拉伯语
        getString(R.string.language_settings_ru) to "ru", // 俄语
        getString(R.string.language_settings_pt) to "pt", // 葡萄牙语
        getString(R.string.language_settings_de) to "de", // 德语
        getString(R.string.language_settings_it) to "it", // 意大利语
        getString(R.string.language_settings_el) to "el", // 希腊语
        getString(R.string.language_settings_nl) to "nl", // 荷兰语
        getString(R.string.language_settings_pl) to "pl", // 波兰语
        getString(R.string.language_settings_bul) to "bul", // 保加利亚语
        getString(R.string.language_settings_dan) to "dan", // 丹麦语
        getString(R.string.language_settings_fin) to "fin", // 芬兰语
        getString(R.string.language_settings_cs) to "cs", // 捷克语
        getString(R.string.language_settings_rom) to "rom", // 罗马尼亚语
        getString(R.string.language_settings_swe) to "swe", // 瑞典语
        getString(R.string.language_settings_hu) to "hu", // 匈牙利语
        getString(R.string.language_settings_vie) to "vie", // 越南语
        getString(R.string.language_settings_id) to "id", // 印尼语
        getString(R.string.language_settings_cat) to "cat",
        getString(R.string.language_settings_heb) to "heb", // 希伯来语
        getString(R.string.language_settings_hi) to "hi", // 印地语
        getString(R.string.language_settings_may) to "may", // 马来语
        getString(R.string.language_settings_nor) to "nor", // 挪威语
        getString(R.string.language_settings_ice) to "ice", // 冰岛语
        getString(R.string.language_settings_lav) to "lav", // 拉脱维亚语
        getString(R.string.language_settings_ben) to "ben", // 孟加拉语
        getString(R.string.language_settings_nep) to "nep", // 尼泊尔语
        getString(R.string.language_settings_afr) to "afr", // 南非荷兰语
        getString(R.string.language_settings_sk) to "sk", // 斯洛伐克语
        getString(R.string.language_settings_sin) to "sin",
        getString(R.string.language_settings_srp) to "srp", // 塞尔维亚语
        getString(R.string.language_settings_swa) to "swa", // 斯瓦希里语
        getString(R.string.language_settings_tr) to "tr", // 土耳其语
        getString(R.string.language_settings_ukr) to "ukr", // 乌克兰语
        getString(R.string.language_settings_arm) to "arm"  // 亚美尼亚语
    )

    /**
     * Back closes the screen directly; every other key returns false without calling super, so the
     * default Activity key handling is skipped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // 释放音频焦点（当Activity不在前台时）
        AudioFocusManager.abandonFocus()
    }


    override fun onResume() {
        super.onResume()
        // 请求音频焦点（当Activity进入前台时）
        AudioFocusManager.requestTransientFocus()
        // Reads the stored flag again each time the screen comes to the foreground, for example
        // after the settings screen opened from the card closes.
        mBinding.txtSimultaneousTranslationLanguages.text =
            if (MySPUtils.isAISimultaneousTranslation()) getString(R.string.language_settings_type2) else getString(
                R.string.language_settings_type
            )
    }

    private fun showToast(message: String) {
        ToastUtils.showShort(message)
    }


    // 更新或添加源语言项（中间结果处理）
    private fun updateIntermediateItem(asrText: String, translation: String) {
        // Blank recognized text is dropped, so no empty row is added and no existing row is
        // overwritten.
        if (asrText.isNotBlank()) {
            // The size check keeps a stale index from reading past the list. Example: with an
            // empty list, MID "hel" adds row 0 and sets the index to 0, MID "hello" rewrites row
            // 0, FIN rewrites row 0 and resets the index, and the next MID adds row 1.
            if (currentItemIndex != -1 && currentItemIndex < translationItems.size) {
                translationItems[currentItemIndex].apply {
                    sourceContent = asrText
                    targetContent = translation
                }
            } else {
                val item = TranslationItem(sourceContent = asrText, targetContent = translation)
                translationItems.add(item)
                // Remembers the new row so that the following MID results update it instead of
                // adding more rows.
                currentItemIndex = translationItems.size - 1
            }
            translationAdapter.apply { setData(translationItems) }
            mBinding.rvSimultaneousTranslation.smoothScrollToPosition(translationItems.size - 1)
        }
    }

    // 更新最终结果（最终结果处理）
    private fun updateFinalItem(asrText: String, translation: String) {
        // Uses the original text from the FIN callback as the source, in place of the intermediate
        // recognized text.
        if (asrText.isNotBlank()) {
            if (currentItemIndex != -1 && currentItemIndex < translationItems.size) {
                translationItems[currentItemIndex].apply {
                    sourceContent = asrText
                    targetContent = translation
                }
            } else {
                // A final result with no open row, such as FIN without a preceding MID, becomes
                // its own row; the index is not set here because onResult resets it to -1 right
                // after.
                translationItems.add(TranslationItem(sourceContent = asrText, targetContent = translation))
            }
            translationAdapter.apply { setData(translationItems) }
            mBinding.rvSimultaneousTranslation.smoothScrollToPosition(translationItems.size - 1)
        }
    }

}

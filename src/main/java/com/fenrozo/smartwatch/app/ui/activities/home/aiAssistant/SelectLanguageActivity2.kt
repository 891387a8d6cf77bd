/*
 * Shows a searchable list of languages and returns the one the user taps to the activity that
 * launched it. initData reads the caller's request code, fills allLanguages with a fixed set of
 * display names and localized names, copies them into filteredLanguages and hands that list to the
 * adapter. Each change in the search bar rebuilds filteredLanguages through filterLanguages and
 * passes it to the adapter again. A tap sends the item's localized name and the echoed request
 * code back with RESULT_OK and closes the screen, while the back key closes it without setting a
 * result.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.base.adapter.setOnItemClickListener
import com.fenrozo.smartwatch.app.databinding.ActivitySelectLanguageBinding
import com.fenrozo.smartwatch.app.model.home.LanguageItem
import com.fenrozo.smartwatch.app.ui.adapter.LanguageAdapter

class SelectLanguageActivity2 :
    BaseActivity<ActivitySelectLanguageBinding>(R.layout.activity_select_language) {
    // 适配器
    private val adapter = LanguageAdapter()

    // 全部语言列表
    private val allLanguages = mutableListOf<LanguageItem>()

    // 过滤后的语言列表
    private val filteredLanguages = mutableListOf<LanguageItem>()

    // 请求码
    private var requestCode = -1

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 获取请求码
        requestCode = intent.getIntExtra("request_code", -1)

        // 加载语言数据
        loadLanguages()

        // 配置语言列表
        mBinding.languageRecycler.apply {
            // The qualified reference is needed because inside apply a bare adapter would name the
            // RecyclerView's own property, assigning it to itself instead of the activity's
            // LanguageAdapter.
            layoutManager = LinearLayoutManager(this@SelectLanguageActivity2)
            adapter = this@SelectLanguageActivity2.adapter
        }

        // 设置数据
        filteredLanguages.addAll(allLanguages)
        // The same filteredLanguages object is passed here and on every search, and
        // filterLanguages clears and refills it in place before passing it again.
        adapter.updateData(filteredLanguages)
    }

    override fun initListener() {
        super.initListener()

        // 设置搜索监听器
        mBinding.searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null text becomes an empty string and surrounding spaces are trimmed, so a
                // query of only spaces shows the full list.
                val query = s?.toString()?.trim() ?: ""
                filterLanguages(query)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 设置语言选择监听器
        adapter.setOnItemClickListener(::onLanguageSelected)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 设置标题
        setTitle(getString(R.string.simultaneous_translation_select_language))
    }

    /**
     * 加载语言数据
     */
    private fun loadLanguages() {
        // 清空列表
        allLanguages.clear()

        // 添加支持的语言
        val languages = listOf(
            LanguageItem("中文（普通话）", getString(R.string.language_settings_cn)),
            LanguageItem("English (UK)", getString(R.string.language_settings_uk)),
            LanguageItem("粤语", getString(R.string.language_settings_zh)),
            LanguageItem("日本語", getString(R.string.language_settings_jp)),
            LanguageItem("한국어", getString(R.string.language_settings_kr)),
            LanguageItem("Français", getString(R.string.language_settings_fr)),
            LanguageItem("Español", getString(R.string.language_settings_es)),
            LanguageItem("ไทย", getString(R.string.language_settings_th)),
            LanguageItem("العربية (البحرين)", getString(R.string.language_settings_ara)),
            LanguageItem("Русский", getString(R.string.language_settings_ru)),
            LanguageItem("Português", getString(R.string.language_settings_pt)),
            LanguageItem("Deutsch", getString(R.string.language_settings_de)),
            LanguageItem("Italiano", getString(R.string.language_settings_it)),
            LanguageItem("Ελληνικά", getString(R.string.language_settings_el)),
            LanguageItem("Nederlands", getString(R.string.language_settings_nl)),
            LanguageItem("Polski", getString(R.string.language_settings_pl)),
            LanguageItem("Български", getString(R.string.language_settings_bul)),
            LanguageItem("Dansk", getString(R.string.language_settings_dan)),
            LanguageItem("Suomi", getString(R.string.language_settings_fin)),
            LanguageItem("Čeština", getString(R.string.language_settings_cs)),
            LanguageItem("Română", getString(R.string.language_settings_rom)),
            LanguageItem("Svenska", getString(R.string.language_settings_swe)),
            LanguageItem("Magyar", getString(R.string.language_settings_hu)),
            LanguageItem("Tiếng Việt", getString(R.string.language_settings_vie)),
            LanguageItem("Bahasa Indonesia", getString(R.string.language_settings_id)),
            LanguageItem("Català", getString(R.string.language_settings_cat)),
            LanguageItem("עברית", getString(R.string.language_settings_heb)),
            LanguageItem("हिन्दी", getString(R.string.language_settings_hi)),
            LanguageItem("Bahasa Melayu", getString(R.string.language_settings_may)),
            LanguageItem("Norsk", getString(R.string.language_settings_nor)),
            LanguageItem("Íslenska", getString(R.string.language_settings_ice)),
            LanguageItem("Latviešu", getString(R.string.language_settings_lav)),
            LanguageItem("বাংলা", getString(R.string.language_settings_ben)),
            LanguageItem("नेपाली", getString(R.string.language_settings_nep)),
            LanguageItem("Afrikaans", getString(R.string.language_settings_afr)),
            LanguageItem("Slovenčina", getString(R.string.language_settings_sk)),
            LanguageItem("සිංහල", getString(R.string.language_settings_sin)),
            LanguageItem("Srpski (Latin)",getString(R.string.language_settings_srp)),
            LanguageItem("Kiswahili (Tanzania)", getString(R.string.language_settings_swa)),
            LanguageItem("Türkçe", getString(R.string.language_settings_tr)),
            LanguageItem("Українська", getString(R.string.language_settings_ukr)),
            LanguageItem("Հայերեն", getString(R.string.language_settings_arm))
        )

        // 添加到全部语言列表
        allLanguages.addAll(languages)
    }

    /**
     * 过滤语言列表
     */
    private fun filterLanguages(query: String) {
        // Clearing first keeps matches from the previous query from piling up in the list.
        filteredLanguages.clear()

        if (query.isEmpty()) {
            filteredLanguages.addAll(allLanguages)
        } else {
            // Matching is a case-insensitive substring test on either name, and allLanguages order
            // is kept; for example "esp" keeps "Español" as long as its localized name doesn't
            // also get filtered out, since either field matching is enough. No match leaves an
            // empty list for the adapter.
            allLanguages.forEach { language ->
                if (language.sourceLanguageName.contains(query, ignoreCase = true) ||
                    language.targetLanguageName.contains(query, ignoreCase = true)
                ) {
                    filteredLanguages.add(language)
                }
            }
        }

        // 更新适配器
        adapter.updateData(filteredLanguages)
    }

    /**
     * 语言选择回调
     */
    private fun onLanguageSelected(item: LanguageItem, position: Int, view: View) {
        // 创建结果Intent
        val resultIntent = Intent()
        // The caller receives the localized target name, not the native display name, plus the
        // request code it sent so it can tell which selection this answers; that code is -1 when
        // the launching intent carried none.
        resultIntent.putExtra("selected_language", item.targetLanguageName)
        resultIntent.putExtra("request_code", requestCode)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * 处理返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes without calling setResult, so the caller gets the default canceled result
        // and no language extra. Any other key returns false, reporting it as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }
}

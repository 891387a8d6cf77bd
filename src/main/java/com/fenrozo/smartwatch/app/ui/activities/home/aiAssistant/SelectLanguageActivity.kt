/*
 * Shows a searchable list of translation languages and returns the picked one to the caller. The
 * caller's request code decides the list: the target-language request lists the targets valid for
 * the source language passed in the intent, and any other code lists all source languages.
 * initData builds allLanguages once. The search box rebuilds filteredLanguages from it on every
 * text change, and tapping an item finishes the page with a result intent.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.app.Activity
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
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.app.ui.adapter.LanguageAdapter

/**
 * 选择语言页：列表数据与「同声传译」支持的语言对由 [SimultaneousTranslationLangRegistry] 统一维护。
 */
class SelectLanguageActivity : BaseActivity<ActivitySelectLanguageBinding>(R.layout.activity_select_language) {

    companion object {
        const val REQUEST_CODE_SOURCE_LANGUAGE = 1001
        const val REQUEST_CODE_TARGET_LANGUAGE = 1002
        const val EXTRA_REQUEST_CODE = "request_code"
        const val EXTRA_SELECTED_LANGUAGE = "selected_language"
        const val EXTRA_SOURCE_LANGUAGE = "source_language"
    }

    private val adapter = LanguageAdapter()
    /**
     * -1 when the extra is absent; any value other than REQUEST_CODE_TARGET_LANGUAGE leads to the
     * source-language list.
     */
    private var requestCode: Int = -1
    private val allLanguages = mutableListOf<LanguageItem>()
    private val filteredLanguages = mutableListOf<LanguageItem>()

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Must be read before loadLanguages, which branches on it.
        requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1)
        loadLanguages()

        mBinding.languageRecycler.apply {
            layoutManager = LinearLayoutManager(this@SelectLanguageActivity)
            adapter = this@SelectLanguageActivity.adapter
        }

        // 初始化显示所有语言
        filteredLanguages.addAll(allLanguages)
        // filteredLanguages is the same list instance that filterLanguages later clears and
        // refills, passing it to updateData again each time.
        adapter.updateData(filteredLanguages)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.simultaneous_translation_select_language))
    }

    override fun initListener() {
        super.initListener()

        // 搜索功能
        mBinding.searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString()?.trim() ?: ""
                filterLanguages(query)
            }
        })

        adapter.setOnItemClickListener { item, position, view ->
            onLanguageSelected(item, position, view)
        }
    }

    private fun loadLanguages() {
        allLanguages.clear()

        // 目标语选择页按传入的源语言取可选目标语；其余情况列出全部源语言。
        val codes =
            if (requestCode == REQUEST_CODE_TARGET_LANGUAGE) {
                val sourceFromIntent = intent.getStringExtra(EXTRA_SOURCE_LANGUAGE)
                // The source arrives as a display name; a missing or blank name, or one
                // displayToCode cannot map, leaves the list empty.
                if (sourceFromIntent.isNullOrBlank()) {
                    emptyList()
                } else {
                    SimultaneousTranslationLangRegistry.displayToCode(sourceFromIntent)
                        ?.let { sourceCode ->
                            SimultaneousTranslationLangRegistry.targetCodesFor(sourceCode)
                        }
                        ?: emptyList()
                }
            } else {
                SimultaneousTranslationLangRegistry.sourceCodes()
            }
        // Codes for which toLanguageItem returns null are skipped without a placeholder.
        codes.forEach { code ->
            SimultaneousTranslationLangRegistry.toLanguageItem(code)?.let(allLanguages::add)
        }
    }

    private fun filterLanguages(query: String) {
        filteredLanguages.clear()
        // The query is already trimmed, so a whitespace-only entry restores the full list.
        if (query.isEmpty()) {
            filteredLanguages.addAll(allLanguages)
        } else {
            // Matches either name case-insensitively as a substring; for example "ish" would match
            // both "English" and "Spanish".
            allLanguages.forEach { item ->
                if (item.sourceLanguageName.contains(query, ignoreCase = true) ||
                    item.targetLanguageName.contains(query, ignoreCase = true)
                ) {
                    filteredLanguages.add(item)
                }
            }
        }
        adapter.updateData(filteredLanguages)
    }

    private fun onLanguageSelected(item: LanguageItem, position: Int, view: View) {
        val resultIntent = Intent().apply {
            putExtra(EXTRA_SELECTED_LANGUAGE, item.targetLanguageName)
            // The request code is echoed back so a caller that opened this page for both source
            // and target can tell which result arrived.
            putExtra(EXTRA_REQUEST_CODE, requestCode)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED with
            // no language.
            finish()
            return true
        }
        return false
    }
}

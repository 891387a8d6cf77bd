/*
 * Lets the user choose Chinese or English for simultaneous translation and stores the choice as
 * one boolean in MySPUtils. initData shows the check mark that matches the stored flag. Each row's
 * click listener moves the check mark and writes the flag at once, so there is no separate save
 * step. A true flag means English and false means Chinese.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding
import com.fenrozo.smartwatch.app.utils.MySPUtils

class HomeVoiceAssistantSimultaneousTranslationLanguageSettingsActivity: BaseActivity<ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding>(R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings) {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        if(MySPUtils.isAISimultaneousTranslation()){
            mBinding.translationLanguagesChineseCheck.visibility = View.GONE
            mBinding.translationLanguagesEnglishCheck.visibility = View.VISIBLE
        } else{
            mBinding.translationLanguagesChineseCheck.visibility = View.VISIBLE
            mBinding.translationLanguagesEnglishCheck.visibility = View.GONE
        }
    }

    override fun initListener() {
        super.initListener()

        // Tapping a row that is already selected writes the same value again. The preference is
        // saved as soon as the row is tapped, not when the screen is left.
        mBinding.translationLanguagesChinese.setOnClickListener {
            mBinding.translationLanguagesChineseCheck.visibility = View.VISIBLE
            mBinding.translationLanguagesEnglishCheck.visibility = View.GONE
            MySPUtils.setAISimultaneousTranslation(false)
        }

        mBinding.translationLanguagesEnglish.setOnClickListener {
            mBinding.translationLanguagesEnglishCheck.visibility = View.VISIBLE
            mBinding.translationLanguagesChineseCheck.visibility = View.GONE
            MySPUtils.setAISimultaneousTranslation(true)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        setTitle(getString(R.string.language_settings))
    }

    override fun onDestroy() {

        super.onDestroy()
    }


    /**
     * Back closes the screen directly. Any other key returns false without calling the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

}

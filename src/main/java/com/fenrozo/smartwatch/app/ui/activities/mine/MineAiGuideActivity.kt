/*
 * Acts as a redirect to the web-based AI guide. initView opens AiGuideWebActivity on the home
 * guide URL and finishes this activity at once. The guide address comes from
 * GlassGuideVideoManager, with "/" as the fallback, and goes through AiGuideUrlUtils. The click
 * listeners open the guide's sub-pages by relative path with a matching title, for any path where
 * the layout gets a chance to take input.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.os.Bundle
import android.view.KeyEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.app.databinding.ActivityMineAiGuideBinding
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils

@Deprecated("Use AiGuideWebActivity with H5 guide instead")
class MineAiGuideActivity : BaseActivity<ActivityMineAiGuideBinding>(R.layout.activity_mine_ai_guide) {

    override fun initListener() {
        super.initListener()
        // Each shortcut passes a relative path and a localised title to AiGuideWebActivity.start.
        // The four paths differ only in the topic they name.
        mBinding.llVoiceAssistantControlDevice2.setOnClickListener {
            AiGuideWebActivity.start(
                this,
                "/control-device",
                getString(R.string.voice_assistant_control_device_command)
            )
        }

        mBinding.llVoiceAssistantAnyQuestion2.setOnClickListener {
            AiGuideWebActivity.start(
                this,
                "/any-question",
                getString(R.string.voice_assistant_any_question)
            )
        }

        mBinding.llVoiceAssistantLetAiDescribe2.setOnClickListener {
            AiGuideWebActivity.start(
                this,
                "/let-ai-describe",
                getString(R.string.voice_assistant_let_ai_describe)
            )
        }

        mBinding.llVoiceAssistantControlPhoneCommand2.setOnClickListener {
            AiGuideWebActivity.start(
                this,
                "/control-phone-command",
                getString(R.string.voice_assistant_control_phone_command)
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(getString(R.string.ai_guide))
        // A null, empty or whitespace-only guide URL falls back to "/" before the home URL is
        // built. For example, "  " becomes "/".
        val guideUrl = GlassGuideVideoManager.instance.aiGuideUrl.value
            ?.takeIf { it.isNotBlank() } ?: "/"
        val url = AiGuideUrlUtils.buildAiGuideHomeUrl(guideUrl)
        AiGuideWebActivity.start(this, url, getString(R.string.ai_guide))
        // Finishing right after the launch leaves only the web guide on the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The back key always closes this activity and is reported as handled. Other keys return
     * false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }
}

/*
 * Shows the glasses' voice wake-up switch and a list of voice command labels, and keeps the switch
 * in step with the device. The view model loads the stored status in initData and again on every
 * onResume. An AIGlassesAiVoiceSwitchEvent from the device overwrites the switch directly. A user
 * tap sends the requested value through the view model's aiGlassesService, then stores the value
 * the device reports with upsertVoiceWake. The notice text ends with a coloured guide link that
 * opens a web guide, and the command labels are styled by whether the UI language is Chinese.
 */
package com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantBinding
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.GlassGuideVideoManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.VoiceAssistantViewModel
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.LanguageUtils
import com.fenrozo.smartwatch.app.utils.MySPUtils

class HomeVoiceAssistantActivity :
    BaseMvvmActivity<ActivityHomeVoiceAssistantBinding, VoiceAssistantViewModel>(R.layout.activity_home_voice_assistant) {


    /**
     * Read once in initView, and empty when no MAC is stored. The tap handler uses it both for the
     * connection check and as the key for upsertVoiceWake.
     */
    private lateinit var deviceMac: String

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        //设置标题
        setTitle(getString(R.string.voice_assistant))

        // 获取当前设备MAC地址
        deviceMac = MySPUtils.getDeviceMac() ?: ""


        setupNoticeText()
        applyCommandLanguageStyle()

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        refreshVoiceWakeStatus()
    }

    /**
     * Reads the MAC again on each call instead of reusing deviceMac, so a MAC stored after
     * initView is still picked up here.
     */
    private fun refreshVoiceWakeStatus() {
        // Like initView, a missing device MAC falls back to an empty string.
        val mac = MySPUtils.getDeviceMac() ?: ""
        mViewModel.loadVoiceAssistantStatus(mac) { status ->
            applyVoiceWakeStatus(status)
        }
    }

    private fun applyVoiceWakeStatus(status: DeviceStatus) {
        // A null voiceWakeEnabled leaves the switch as it is rather than forcing it off.
        status.voiceWakeEnabled?.let {
            mBinding.switchVoiceWakeUp.isChecked = it
        }
    }

    override fun initListener() {
        super.initListener()
        mBinding.apply {

            // 语音唤醒开关
            switchVoiceWakeUp.setOnClickListener {

                // 检查设备是否已连接，如果没有连接则不允许操作
                if (!GadgetsBleManager.isDeviceConnected(deviceMac)) {
                    // 设备未连接时，开关保持原样
                    switchVoiceWakeUp.isChecked = !switchVoiceWakeUp.isChecked
                    return@setOnClickListener
                }

                // After the toggle, isChecked holds the state the user is asking for.
                val enabled = switchVoiceWakeUp.isChecked

                // 调用 SDK 开启或关闭设备的语音唤醒功能
                DialogHelper.showWaitingDialog(this@HomeVoiceAssistantActivity, getString(R.string.setting_voice_wake_up))


                // The waiting dialog is hidden in both branches. On success, result is the state
                // the device reports, which drives the switch instead of enabled.
                mViewModel.aiGlassesService.setAiVoiceSwitch(enabled) { success, result, reason ->


                    DialogHelper.hideWaitingDialog()

                    if(success){

                        AppLog.i(TAG, "initListener: 语音唤醒开关设置成功:${result}")
                        // Both the switch and the stored value follow the device's reply, under
                        // the MAC captured in initView.
                        mBinding.switchVoiceWakeUp.isChecked=result

                        mViewModel.upsertVoiceWake(deviceMac, result)

                    }else{
                        // A null reason is replaced only for the log line.
                        val errMsg = reason ?: "未知错误"

                        // On failure the switch is set to the opposite of the requested value,
                        // which is the state it had before the tap.
                        AppLog.i(TAG, "initListener: 语音唤醒开关设置失败:${errMsg}")
                        //失败了 就取反 回滚回去
                        mBinding.switchVoiceWakeUp.isChecked = !enabled
                    }
                }
            }

            layoutNoticeAiGuide.setOnClickListener {
                val baseUrl = GlassGuideVideoManager.getInstance().aiGuideUrl.value
                // A null or blank guide URL becomes "/" before the home URL is built from it.
                val resolvedBaseUrl = if (baseUrl.isNullOrBlank()) "/" else baseUrl
                val guideUrl = AiGuideUrlUtils.buildAiGuideHomeUrl(resolvedBaseUrl)
                AiGuideWebActivity.start(this@HomeVoiceAssistantActivity, guideUrl, getString(R.string.ai_guide))
            }



        }
    }

    private fun setupNoticeText() {
        val noticeText = getString(R.string.voice_assistant_notice_content)
        val guideText = getString(R.string.voice_assistant_ai_guide)
        // The span covers only the appended guide text. For example, notice "abc" and guide "Go"
        // give a span from 3 to 5.
        val fullText = noticeText + guideText

        val spannable = SpannableString(fullText)
        val guideStart = noticeText.length
        val guideEnd = fullText.length

        spannable.setSpan(
            ForegroundColorSpan(SkinManager.resolveColor(this, R.attr.skinTextPrimary)),
            guideStart,
            guideEnd,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.tvNoticeAiGuide.text = spannable
    }

    private fun applyCommandLanguageStyle() {

        val isZh = LanguageUtils.isZh()

        // Both lists hold 13 views in the same order, so each Chinese label lines up with its
        // English counterpart.
        val cnViews = listOf(
            //唤醒词
            mBinding.tvWakeWordCn,

            //接通电话
            mBinding.tvCmdAnswerCallCn,
            //挂断/拒接电话
            mBinding.tvCmdHangUpCallCn,

            //拍照
            mBinding.tvCmdTakePhotoCn,

            //录制视频
            mBinding.tvCmdVideoRecordingCn,

            //停止录制视频
            mBinding.tvCmdStopVideoRecordingCn,

            //播放音乐
            mBinding.tvCmdPlayMusicCn,

            //上一首
            mBinding.tvCmdPrevSongCn,

            //下一首
            mBinding.tvCmdNextSongCn,

            //降低音量
            mBinding.tvCmdDecreaseVolumeCn,

            //提高音量
            mBinding.tvCmdIncreaseVolumeCn,

            //录制音频
            mBinding.tvCmdAudioRecordingCn,

            //停止录制音频
            mBinding.tvCmdStopAudioRecordingCn,


        )

        val enViews = listOf(

            //唤醒词
            mBinding.tvWakeWordEn,

            //接通电话
            mBinding.tvCmdAnswerCallEn,
            //挂断/拒接电话
            mBinding.tvCmdHangUpCallEn,

            //拍照
            mBinding.tvCmdTakePhotoEn,
            //录制视频
            mBinding.tvCmdVideoRecordingEn,

            //停止录制视频
            mBinding.tvCmdStopVideoRecordingEn,

            //播放音乐
            mBinding.tvCmdPlayMusicEn,

            //上一首
            mBinding.tvCmdPrevSongEn,

            //下一首
            mBinding.tvCmdNextSongEn,

            //降低音量
            mBinding.tvCmdDecreaseVolumeEn,

            //提高音量
            mBinding.tvCmdIncreaseVolumeEn,

            //录制音频
            mBinding.tvCmdAudioRecordingEn,

            //停止录制音频
            mBinding.tvCmdStopAudioRecordingEn,
            )

        val textPrimaryColor = SkinManager.resolveColor(this, R.attr.skinTextPrimary)
        val textSecondaryColor = SkinManager.resolveColor(this, R.attr.skinTextSecondary)


        // In Chinese, both labels show, and the English one becomes a 14sp secondary-coloured
        // subtitle with a 4dp top margin. In any other language, the Chinese labels are hidden and
        // the English ones become 16sp bold primary text with no margin.
        cnViews.forEach { it.visibility = if (isZh) View.VISIBLE else View.GONE }
        enViews.forEach { tv ->
            tv.visibility = View.VISIBLE
            // The as? cast yields null when the view's params are not LinearLayout params, and the
            // margin assignments are then skipped.
            val params = tv.layoutParams as? LinearLayout.LayoutParams
            if (isZh) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv.setTextColor(textSecondaryColor)
                tv.setTypeface(null, Typeface.NORMAL)
                // Converts 4dp to pixels for the current screen; for example, at density 2.0 this
                // gives 8px after toInt truncation.
                params?.topMargin =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
                        .toInt()
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                tv.setTextColor(textPrimaryColor)
                tv.setTypeface(null, Typeface.BOLD)
                params?.topMargin = 0
            }
            // Setting layoutParams again requests a new layout, so the margin change takes effect.
            tv.layoutParams = params
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity. Every other key returns false without calling super, so this
        // method handles no other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    /**
     * 消息事件
     */
    override fun onMessageEvents(event: BaseEvent?) {
        super.onMessageEvents(event)
        // The device's push updates only the switch; it is not stored here, and the next refresh
        // reads whatever the view model holds.
        if (event is AIGlassesAiVoiceSwitchEvent) {
            mBinding.switchVoiceWakeUp.isChecked = event.isEnabled
        }
    }

     override fun onResume() {
         super.onResume()
         // Together with initData, this means the status is requested on first display and again
         // each time the screen returns to the foreground.
         refreshVoiceWakeStatus()
     }

    override fun onDestroy() {
        super.onDestroy()

    }
}

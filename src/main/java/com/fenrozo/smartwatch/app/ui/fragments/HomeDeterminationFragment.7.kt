package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import androidx.core.view.isVisible
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureItem
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils

/**
 * Builds the home screen card list from the capabilities stored for the connected device, or a
 * fixed default list when none were reported.
 */
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {

    /**
     * An empty value disables every capability lookup in refreshHomeFeatureList. There, only the
     * voice-wake check falls back to the stored MAC.
     */
    private var deviceMac: String = ""
    private lateinit var featureAdapter: HomeFeatureAdapter // 功能列表适配器

    /**
     * 根据设备能力动态构建功能卡片列表
     */
    private fun refreshHomeFeatureList() {
        // Nothing is built when the fragment is detached or has no view, because binding is read
        // right below.
        if (!isAdded || view == null) {
            return
        }

        // Only the voice-wake button uses the stored MAC fallback. The capability reads below use
        // deviceMac as is, and an empty deviceMac makes all of them false.
        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        val voiceWakeSettingVisible = PreferenceHelper.getVoiceWakeSettingVisible(mac)
        // Set before the list is built, so the button follows the voice-wake setting even when no
        // feature info exists.
        binding.homeBtnQuickVoiceWake.isVisible = voiceWakeSettingVisible
        loadProductAssets()
        val mediaCaptureSupported =
            PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac) && deviceMac.isNotEmpty()
        val hasHomeFeatureInfo =
            PreferenceHelper.getDeviceHomeFeaturesSupported(deviceMac) && deviceMac.isNotEmpty()
        val supportedFeatureIds =
            if (hasHomeFeatureInfo) PreferenceHelper.getDeviceHomeFeatureIds(deviceMac) else null
        // Without reported feature info the version defaults to 1, and any version below 2 turns
        // on cards 38, 84 and 85 whatever the id list holds. For example, HF-Ver 1 with ids [1, 2]
        // still shows dialog translation, and shows AV call and payment when not foreign and
        // enabled.
        val featuresHfVer =
            if (hasHomeFeatureInfo) PreferenceHelper.getDeviceHomeFeaturesHfVer(deviceMac) else 1
        val displayItems = mutableListOf<HomeFeatureItem>()
        // If feature info is reported but the id list comes back null, the default layout below is
        // used, the same as when nothing was reported.
        if (hasHomeFeatureInfo && supportedFeatureIds != null) {
            // The version is logged in hex. For example, 2 logs as "0x2" and 16 logs as "0x10".
            AppLog.i(
                TAG,
                "根据设备能力动态组装卡片列表" +
                        "(HF-Ver=0x${featuresHfVer.toString(16)}): $supportedFeatureIds"
            )

            // 快捷功能
            if (mediaCaptureSupported) {
                // Quick cards 1–4 are built only when media capture is supported. Otherwise these
                // ids are ignored and no quick section appears.
                val quickItems = mutableListOf<HomeFeatureItem>()
                if (1 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 1,
                            titleResId = R.string.home_quick_ai_recognition,
                            iconResId = R.mipmap.home_ai_imagerecognition,
                            videoResId = SkinManager.img(R.mipmap.home_aiimagerecognition1),
                            captureAction = AiGlassesMediaCaptureAction.AI_VISION,
                            clickAction = { captureAiVision(this) }
                        )
                    )
                }
                if (2 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 2,
                            titleResId = R.string.take_photo,
                            iconResId = SkinManager.img(R.mipmap.home_takeaphoto),
                            videoResId = 0,
                            captureAction = AiGlassesMediaCaptureAction.PHOTO,
                            clickAction = { capturePhoto(this) }
                        )
                    )
                }
                if (3 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 3,
                            titleResId = R.string.home_quick_recording,
                            iconResId = SkinManager.img(R.mipmap.home_recording),
                            videoResId = SkinManager.img(R.mipmap.home_recording1),
                            captureAction = AiGlassesMediaCaptureAction.AUDIO,
                            clickAction = { startAudioCapture2(this) }
                        )
                    )
                }
                if (4 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 4,
                            titleResId = R.string.record_video,
                            iconResId = SkinManager.img(R.mipmap.home_videorecording),
                            videoResId = SkinManager.img(R.mipmap.home_videorecording1),
                            captureAction = AiGlassesMediaCaptureAction.VIDEO,
                            clickAction = { startVideoCapture2(this) }
                        )
                    )
                }
                // The quick section header is added only when at least one of ids 1–4 was
                // reported, so an empty header is never shown.
                if (quickItems.isNotEmpty()) {
                    displayItems.add(HomeFeatureItem.Header(R.string.home_section_quick_functions))
                    displayItems.addAll(quickItems)
                    // Odd sections get a Placeholder so each section holds an even number of
                    // entries. For example, three quick cards give header, 3 cards and 1
                    // placeholder, and the next header starts on a fresh pair.
                    if (quickItems.size % 2 != 0) {
                        displayItems.add(HomeFeatureItem.Placeholder)
                    }
                }
            }


            // AI 应用
            val aiItems = mutableListOf<HomeFeatureItem>().apply {
                // Cards appear in the order of these checks, not in id order. 38 is placed before
                // 34 and 35.
                if (32 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 32,
                        titleResId = R.string.home_func_xiaoqi_world,
                        subtitleResId = R.string.home_func_xiaoqi_world_desc,
                        iconResId = SkinManager.img(R.mipmap.home_seeworld),
                        clickAction = {
                            showFeatureDeveloping(this@HomeDeterminationFragment)
                        }
                    ))
                }
                if (33 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 33,
                        titleResId = R.string.voice_assistant_simultaneous_translation,
                        subtitleResId = R.string.efficient_communication,
                        iconResId = SkinManager.img(R.mipmap.home_tstranslate),
                        clickAction = { runBatteryDebugAction(this@HomeDeterminationFragment) }
                    ))
                }
                // Version-gated: on HF-Ver 2 or above this card needs id 38 in the list; below 2
                // it is always added.
                if (featuresHfVer < 2 ||
                    38 in supportedFeatureIds
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 38,
                        titleResId = R.string.home_func_dialog_translation,
                        subtitleResId = R.string.home_func_dialog_translation_desc,
                        iconResId = SkinManager.img(R.mipmap.home_dialoguetranslation),
                        clickAction = { openTranslationDialogDelayed(this@HomeDeterminationFragment) }
                    ))
                }
                if (34 in supportedFeatureIds) {
                    // A device may report id 34, but the card is still dropped in foreign builds.
                    if(!CommonUtils.isForeign()){
                        add(HomeFeatureItem.AppCard(
                            id = 34,
                            titleResId = R.string.home_ai_conversation,
                            subtitleResId = R.string.home_func_ai_dialogue_desc,
                            iconResId = SkinManager.img(R.mipmap.home_ai),
                            clickAction = { startAiConversationActivity() }
                        ))
                    }
                }
                if (35 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 35,
                        titleResId = R.string.home_func_photo_translation,
                        subtitleResId = R.string.home_func_photo_translation_desc,
                        iconResId = SkinManager.img(R.mipmap.home_phototranslation),
                        clickAction = { launchPhotoTranslation(this@HomeDeterminationFragment) }
                    ))
                }
                // A null LiveData value counts as enabled here, so visual QA shows before the view
                // model has loaded its flag.
                val enableVisualQa = mViewModel.enableVisualQa.value ?: true
                if (36 in supportedFeatureIds &&
                    enableVisualQa
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 36,
                        titleResId = R.string.home_func_visual_qa,
                        subtitleResId = R.string.home_func_visual_qa_desc,
                        iconResId = SkinManager.img(R.mipmap.home_answerquestions),
                        clickAction = { launchVisualQa(this@HomeDeterminationFragment) }
                    ))
                }
                // The URLs are read once per refresh and captured by the click lambdas. A later
                // change to callUrl or navigationUrl only takes effect after this list is rebuilt.
                val webUrl = mViewModel.callUrl.value
                val navUrl = mViewModel.navigationUrl.value

                // 拨打电话链接不为空，并且不是海外版，则显示
                if (!webUrl.isNullOrBlank() && !CommonUtils.isForeign()) {
                    add(HomeFeatureItem.AppCard(
                        id = 39,
                        titleResId = R.string.home_func_make_call,
                        subtitleResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_phonecall),
                        clickAction = { openAiGuideWebDelayed(this@HomeDeterminationFragment, webUrl) }
                    ))
                }

                // 路线导航链接不为空，并且不是海外版，则显示
                if (!navUrl.isNullOrBlank() && !CommonUtils.isForeign()) {
                    add(HomeFeatureItem.AppCard(
                        id = 40,
                        titleResId = R.string.home_func_route_nav,
                        subtitleResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_routenavigation),
                        clickAction = { openAiGuideCallDelayed(this@HomeDeterminationFragment, navUrl)}
                    ))
                }
                val brUrl =  mViewModel.silentSearchUrl.value
                // Unlike 39 and 40, card 41 has no foreign check. A non-blank silentSearchUrl is
                // enough.
                if (!brUrl.isNullOrBlank()) {
                    add(HomeFeatureItem.AppCard(
                        id = 41,
                        titleResId = R.string.home_func_silent_search,
                        subtitleResId = R.string.home_func_silent_search_desc,
                        iconResId = SkinManager.img(R.mipmap.home_silentsq),
                        clickAction = { openUrlWhenReady(this@HomeDeterminationFragment, brUrl) }
                    ))
                }
            }

            if (aiItems.isNotEmpty()) {
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_ai_apps))
                displayItems.addAll(aiItems)
                if (aiItems.size % 2 != 0) {
                    displayItems.add(HomeFeatureItem.Placeholder)
                }
            }

            // 功能应用
            val funcItems = mutableListOf<HomeFeatureItem>().apply {
                if (80 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 80,
                        titleResId = R.string.gesture_control,
                        subtitleResId =  R.string.gesture_navigation,
                        iconResId = SkinManager.img(R.mipmap.home_gestures),
                        clickAction = { openGestureOperationActivity() }
                    ))
                }
                if (81 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 81,
                        titleResId = R.string.recording_list,
                        subtitleResId = R.string.recording_records,
                        iconResId = SkinManager.img(R.mipmap.home_sound),
                        clickAction = { openRecordingsList() }
                    ))
                }
                if (82 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 82,
                        titleResId = R.string.home_func_find_glasses,
                        subtitleResId = R.string.home_func_find_glasses_desc,
                        iconResId = SkinManager.img(R.mipmap.home_looking),
                        clickAction = { startFindGlassesWhenReady(this@HomeDeterminationFragment) }
                    ))
                }
                // Live video defaults to off when the flag is null, the opposite of visual QA, AV
                // call and payment.
                val enableLiveVideo = mViewModel.enableLiveVideo.value ?: false
                // The mock debug switches can force card 83 on without enableLiveVideo, but id 83
                // must still be in the reported list.
                val mockLiveForceOpen = LiveStreamMockDebugHelper.isMockEnabled() &&
                    LiveStreamMockDebugHelper.isForceHomeLiveFeatureEnabled()
                if (83 in supportedFeatureIds &&
                    (enableLiveVideo || mockLiveForceOpen)
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 83,
                        titleResId = R.string.home_func_video_live,
                        subtitleResId = R.string.home_func_video_live_desc,
                        iconResId = SkinManager.img(R.mipmap.home_livevideo),
                        clickAction = {
                            checkLiveVideoPrerequisites(this@HomeDeterminationFragment)
                        }
                    ))
                }
                val enableAvCall = mViewModel.enableAvCall.value ?: true
                // Same version rule as card 38: below HF-Ver 2 the id check is skipped, and only
                // the foreign check and enableAvCall remain.
                val canOpenAvCall =
                    featuresHfVer < 2 || 84 in supportedFeatureIds
                if (!CommonUtils.isForeign() && canOpenAvCall && enableAvCall) {
                    add(HomeFeatureItem.AppCard(
                        id = 84,
                        titleResId = R.string.home_func_av_call,
                        subtitleResId = R.string.home_func_av_call_desc,
                        iconResId = SkinManager.img(R.mipmap.home_audioandvideocalls),
                        clickAction = { refreshAfterCaptureStop(this@HomeDeterminationFragment) }
                    ))
                }
                val enablePayment = mViewModel.enablePayment.value ?: true
                // Payment follows the AV call rule: below HF-Ver 2 the id is not required, and it
                // is hidden in foreign builds and when enablePayment is false.
                val canOpenPayment =
                    featuresHfVer < 2 || 85 in supportedFeatureIds
                if (!CommonUtils.isForeign() && canOpenPayment && enablePayment) {
                    add(HomeFeatureItem.AppCard(
                        id = 85,
                        titleResId = R.string.home_func_payment,
                        subtitleResId = R.string.home_func_payment_desc,
                        iconResId = SkinManager.img(R.mipmap.home_alipay),
                        clickAction = { requestCaptureStateRefresh(this@HomeDeterminationFragment) }
                    ))
                }
            }
            if (funcItems.isNotEmpty()) {
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_func_apps))
                displayItems.addAll(funcItems)
                if (funcItems.size % 2 != 0) {
                    displayItems.add(HomeFeatureItem.Placeholder)
                }
            }

        } else {
            // 协议未上报，使用默认配置
            AppLog.d(TAG, "使用默认功能卡片配置")
            // 只在支持媒体采集的设备才显示
            if (mediaCaptureSupported) {
                // The default quick section always has exactly four cards, so it never needs a
                // placeholder.
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_quick_functions))
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 1,
                        titleResId = R.string.home_quick_ai_recognition,
                        iconResId = R.mipmap.home_ai_imagerecognition,
                        videoResId = SkinManager.img(R.mipmap.home_aiimagerecognition1),
                        captureAction = AiGlassesMediaCaptureAction.AI_VISION,
                        clickAction = { startAiVisionCapture(this@HomeDeterminationFragment) }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 2,
                        titleResId = R.string.take_photo,
                        iconResId = SkinManager.img(R.mipmap.home_takeaphoto),
                        videoResId = 0,
                        captureAction = AiGlassesMediaCaptureAction.PHOTO,
                        clickAction = { requestPhotoCapture(this@HomeDeterminationFragment) }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 3,
                        titleResId = R.string.home_quick_recording,
                        iconResId = SkinManager.img(R.mipmap.home_recording),
                        videoResId = SkinManager.img(R.mipmap.home_recording1),
                        captureAction = AiGlassesMediaCaptureAction.AUDIO,
                        clickAction = { startAudioCapture(this@HomeDeterminationFragment) }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 4,
                        titleResId = R.string.record_video,
                        iconResId = SkinManager.img(R.mipmap.home_videorecording),
                        videoResId = SkinManager.img(R.mipmap.home_videorecording1),
                        captureAction = AiGlassesMediaCaptureAction.VIDEO,
                        clickAction = { startVideoCapture(this@HomeDeterminationFragment) }
                    )
                )
            }

            // 默认功能卡片
            var isForeign = CommonUtils.isForeign()
            // Cards 33, 38 and 35 are always added here, so the AI header below is never empty.
            // Example: not foreign, visual QA on and all URLs blank gives 33, 38, 34, 35 and 36,
            // five cards plus a placeholder. Foreign gives four cards and no placeholder.
            val aiItems = mutableListOf<HomeFeatureItem>()
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 33,
                    titleResId = R.string.voice_assistant_simultaneous_translation,
                    subtitleResId = R.string.efficient_communication,
                    iconResId = SkinManager.img(R.mipmap.home_tstranslate),
                    clickAction = { scheduleDeviceRefresh(this@HomeDeterminationFragment)}
                )
            )
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 38,
                    titleResId = R.string.home_func_dialog_translation,
                    subtitleResId = R.string.home_func_dialog_translation_desc,
                    iconResId = SkinManager.img(R.mipmap.home_dialoguetranslation),
                    clickAction = { scheduleLiveVideoFlow(this@HomeDeterminationFragment) }
                )
            )
            // Card 34 is skipped in foreign builds, so the AI count can change from odd to even.
            // The placeholder check below accounts for this.
            if (!isForeign) {
                // 海外版本隐藏掉AI功能
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 34,
                        titleResId = R.string.home_ai_conversation,
                        subtitleResId = R.string.home_func_ai_dialogue_desc,
                        iconResId = SkinManager.img(R.mipmap.home_ai),
                        clickAction = { openAiConversation() }
                    )
                )
            }
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 35,
                    titleResId = R.string.home_func_photo_translation,
                    subtitleResId = R.string.home_func_photo_translation_desc,
                    iconResId = SkinManager.img(R.mipmap.home_phototranslation),
                    clickAction = { startPhotoTranslation(this@HomeDeterminationFragment) }
                )
            )

            // Null means enabled, so visual QA is part of the default list until the view model
            // says otherwise.
            val visualQaEnabled = mViewModel.enableVisualQa.value ?: true
            if (visualQaEnabled) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 36,
                        titleResId = R.string.home_func_visual_qa,
                        subtitleResId = R.string.home_func_visual_qa_desc,
                        iconResId = SkinManager.img(R.mipmap.home_answerquestions),
                        clickAction = { startAiVisualQa(this@HomeDeterminationFragment) }
                    )
                )
            }

            val callWebUrl = mViewModel.callUrl.value
            val navigationUrl = mViewModel.navigationUrl.value

            // 拨打电话链接不为空，并且不是海外版，则显示
            if (!callWebUrl.isNullOrBlank() && !isForeign) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 39,
                        titleResId = R.string.home_func_make_call,
                        subtitleResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_phonecall),
                        clickAction = {
                            scheduleDeviceMessage(
                                this@HomeDeterminationFragment,
                                callWebUrl
                            )
                        }
                    )
                )
            }

            // 路线导航链接不为空，并且不是海外版，则显示
            if (!navigationUrl.isNullOrBlank() && !isForeign) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 40,
                        titleResId = R.string.home_func_route_nav,
                        subtitleResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_routenavigation),
                        clickAction = { scheduleRouteNavUrl(this@HomeDeterminationFragment, navigationUrl) }
                    )
                )
            }
            // No foreign check, matching the reported-feature branch: a non-blank URL alone adds
            // card 41.
            val brUrl = mViewModel.silentSearchUrl.value
            if (!brUrl.isNullOrBlank()) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 41,
                        titleResId = R.string.home_func_silent_search,
                        subtitleResId = R.string.home_func_silent_search_desc,
                        iconResId = SkinManager.img(R.mipmap.home_silentsq),
                        clickAction = { scheduleBrUrlLoad(this@HomeDeterminationFragment, brUrl) }
                    )
                )
            }
            // Added without an emptiness check because aiItems always holds at least three cards
            // in this branch.
            displayItems.add(HomeFeatureItem.Header(R.string.home_section_ai_apps))
            displayItems.addAll(aiItems)
            if (aiItems.size % 2 != 0) {
                displayItems.add(HomeFeatureItem.Placeholder)
            }

            // Cards 80 and 81 are always present. Foreign gives two cards; not foreign with both
            // flags on gives four. Both are even, so the placeholder below is needed only when
            // exactly one of AV call or payment is enabled.
            val funcItems = mutableListOf<HomeFeatureItem>()
            funcItems.add(
                HomeFeatureItem.AppCard(
                    id = 80,
                    titleResId = R.string.gesture_control,
                    subtitleResId =  R.string.gesture_navigation,
                    iconResId = SkinManager.img(R.mipmap.home_gestures),
                    clickAction = { openGestureOperation() }
                )
            )
            funcItems.add(
                HomeFeatureItem.AppCard(
                    id = 81,
                    titleResId = R.string.recording_list,
                    subtitleResId = R.string.recording_records,
                    iconResId = SkinManager.img(R.mipmap.home_sound),
                    clickAction = { openRecordingsList2() }
                )
            )
            // Null flags count as enabled, the same as in the reported-feature branch.
            val enableAvCall = mViewModel.enableAvCall.value ?: true
            val enablePayment = mViewModel.enablePayment.value ?: true
            if (!isForeign) {
                if (enableAvCall) {
                    funcItems.add(
                        HomeFeatureItem.AppCard(
                            id = 84,
                            titleResId = R.string.home_func_av_call,
                            subtitleResId = R.string.home_func_av_call_desc,
                            iconResId = SkinManager.img(R.mipmap.home_audioandvideocalls),
                            clickAction = { reloadBrState(this@HomeDeterminationFragment) }
                        )
                    )
                }

                if (enablePayment) {
                    funcItems.add(
                        HomeFeatureItem.AppCard(
                            id = 85,
                            titleResId = R.string.home_func_payment,
                            subtitleResId = R.string.home_func_payment_desc,
                            iconResId = SkinManager.img(R.mipmap.home_alipay),
                            clickAction = { scheduleBrSync(this@HomeDeterminationFragment) }
                        )
                    )
                }
            }
            displayItems.add(HomeFeatureItem.Header(R.string.home_section_func_apps))
            displayItems.addAll(funcItems)
            if (funcItems.size % 2 != 0) {
                displayItems.add(HomeFeatureItem.Placeholder)
            }
        }

        // 引导卡片
        val guideItems = mutableListOf<HomeFeatureItem>()
        // Guide banners are appended after the feature sections in both branches and are never
        // padded with a placeholder.
        val aiGuideWebUrl = mViewModel.aiGuideUrl.value
        if (!aiGuideWebUrl.isNullOrBlank()) {
            guideItems.add(
                HomeFeatureItem.BannerCard(
                    id = 144,
                    backgroundResId = SkinManager.img(R.mipmap.home_aioperationguidance),
                    titleResId = R.string.ai_guide,
                    clickAction = { openAiGuideHome(aiGuideWebUrl, this@HomeDeterminationFragment) }
                )
            )
        }
        val glassGuideWebUrl = mViewModel.glassGuideUrl.value
        if (!glassGuideWebUrl.isNullOrBlank()) {
            guideItems.add(
                HomeFeatureItem.BannerCard(
                    id = 145,
                    backgroundResId = R.mipmap.home_beginnerguide,
                    titleResId = R.string.home_func_beginner_guide,
                    clickAction = { openBeginnerGuide(this@HomeDeterminationFragment, glassGuideWebUrl) }
                )
            )
        }
        // The usage tips header is added only when at least one guide URL is non-blank.
        if (guideItems.isNotEmpty()) {
            displayItems.add(HomeFeatureItem.Header(R.string.usage_tips))
            displayItems.addAll(guideItems)
        }

        // 更新适配器
        featureAdapter.setItems(displayItems)
        // Runs after setItems so the capture state is resolved against the list just set.
        updateMediaCaptureState(resolveDisplayState())
    }

}

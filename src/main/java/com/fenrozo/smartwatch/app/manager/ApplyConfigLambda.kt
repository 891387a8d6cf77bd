package com.fenrozo.smartwatch.app.manager

/**
 * Hands the fetched glass URL config over to the manager.
 */
class ApplyConfigLambda(
    private val manager: GlassGuideVideoManager,
    private val mac: String,
    private val query2: String,
    private val query3: String,
    private val query4: String,
    private val videoUrl: String,
    private val silentSearchUrl: String,
    private val callUrl: String,
    private val navigationUrl: String,
    private val buttonTouchUrl: String,
    private val wakeupVoiceAssistantUrl: String,
    private val mobileShortcutUrl: String,
    private val aiGuideUrl: String,
    private val enableVisualQa: Boolean,
    private val enableLiveVideo: Boolean,
    private val enableAvCall: Boolean,
    private val enablePayment: Boolean
) {
    /**
     * All fields are forwarded unchanged in the order applyGlassUrlConfig expects. Only query2 to
     * query4 reach the manager, and query1 is not passed on.
     */
    suspend fun invokeSuspend() {
        manager.applyGlassUrlConfig(mac, query2, query3, query4, videoUrl, silentSearchUrl, callUrl, navigationUrl, buttonTouchUrl, wakeupVoiceAssistantUrl, mobileShortcutUrl, aiGuideUrl, enableVisualQa, enableLiveVideo, enableAvCall, enablePayment)
    }
}

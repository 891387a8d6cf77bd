package com.fenrozo.smartwatch.app.manager

/**
 * Hands the fetched glass URL config over to the manager.
 */
class ApplyConfigLambda(
    private val manager: GlassGuideVideoManager,
    private val mac: String,
    private val customerCode: String,
    private val customerModel: String,
    private val version: String,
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
     * All fields are forwarded unchanged in the order applyGlassUrlConfig expects. Only customerCode,
     * customerModel and version reach the manager; the authorization header is not passed on.
     */
    suspend fun run() {
        manager.applyGlassUrlConfig(mac, customerCode, customerModel, version, videoUrl, silentSearchUrl, callUrl, navigationUrl, buttonTouchUrl, wakeupVoiceAssistantUrl, mobileShortcutUrl, aiGuideUrl, enableVisualQa, enableLiveVideo, enableAvCall, enablePayment)
    }
}

package com.fenrozo.smartwatch.network.model.device

import java.io.Serializable

/**
 * 眼镜URL配置
 */
data class GlassUrlConfigResponse(
    val silentSearchUrl: String? = null,
    val videoUrl: String? = null,
    val callUrl: String? = null,
    val navigationUrl: String? = null,
    val buttonTouchUrl: String? = null,
    val wakeupVoiceAssistantUrl: String? = null,
    val mobileShortcutUrl: String? = null,
    val aiGuideUrl: String? = null,
    val enableVisualQa: Boolean? = null,
    val enableLiveVideo: Boolean? = null,
    val enableAvCall: Boolean? = null,
    val enablePayment: Boolean? = null
) : Serializable

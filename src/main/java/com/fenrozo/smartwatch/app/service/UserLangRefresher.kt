/*
 * Both AiVoiceManager calls get the same resolved language. Unlike the config fetcher, a failed
 * resolve here falls back without logging.
 */
package com.fenrozo.smartwatch.app.service

import android.content.Context

/** 解析用户语言（失败时回退到系统配置语言），匹配保存服务端音色后刷新语音助手。 */
private suspend fun refreshUserLangAndVoiceAssistant(toneId: String, ctx: Context) {
    val userLang = runCatching { AiAccessUserLangResolver.resolveUserLang(ctx) }.getOrElse {
        AiAccessUserLangResolver.configurationFallbackUserLang(ctx)
    }
    AiVoiceManager.autoMatchAndSaveServerTone(toneId, userLang)
    AiVoiceManager.refreshVoiceAssistantAfterLanguageChanged(userLang)
}

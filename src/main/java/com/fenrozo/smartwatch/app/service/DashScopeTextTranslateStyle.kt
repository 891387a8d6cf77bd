package com.fenrozo.smartwatch.app.service

/** How DashScope text translation is invoked. */
enum class DashScopeTextTranslateStyle {
    /** Prompt-based MESSAGE format (qwen-flash, etc.). */
    PROMPT,

    /** Dedicated qwen-mt translation path. */
    MACHINE_TRANSLATION
}

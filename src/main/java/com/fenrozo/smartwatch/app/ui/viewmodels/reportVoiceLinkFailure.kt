package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 报告语音连接失败
 * @param e 异常
 */
suspend fun reportVoiceLinkFailure(
    onResult: (Boolean, String?) -> Unit,
    e: Exception
) {
    // e.message can be null, which onResult accepts as String?.
    onResult(false, e.message)
}

package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 报告语音连接结果
 * @param success 是否成功
 * @param message 消息
 */
suspend fun reportVoiceLinkResult(
    onResult: (Boolean, String?) -> Unit,
    success: Boolean,
    message: String?
) {
    // Forwards both values to onResult unchanged; message may be null.
    onResult(success, message)
}

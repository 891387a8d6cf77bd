/*
 * Maps file-transfer activity callbacks onto AiVoiceManager's busy state. Vision, visual QA and
 * photo translation all share the single "ftp" key, so none of the three can be told apart there.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.filetransfer.model.GetTransferPurposeActivityCallback
import com.fenrozo.filetransfer.model.TransferPurpose

/**
 * 视觉、视觉问答、拍照翻译的传输活跃状态变化时，经 [AiVoiceManager.mainHandler] 更新 "ftp" 忙碌状态；其它用途忽略。
 */
internal class TransferActiveCallback : GetTransferPurposeActivityCallback {

    /** 视觉传输：更新 "ftp" 忙碌状态。 */
    private fun applyVision(active: Boolean) {
        AiVoiceManager.setBusy("ftp", active)
    }

    /** 视觉问答传输：更新 "ftp" 忙碌状态。 */
    private fun applyVisualQa(active: Boolean) {
        AiVoiceManager.setBusy("ftp", active)
    }

    /** 拍照翻译传输：更新 "ftp" 忙碌状态。 */
    private fun applyPhotoTranslation(active: Boolean) {
        AiVoiceManager.setBusy("ftp", active)
    }

    override fun onGetTransferActive(purpose: TransferPurpose, active: Boolean) {
        // Each update is posted to mainHandler, so setBusy runs on that handler's thread in
        // posting order. All other purposes are ignored.
        when (purpose) {
            TransferPurpose.VISION ->
                AiVoiceManager.mainHandler.post { applyVision(active) }
            TransferPurpose.VISUAL_QA ->
                AiVoiceManager.mainHandler.post { applyVisualQa(active) }
            TransferPurpose.PHOTO_TRANSLATION ->
                AiVoiceManager.mainHandler.post { applyPhotoTranslation(active) }
            else -> Unit
        }
    }
}
